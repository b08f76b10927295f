/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an exchange of
   the host (one EXCHANGE line) with its commodities and tradables. Its order types are those the host
   takes: MARKET, LIMIT and STOP. */
package com.peltalor.api.japi;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class JExchange implements Exchange {

    private static final Comparator<Object> BY_NAME = new Comparator<Object>() {
        public int compare(Object a, Object b) {
            return ((Commodity) a).compareTo(b);
        }
    };

    private final JRefDataManager refData;
    private final String name;
    private final DefaultListModel commodities = new DefaultListModel();
    private final Map<String, JCommodity> commoditiesByName = new HashMap<String, JCommodity>();
    private final DefaultListModel tradables = new DefaultListModel();
    private final DefaultListModel orderTypes = new DefaultListModel();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    JExchange(JRefDataManager refData, String name) {
        this.refData = refData;
        this.name = name;
        orderTypes.addElement(new OrderType("LIMIT", name));
        orderTypes.addElement(new OrderType("MARKET", name));
        orderTypes.addElement(new OrderType("STOP", name));
        orderTypes.addElement(new OrderType("RFQ", name));
    }

    JSession getSession() {
        return refData.getSession();
    }

    JRefDataManager getRefData() {
        return refData;
    }

    synchronized JCommodity addCommodity(String commodityName, String description, double tickSize, double tickValue,
            int decimals) {
        JCommodity c = commoditiesByName.get(commodityName);
        if (c == null) {
            c = new JCommodity(this, commodityName, description, tickSize, tickValue, decimals);
            commoditiesByName.put(commodityName, c);
            JRefDataManager.insertSorted(commodities, c, BY_NAME);
        }
        return c;
    }

    void addTradable(JTradable t) {
        tradables.addElement(t);
    }

    void removeTradable(JTradable t) {
        tradables.removeElement(t);
    }

    public String getName() {
        return name;
    }

    public String getShortDisplayName() {
        return name;
    }

    public String getFullDisplayName() {
        return name;
    }

    public boolean usesCommodities() {
        return true;
    }

    public ListModel getCommodities() {
        return commodities;
    }

    public synchronized Commodity getCommodity(String commodityName) {
        return commoditiesByName.get(commodityName);
    }

    JCommodity getJCommodity(String commodityName) {
        return (JCommodity) getCommodity(commodityName);
    }

    public int getCommoditiesCount() {
        return commodities.getSize();
    }

    public ListModel getTradables() {
        return tradables;
    }

    public ListModel getOrderTypes() {
        return orderTypes;
    }

    public OrderType getOrderType(int tag) {
        for (int i = 0; i < orderTypes.getSize(); i++) {
            OrderType t = (OrderType) orderTypes.getElementAt(i);
            if (t.getOrderTypeId() == tag) {
                return t;
            }
        }
        return null;
    }

    /** The order type of a host name (MARKET...) or display name. */
    public OrderType getOrderType(String typeName) {
        for (int i = 0; i < orderTypes.getSize(); i++) {
            OrderType t = (OrderType) orderTypes.getElementAt(i);
            if (t.getOrderType().equalsIgnoreCase(typeName) || t.getFullDisplayName().equals(typeName)) {
                return t;
            }
        }
        return null;
    }

    /** The exchange is reached through the host: its status is the session's. */
    public int getConnectivityStatus() {
        return getSession().getSessionState();
    }

    void fireConnectivityChanged(int oldState, int newState) {
        changes.firePropertyChange("connectivityStatus", oldState, newState);
    }

    /** An exchange named as a behaviour (CME, LME...) behaves so; the others are standard. */
    public ExchangeBehaviour getExchangeBehaviour() {
        for (ExchangeBehaviour b : ExchangeBehaviour.values()) {
            if (b.name().equals(name)) {
                return b;
            }
        }
        return ExchangeBehaviour.STANDARD;
    }

    /** The host asks no minimum: average prices get one decimal more than the prices. */
    public int getMinimumNumberOfDecimalsForAveragePrice() {
        return 0;
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener l) {
        changes.addPropertyChangeListener(property, l);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener l) {
        changes.removePropertyChangeListener(property, l);
    }

    public int compareTo(Object o) {
        return name.compareToIgnoreCase(((Exchange) o).getName());
    }

    public String toString() {
        return name;
    }
}
