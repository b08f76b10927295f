/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an order of the market at one depth of a tradable: its price, lots and firm. */
package com.peltalor.api.common;

import com.peltalor.api.Price;

public class CounterpartyOrder {

    private final Price price;
    private final int lots;
    private final String firmID;

    public CounterpartyOrder(Price price, int lots, String firmID) {
        this.price = price;
        this.lots = lots;
        this.firmID = firmID;
    }

    public Price getPrice() {
        return price;
    }

    public int getLots() {
        return lots;
    }

    public String getFirmID() {
        return firmID;
    }
}
