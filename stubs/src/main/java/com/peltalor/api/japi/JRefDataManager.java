/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the reference
   data of the session as the host sends it after LOGIN_OK (ACCOUNT, EXCHANGE, COMMODITY and CONTRACT
   lines up to REFDATA_END), the PRICE lines applied to its tradables, and the display names the user
   gave to commodities and tradables, kept with the preferences. */
package com.peltalor.api.japi;

import com.peltalor.api.Exchange;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.PropertyChangeSupportEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class JRefDataManager extends PropertyChangeSupportEx implements RefDataManager {

    /** Separates the names in the codes of commodities and tradables: exchange|commodity|contract. */
    static final String CODE_SEPARATOR = "|";

    private static final Logger logger = Logger.getLogger(JRefDataManager.class);
    private static final String NAMES_NODE = "displayNames";

    private static final Comparator<Object> BY_NAME = new Comparator<Object>() {
        public int compare(Object a, Object b) {
            return ((Exchange) a).compareTo(b);
        }
    };

    private final JSession session;
    private final DefaultListModel exchanges = new DefaultListModel();
    private final Map<String, JExchange> exchangesByName = new HashMap<String, JExchange>();
    private final DefaultListModel traderAccounts = new DefaultListModel();
    private final Map<String, TraderAccount> accountsByName = new HashMap<String, TraderAccount>();
    private final Map<String, JTradable> tradablesByCode = new HashMap<String, JTradable>();
    private final Map<String, PriceFormat> priceFormats = new HashMap<String, PriceFormat>();
    private final Map<String, String[]> savedNames = new HashMap<String, String[]>();
    private int loadState;

    JRefDataManager(JSession session) {
        this.session = session;
    }

    JSession getSession() {
        return session;
    }

    /** Inserts an element into a sorted list model at its place. */
    static void insertSorted(DefaultListModel list, Object element, Comparator<Object> order) {
        int i = list.getSize();
        while (i > 0 && order.compare(list.getElementAt(i - 1), element) > 0) {
            i--;
        }
        list.add(i, element);
    }

    // ---- the host's reference data

    void startLoading() {
        setLoadState(1);
    }

    void addAccount(String name) {
        synchronized (this) {
            if (accountsByName.containsKey(name)) {
                return;
            }
            TraderAccount account = new TraderAccount(name, name, name, true);
            accountsByName.put(name, account);
            traderAccounts.addElement(account);
        }
    }

    void addExchange(String name) {
        synchronized (this) {
            if (exchangesByName.containsKey(name)) {
                return;
            }
            JExchange exchange = new JExchange(this, name);
            exchangesByName.put(name, exchange);
            insertSorted(exchanges, exchange, BY_NAME);
        }
    }

    /** COMMODITY exchange name description tickSize tickValue currency decimals. */
    void addCommodity(String[] f) {
        JExchange exchange = exchangesByName.get(f[1]);
        if (exchange == null) {
            logger.warn("Commodity of an unknown exchange: " + f[1]);
            return;
        }
        double tickSize = Double.parseDouble(f[4]);
        double tickValue = f[5].length() == 0 ? 0 : Double.parseDouble(f[5]);
        int decimals = f.length > 7 && f[7].length() > 0 ? Integer.parseInt(f[7].trim()) : PriceFormat.decimalsFor(tickSize);
        JCommodity c = exchange.addCommodity(f[2], f[3], tickSize, tickValue, decimals);
        applySavedNames(c.getCode(), c);
    }

    /** CONTRACT exchange commodity contract expiry(yyyyMMdd). */
    void addContract(String[] f) {
        JExchange exchange = exchangesByName.get(f[1]);
        JCommodity commodity = exchange == null ? null : exchange.getJCommodity(f[2]);
        if (commodity == null) {
            logger.warn("Contract of an unknown commodity: " + f[1] + " " + f[2]);
            return;
        }
        Date expiry = null;
        if (f.length > 4 && f[4].length() > 0) {
            try {
                expiry = new SimpleDateFormat("yyyyMMdd").parse(f[4]);
            } catch (ParseException e) {
                logger.warn("Bad expiry date " + f[4] + " of " + f[3]);
            }
        }
        JTradable t = new JTradable(commodity, f[3], expiry);
        synchronized (this) {
            if (tradablesByCode.containsKey(t.getCode())) {
                return;
            }
            tradablesByCode.put(t.getCode(), t);
        }
        commodity.addTradable(t);
        exchange.addTradable(t);
        applySavedNames(t.getCode(), t);
    }

    void loaded() {
        setLoadState(2);
    }

    private void setLoadState(int state) {
        int old = loadState;
        loadState = state;
        firePropertyChange("exchangesUploaded", old, state);
    }

    /** PRICE exchange commodity contract bid bidVolume offer offerVolume last lastVolume totalVolume high low open close. */
    void applyPrice(String[] f) {
        JTradable t = getTradable(f[1], f[2], f[3]);
        if (t != null) {
            t.applyPrices(f);
        }
    }

    synchronized JTradable getTradable(String exchange, String commodity, String contract) {
        return tradablesByCode.get(exchange + CODE_SEPARATOR + commodity + CODE_SEPARATOR + contract);
    }

    /** Takes the expired tradables out of the lists and marks them purged; true when there was one. */
    boolean purgeExpired() {
        boolean purged = false;
        for (JTradable t : tradablesArray()) {
            if (t.getExpiryStatus() == com.peltalor.api.ExpiryStatus.EXPIRED) {
                ((JCommodity) t.getCommodity()).removeTradable(t);
                ((JExchange) t.getExchange()).removeTradable(t);
                t.setExpiryStatus(com.peltalor.api.ExpiryStatus.PURGED);
                com.peltalor.util.interconnect.Bus.getTypedAccessor().post(ExpiryDelegate.class, t);
                purged = true;
            }
        }
        return purged;
    }

    /** The market status of every tradable changed (it follows the session's state). */
    void fireStatusChanged() {
        for (JTradable t : tradablesArray()) {
            t.fireStatusChanged();
        }
    }

    /** The exchanges' connectivity status (the session's state) changed: the selector's lights follow it. */
    void fireConnectivityChanged(int oldState, int newState) {
        for (int i = 0; i < exchanges.getSize(); i++) {
            ((JExchange) exchanges.getElementAt(i)).fireConnectivityChanged(oldState, newState);
        }
    }

    boolean hasExpired() {
        for (JTradable t : tradablesArray()) {
            if (t.getExpiryStatus() == com.peltalor.api.ExpiryStatus.EXPIRED) {
                return true;
            }
        }
        return false;
    }

    private synchronized JTradable[] tradablesArray() {
        return tradablesByCode.values().toArray(new JTradable[tradablesByCode.size()]);
    }

    // ---- RefDataManager

    public ListModel getExchanges() {
        return exchanges;
    }

    public synchronized Exchange getExchange(String name) {
        return exchangesByName.get(name);
    }

    public int getLoadStateExchanges() {
        return loadState;
    }

    public ListModel getTraderAccounts() {
        return traderAccounts;
    }

    public synchronized TraderAccount getTraderAccount(String name) {
        return accountsByName.get(name);
    }

    public TraderAccount getDefaultTraderAccount() {
        for (int i = 0; i < traderAccounts.getSize(); i++) {
            TraderAccount a = (TraderAccount) traderAccounts.getElementAt(i);
            if (a.isTradable()) {
                return a;
            }
        }
        return null;
    }

    public synchronized Tradable getTradableFromCode(String code) {
        return code == null ? null : tradablesByCode.get(code);
    }

    public synchronized PriceFormat getPriceFormat(int ticksPerPoint, double tickSize) {
        String key = ticksPerPoint + ":" + tickSize;
        PriceFormat f = priceFormats.get(key);
        if (f == null) {
            f = new PriceFormat(ticksPerPoint, tickSize);
            priceFormats.put(key, f);
        }
        return f;
    }

    /** Saves the display names the user gave, by code: "short TAB full" (an empty part keeps the host's name). */
    public void saveState(Preferences node) throws BackingStoreException {
        Preferences names = node.node(NAMES_NODE);
        names.clear();
        for (int i = 0; i < exchanges.getSize(); i++) {
            JExchange exchange = (JExchange) exchanges.getElementAt(i);
            ListModel commodities = exchange.getCommodities();
            for (int j = 0; j < commodities.getSize(); j++) {
                JCommodity c = (JCommodity) commodities.getElementAt(j);
                putNames(names, c.getCode(), c.getCustomShortName(), c.getCustomFullName());
            }
        }
        for (JTradable t : tradablesArray()) {
            putNames(names, t.getCode(), t.getCustomShortName(), t.getCustomFullName());
        }
        node.flush();
    }

    private static void putNames(Preferences names, String code, String shortName, String fullName) {
        if (shortName != null || fullName != null) {
            names.put(code, (shortName == null ? "" : shortName) + "\t" + (fullName == null ? "" : fullName));
        }
    }

    /** Loads the display names the user gave and applies them. */
    public void loadState(Preferences node) {
        try {
            Preferences names = node.node(NAMES_NODE);
            for (String code : names.keys()) {
                String[] parts = names.get(code, "").split("\t", -1);
                String[] pair = new String[] { parts[0], parts.length > 1 ? parts[1] : "" };
                synchronized (this) {
                    savedNames.put(code, pair);
                }
                JTradable t;
                synchronized (this) {
                    t = tradablesByCode.get(code);
                }
                if (t != null) {
                    applySavedNames(code, t);
                } else {
                    int sep = code.indexOf(CODE_SEPARATOR);
                    JExchange exchange = sep < 0 ? null : (JExchange) getExchange(code.substring(0, sep));
                    JCommodity c = exchange == null ? null : exchange.getJCommodity(code.substring(sep + 1));
                    if (c != null) {
                        applySavedNames(code, c);
                    }
                }
            }
        } catch (BackingStoreException e) {
            logger.error("Cannot read the display names", e);
        }
    }

    private void applySavedNames(String code, com.peltalor.util.ConfigurableDisplayableObject o) {
        String[] names;
        synchronized (this) {
            names = savedNames.get(code);
        }
        if (names != null) {
            o.setShortDisplayName(names[0]);
            o.setFullDisplayName(names[1]);
        }
    }

    /** The host has no synthetic exchanges: there is nothing to save. */
    public void saveSyntheticExchange(int feature) {
    }
}
