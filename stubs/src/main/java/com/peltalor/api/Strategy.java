/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a strategy: a tradable made of legs. The stand-in host defines none. */
package com.peltalor.api;

public interface Strategy extends Tradable {

    /** The categories of strategy an exchange offers. */
    enum StrategyCategory {
        FUTURES, OPTIONS, VOLATILITY, INTER_COMMODITY
    }

    /** The exchange's code of the kind of strategy. */
    int getStrategyType();

    String getAbbreviatedName();

    DeliveryMonth getDeliveryMonth();

    boolean hasCategory(StrategyCategory category);

    int getNumberOfLegs();

    StrategyLeg getLeg(int index);
}
