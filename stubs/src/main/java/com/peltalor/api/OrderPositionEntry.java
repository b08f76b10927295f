/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the working order volume of an account at one price, on each side. */
package com.peltalor.api;

public class OrderPositionEntry {

    private final int bidQuantity;
    private final int offerQuantity;

    public OrderPositionEntry(int bidQuantity, int offerQuantity) {
        this.bidQuantity = bidQuantity;
        this.offerQuantity = offerQuantity;
    }

    /** The working lots of the buy (bid true) or sell orders at the price. */
    public int getWorkingOrderQuantity(boolean bid) {
        return bid ? bidQuantity : offerQuantity;
    }
}
