/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an exchange of the host with its commodities, tradables and order types. */
package com.peltalor.api;

import java.beans.PropertyChangeListener;

import javax.swing.ListModel;

public interface Exchange extends Comparable, com.peltalor.util.DisplayableObject {

    /** Exchange specific behaviour of the trading screens. */
    enum ExchangeBehaviour {
        STANDARD, CME, LME, BTEC, FX, IFX
    }

    String getName();

    boolean usesCommodities();

    /** The commodities of the exchange, sorted by name. */
    ListModel getCommodities();

    Commodity getCommodity(String name);

    int getCommoditiesCount();

    /** All tradables of the exchange. */
    ListModel getTradables();

    ListModel getOrderTypes();

    /** The order type with the given id, or null when the exchange has none. */
    OrderType getOrderType(int tag);

    OrderType getOrderType(String name);

    /** The link state of the exchange, as the session's link states (3 connected). */
    int getConnectivityStatus();

    ExchangeBehaviour getExchangeBehaviour();

    int getMinimumNumberOfDecimalsForAveragePrice();

    void addPropertyChangeListener(String property, PropertyChangeListener listener);

    void removePropertyChangeListener(String property, PropertyChangeListener listener);
}
