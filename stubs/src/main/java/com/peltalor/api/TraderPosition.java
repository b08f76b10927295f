/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the position of an account in a tradable, computed from its fills, with its working orders by price. */
package com.peltalor.api;

public interface TraderPosition {

    Tradable getTradable();

    int getBoughtLots();

    int getSoldLots();

    /** The average price of the open position, 0 when flat. */
    double getAveragePrice();

    /** The working order volume at the price, or null when none. */
    OrderPositionEntry getOrderPositionEntry(Price price);

    /** The position of the orders of other users of the account (the stand-in host has none). */
    TraderPosition getTAGPosition();
}
