/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a commodity of
   the host (one COMMODITY line): tick size and value, currency, decimals, and its futures by delivery
   month. Everything arrives with the reference data, so every load state is 2 (loaded). */
package com.peltalor.api.japi;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.MarketPriceListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Tradable;
import com.peltalor.util.PropertyChangeSupportEx;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class JCommodity extends PropertyChangeSupportEx implements Commodity {

    private static final Logger logger = Logger.getLogger(JCommodity.class);

    private static final Comparator<Object> BY_EXPIRY = new Comparator<Object>() {
        public int compare(Object a, Object b) {
            return ((Tradable) a).compareTo((Tradable) b);
        }
    };

    private static final Comparator<Object> BY_MONTH = new Comparator<Object>() {
        public int compare(Object a, Object b) {
            return ((JDeliveryMonth) a).compareTo((JDeliveryMonth) b);
        }
    };

    private final JExchange exchange;
    private final String name;
    private final String description;
    private final double tickValue;
    private final PriceFormat priceFormat;
    private final DefaultListModel tradables = new DefaultListModel();
    private final Map<Tradable.Type, DefaultListModel> tradablesByType =
            new EnumMap<Tradable.Type, DefaultListModel>(Tradable.Type.class);
    private final DefaultListModel deliveryMonths = new DefaultListModel();
    private final Map<Integer, JDeliveryMonth> monthsByKey = new HashMap<Integer, JDeliveryMonth>();
    private final DefaultListModel relatedStrategies = new DefaultListModel();
    private final List<MarketPriceListener> marketPriceListeners = new CopyOnWriteArrayList<MarketPriceListener>();
    private String shortDisplayName;
    private String fullDisplayName;

    JCommodity(JExchange exchange, String name, String description, double tickSize, double tickValue, int decimals) {
        this.exchange = exchange;
        this.name = name;
        this.description = description;
        this.tickValue = tickValue;
        this.priceFormat = new PriceFormat(PriceFormat.ticksPerPointFor(tickSize), tickSize, decimals);
        for (Tradable.Type type : Tradable.Type.values()) {
            tradablesByType.put(type, new DefaultListModel());
        }
    }

    JExchange getJExchange() {
        return exchange;
    }

    PriceFormat getPriceFormat() {
        return priceFormat;
    }

    /** The value of one point (1.0 of the price) of one lot: tick value / tick size. */
    double getOnePoint() {
        return priceFormat.getTickSize() > 0 ? tickValue / priceFormat.getTickSize() : 0;
    }

    /** The delivery month of a contract, created when it is the first of its month. */
    synchronized JDeliveryMonth deliveryMonthFor(JTradable t) {
        int[] ym = JDeliveryMonth.yearMonthOf(t.getName(), t.getExpiryDate());
        Integer key = Integer.valueOf(ym[0] * 100 + ym[1]);
        JDeliveryMonth dm = monthsByKey.get(key);
        if (dm == null) {
            dm = new JDeliveryMonth(ym[0], ym[1], t.getName());
            monthsByKey.put(key, dm);
            JRefDataManager.insertSorted(deliveryMonths, dm, BY_MONTH);
        }
        return dm;
    }

    void addTradable(JTradable t) {
        JRefDataManager.insertSorted(tradables, t, BY_EXPIRY);
        JRefDataManager.insertSorted(tradablesByType.get(t.getType()), t, BY_EXPIRY);
    }

    void removeTradable(JTradable t) {
        tradables.removeElement(t);
        tradablesByType.get(t.getType()).removeElement(t);
    }

    void fireMarketPrice(PriceEvent event) {
        for (MarketPriceListener l : marketPriceListeners) {
            try {
                l.priceChange(event);
            } catch (RuntimeException e) {
                logger.error("Market price listener failed", e);
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return exchange.getName() + JRefDataManager.CODE_SEPARATOR + name;
    }

    public String getShortDisplayName() {
        return shortDisplayName != null ? shortDisplayName : name;
    }

    public String getFullDisplayName() {
        if (fullDisplayName != null) {
            return fullDisplayName;
        }
        return description != null && description.length() > 0 ? description : name;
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

    public boolean isActive() {
        return exchange.getSession().getSessionState() == 3;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public ListModel getDeliveryMonths() {
        return deliveryMonths;
    }

    public ListModel getFutures() {
        return tradablesByType.get(Tradable.Type.FUTURE);
    }

    public ListModel getTradables() {
        return tradables;
    }

    public ListModel getTradables(Tradable.Type type) {
        return tradablesByType.get(type);
    }

    public int getFutureCount() {
        return tradablesByType.get(Tradable.Type.FUTURE).getSize();
    }

    public int getOptionCount() {
        return tradablesByType.get(Tradable.Type.OPTION).getSize();
    }

    public int getStrategyCount() {
        return tradablesByType.get(Tradable.Type.STRATEGY).getSize();
    }

    public ListModel getStrategies() {
        return tradablesByType.get(Tradable.Type.STRATEGY);
    }

    /** Strategies of other commodities that have a leg in this one (the host has none). */
    public ListModel getRelatedStrategies() {
        return relatedStrategies;
    }

    public ListModel getSettlementMarkets() {
        return tradablesByType.get(Tradable.Type.SETTLEMENT);
    }

    public void addRelatedStrategyListener(ListDataListener l) {
        relatedStrategies.addListDataListener(l);
    }

    public void removeRelatedStrategyListener(ListDataListener l) {
        relatedStrategies.removeListDataListener(l);
    }

    /** The tradables come with the reference data: loading is already done. */
    public void loadFutures() {
    }

    public int getLoadStateFutures() {
        return getLoadState(Tradable.Type.FUTURE);
    }

    public void loadOptions() {
    }

    public int getLoadStateOptions() {
        return getLoadState(Tradable.Type.OPTION);
    }

    public void loadStrategies() {
    }

    public int getLoadStateStrategies() {
        return getLoadState(Tradable.Type.STRATEGY);
    }

    public void loadSettlementMarkets() {
    }

    public int getLoadStateSettlementMarkets() {
        return getLoadState(Tradable.Type.SETTLEMENT);
    }

    public void loadTradables(Tradable.Type type) {
    }

    public int getLoadState(Tradable.Type type) {
        return exchange.getRefData().getLoadStateExchanges();
    }

    public void addMarketPriceListener(MarketPriceListener l) {
        marketPriceListeners.add(l);
    }

    public void removeMarketPriceListener(MarketPriceListener l) {
        marketPriceListeners.remove(l);
    }

    public int compareTo(Object o) {
        return name.compareToIgnoreCase(((Commodity) o).getName());
    }

    public String toString() {
        return getShortDisplayName();
    }
}
