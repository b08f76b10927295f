/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a commodity of an exchange with its delivery months and tradables. All tradables arrive with the
   reference data at login, so every load state is 2 (loaded). */
package com.peltalor.api;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public interface Commodity extends Comparable, com.peltalor.util.ConfigurableDisplayableObject,
        com.peltalor.util.PropertyChangeSource {

    String getName();

    String getCode();

    boolean isActive();

    Exchange getExchange();

    ListModel getDeliveryMonths();

    /** The futures, by expiry. */
    ListModel getFutures();

    ListModel getTradables();

    /** The tradables of one type; never null. */
    ListModel getTradables(Tradable.Type type);

    int getFutureCount();

    int getOptionCount();

    int getStrategyCount();

    ListModel getStrategies();

    ListModel getRelatedStrategies();

    ListModel getSettlementMarkets();

    void addRelatedStrategyListener(ListDataListener l);

    void removeRelatedStrategyListener(ListDataListener l);

    void loadFutures();

    int getLoadStateFutures();

    void loadOptions();

    int getLoadStateOptions();

    void loadStrategies();

    int getLoadStateStrategies();

    void loadSettlementMarkets();

    int getLoadStateSettlementMarkets();

    void loadTradables(Tradable.Type type);

    /** 0 not loaded, 1 loading, 2 loaded. */
    int getLoadState(Tradable.Type type);

    void addMarketPriceListener(MarketPriceListener l);

    void removeMarketPriceListener(MarketPriceListener l);
}
