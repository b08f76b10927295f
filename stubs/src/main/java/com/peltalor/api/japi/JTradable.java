/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a future of
   the host (one CONTRACT line). It keeps the prices the host sends, by price type (see
   Tradable.getPrice), fires PriceEvents to its listeners and to its commodity's market price listeners,
   keeps the last traded prices and the positions of the accounts in it. */
package com.peltalor.api.japi;

import com.peltalor.api.ApiResources;
import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.Contract;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PriceListener;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.StatusEvent;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.TraderPositionListener;
import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.api.common.MarketStatus;
import com.peltalor.api.pdd.MarketStatusAlarmListener;
import com.peltalor.util.PropertyChangeSupportEx;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class JTradable extends PropertyChangeSupportEx implements Contract {

    private static final Logger logger = Logger.getLogger(JTradable.class);

    /** Price types (see Tradable.getPrice). */
    static final int BID = 0, OFFER = 1, LAST = 5, TOTAL = 25, HIGH = 26, LOW = 27, OPEN = 28, CLOSE = 29,
            BID_DEPTH = 30, OFFER_DEPTH = 50, PRICE_TYPES = 70;

    private static final int LAST_TRADED_CAPACITY = 200;

    private final JCommodity commodity;
    private final String name;
    private final Date expiryDate;
    private final JDeliveryMonth deliveryMonth;
    private final Price[] prices = new Price[PRICE_TYPES];
    private final DefaultListModel lastTradedPrices = new DefaultListModel();
    private final List<PriceListener> priceListeners = new CopyOnWriteArrayList<PriceListener>();
    private final List<PriceListener> domListeners = new CopyOnWriteArrayList<PriceListener>();
    private final List<PriceListener> settlementListeners = new CopyOnWriteArrayList<PriceListener>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();
    private final Map<String, JTraderPosition> positions = new HashMap<String, JTraderPosition>();
    private final Map<String, List<TraderPositionListener>> positionListeners = new HashMap<String, List<TraderPositionListener>>();
    private ExpiryStatus expiryStatus;
    private String shortDisplayName;
    private String fullDisplayName;
    private boolean pricesReceived;

    JTradable(JCommodity commodity, String name, Date expiryDate) {
        this.commodity = commodity;
        this.name = name;
        this.expiryDate = expiryDate;
        this.deliveryMonth = commodity.deliveryMonthFor(this);
        this.expiryStatus = expiryDate != null && expiryDate.getTime() < startOfToday() ? ExpiryStatus.EXPIRED : ExpiryStatus.VALID;
    }

    private static long startOfToday() {
        long now = System.currentTimeMillis();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    JSession getSession() {
        return commodity.getJExchange().getSession();
    }

    /** True once the host sent prices for this tradable. */
    public boolean pricesEnabled() {
        return pricesReceived;
    }

    // ---- names

    public String getName() {
        return name;
    }

    public String getCode() {
        return commodity.getCode() + JRefDataManager.CODE_SEPARATOR + name;
    }

    public String getDate() {
        return name;
    }

    public String getShortDisplayName() {
        return shortDisplayName != null ? shortDisplayName : name;
    }

    public String getFullDisplayName() {
        return fullDisplayName != null ? fullDisplayName : commodity.getShortDisplayName() + " " + name;
    }

    public void setShortDisplayName(String displayName) {
        String old = getShortDisplayName();
        shortDisplayName = displayName == null || displayName.length() == 0 ? null : displayName;
        firePropertyChange("shortDisplayName", old, getShortDisplayName());
    }

    public void setFullDisplayName(String displayName) {
        String old = getFullDisplayName();
        fullDisplayName = displayName == null || displayName.length() == 0 ? null : displayName;
        firePropertyChange("fullDisplayName", old, getFullDisplayName());
    }

    String getCustomShortName() {
        return shortDisplayName;
    }

    String getCustomFullName() {
        return fullDisplayName;
    }

    public Type getType() {
        return Type.FUTURE;
    }

    public int getSubtype() {
        return 0;
    }

    public String getTypeDescription() {
        return ApiResources.getString("TradableType." + getType().name());
    }

    public boolean isCompound() {
        return false;
    }

    public int getSubObjectCount() {
        return 0;
    }

    public AbstractList<Tradable> getSubObjects() {
        return new ArrayList<Tradable>();
    }

    public Exchange getExchange() {
        return commodity.getExchange();
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public boolean hasCommodity() {
        return true;
    }

    public DeliveryMonth getDeliveryMonth() {
        return deliveryMonth;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public Date getLastTradeDate() {
        return expiryDate;
    }

    public ExpiryStatus getExpiryStatus() {
        return expiryStatus;
    }

    void setExpiryStatus(ExpiryStatus status) {
        ExpiryStatus old = expiryStatus;
        expiryStatus = status;
        firePropertyChange("ExpiryStatus", old, status);
    }

    public int getTicksPerPoint() {
        return commodity.getPriceFormat().getTicksPerPoint();
    }

    public double getTickSize() {
        return commodity.getPriceFormat().getTickSize();
    }

    public double getOnePoint() {
        return commodity.getOnePoint();
    }

    public PriceFormat getPriceFormat() {
        return commodity.getPriceFormat();
    }

    // ---- prices

    public synchronized Price getPrice(int lookupValue) {
        return lookupValue >= 0 && lookupValue < PRICE_TYPES ? prices[lookupValue] : null;
    }

    /** The host sends no implied prices, so both answers are the direct price. */
    public Price getPrice(int lookupValue, boolean includeImplied) {
        return getPrice(lookupValue);
    }

    public Price getPriceFor(double priceValue) {
        return getPriceFormat().getPriceFor(priceValue);
    }

    public Price getPriceFor(String priceValue) {
        return getPriceFormat().getPriceFor(priceValue);
    }

    public CounterpartyOrder getCounterpartyOrder(BuySell buySell, int depth) {
        int type = (buySell == BuySell.SELL ? OFFER_DEPTH : BID_DEPTH) + depth;
        Price p = depth >= 0 && depth < 20 ? getPrice(type) : null;
        return p == null ? null : new CounterpartyOrder(p, p.getVolume(), "");
    }

    public String getMarketStatus() {
        return MarketStatus.getMarketStatus(getMarketStatusCode()).getDescription();
    }

    /** The host publishes no market states: its contracts trade while the session is connected. */
    public int getMarketStatusCode() {
        return getSession().getSessionState() == 3 ? MarketStatus.OPEN.getCode() : MarketStatus.CLOSED.getCode();
    }

    public ListModel getLastTradedPrices() {
        return lastTradedPrices;
    }

    /** Applies the fields of a PRICE line (bid, bidVolume, offer, offerVolume, last, lastVolume,
     *  totalVolume, high, low, open, close from index 4) and fires the changes. */
    void applyPrices(String[] f) {
        PriceEvent event;
        boolean depthChanged;
        boolean settlementChanged;
        synchronized (this) {
            int oldTotal = prices[TOTAL] == null ? 0 : prices[TOTAL].getVolume();
            long changed = 0;
            changed |= set(BID, number(f, 4), volume(f, 5));
            changed |= set(BID_DEPTH, number(f, 4), volume(f, 5));
            changed |= set(OFFER, number(f, 6), volume(f, 7));
            changed |= set(OFFER_DEPTH, number(f, 6), volume(f, 7));
            changed |= set(LAST, number(f, 8), volume(f, 9));
            int total = volume(f, 10);
            Double lastValue = number(f, 8);
            changed |= set(TOTAL, f.length > 10 && f[10].length() > 0 ? (lastValue != null ? lastValue : Double.valueOf(0)) : null, total);
            changed |= set(HIGH, number(f, 11), 1);
            changed |= set(LOW, number(f, 12), 1);
            changed |= set(OPEN, number(f, 13), 1);
            changed |= set(CLOSE, number(f, 14), 1);
            pricesReceived = true;
            if (changed == 0) {
                return;
            }
            boolean traded = prices[LAST] != null && (total > oldTotal || (changed & (1L << LAST)) != 0);
            Price lastTraded = traded ? prices[LAST].getClone() : null;
            if (traded) {
                lastTradedPrices.add(0, lastTraded);
                if (lastTradedPrices.size() > LAST_TRADED_CAPACITY) {
                    lastTradedPrices.removeElementAt(LAST_TRADED_CAPACITY);
                }
            }
            depthChanged = (changed & ((1L << BID_DEPTH) | (1L << OFFER_DEPTH))) != 0;
            settlementChanged = (changed & (1L << CLOSE)) != 0;
            event = new PriceEvent(this, changed, lastTraded, total);
        }
        fire(priceListeners, event);
        if (depthChanged) {
            fire(domListeners, event);
        }
        if (settlementChanged) {
            fire(settlementListeners, event);
        }
        commodity.fireMarketPrice(event);
    }

    private static Double number(String[] f, int i) {
        if (i >= f.length || f[i].trim().length() == 0) {
            return null;
        }
        try {
            return Double.valueOf(f[i].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int volume(String[] f, int i) {
        Double d = number(f, i);
        return d == null ? 0 : d.intValue();
    }

    /** Sets the price of a type; returns the change bit of the type, or 0 when it did not change. */
    private long set(int type, Double value, int volume) {
        Price old = prices[type];
        if (value == null) {
            prices[type] = null;
            return old == null ? 0 : bit(type);
        }
        Price p = getPriceFormat().getPriceFor(value.doubleValue(), volume, RoundingPreferences.ROUND_NEAREST);
        if (old != null && old.getPrice() == p.getPrice() && old.getVolume() == volume) {
            return 0;
        }
        prices[type] = p.publish(type, old);
        return bit(type);
    }

    private static long bit(int type) {
        return type < 64 ? 1L << type : 0;
    }

    private void fire(List<PriceListener> listeners, PriceEvent event) {
        for (PriceListener l : listeners) {
            try {
                l.priceChange(event);
            } catch (RuntimeException e) {
                logger.error("Price listener failed", e);
            }
        }
    }

    public void addPriceListener(PriceListener l) {
        priceListeners.add(l);
    }

    public void removePriceListener(PriceListener l) {
        priceListeners.remove(l);
    }

    public void addDOMPriceListener(PriceListener l) {
        domListeners.add(l);
    }

    public void removeDOMPriceListener(PriceListener l) {
        domListeners.remove(l);
    }

    public void addSettlementPriceListener(PriceListener l) {
        settlementListeners.add(l);
    }

    public void removeSettlementPriceListener(PriceListener l) {
        settlementListeners.remove(l);
    }

    /** Tells the status listeners (and the market status alarm) that the market status changed. */
    void fireStatusChanged() {
        StatusEvent event = new StatusEvent(this);
        for (StatusListener l : statusListeners) {
            try {
                l.statusChange(event);
            } catch (RuntimeException e) {
                logger.error("Status listener failed", e);
            }
        }
        MarketStatusAlarmListener.getInstance().statusChange(event);
    }

    public void addStatusListener(StatusListener l) {
        statusListeners.add(l);
    }

    public void removeStatusListener(StatusListener l) {
        statusListeners.remove(l);
    }

    // ---- positions

    public synchronized TraderPosition getTraderPosition(TraderAccount account) {
        if (account == null) {
            return null;
        }
        JTraderPosition p = positions.get(account.getName());
        if (p == null) {
            p = new JTraderPosition(account, this);
            positions.put(account.getName(), p);
        }
        return p;
    }

    /** Adds a fill to the position of its account and tells the position's listeners. */
    void addFill(JFill fill) {
        JTraderPosition p = (JTraderPosition) getTraderPosition(fill.getTraderAccount());
        if (p == null) {
            return;
        }
        p.addFill(fill);
        List<TraderPositionListener> listeners;
        synchronized (this) {
            List<TraderPositionListener> l = positionListeners.get(fill.getTraderAccount().getName());
            listeners = l == null ? new ArrayList<TraderPositionListener>() : new ArrayList<TraderPositionListener>(l);
        }
        for (TraderPositionListener l : listeners) {
            l.positionChanged(p);
        }
    }

    public synchronized void addTraderPositionListener(TraderAccount account, TraderPositionListener l) {
        List<TraderPositionListener> list = positionListeners.get(account.getName());
        if (list == null) {
            list = new ArrayList<TraderPositionListener>();
            positionListeners.put(account.getName(), list);
        }
        list.add(l);
    }

    public synchronized void removeTraderPositionListener(TraderAccount account, TraderPositionListener l) {
        List<TraderPositionListener> list = account == null ? null : positionListeners.get(account.getName());
        if (list != null) {
            list.remove(l);
        }
    }

    /** The host publishes no margins. */
    public double getMarginForTrade(TraderAccount traderAccount, Price tradablePrice, int numberOfLots) throws OrderException {
        throw new OrderException(ApiResources.getString("NoMargin"));
    }

    /** Tradables sort by expiry, then name. */
    public int compareTo(Tradable other) {
        if (expiryDate != null && other.getExpiryDate() != null) {
            int c = expiryDate.compareTo(other.getExpiryDate());
            if (c != 0) {
                return c;
            }
        }
        return name.compareTo(other.getName());
    }

    public String toString() {
        return getFullDisplayName();
    }
}
