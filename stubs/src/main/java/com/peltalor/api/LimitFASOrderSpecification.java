/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a limit fill-and-store order: the part of the lots that fills at once, the rest stored. */
package com.peltalor.api;

import java.util.Date;

public class LimitFASOrderSpecification extends OrderSpecification {

    private final int storeLots;

    public LimitFASOrderSpecification(BuySell buySell, Tradable tradable, TraderAccount traderAccount, OrderType orderType,
            Price price, Price price2, boolean inactive, int openClose, Date gtd, String reference, int lots, int storeLots) {
        super(buySell, tradable, traderAccount, orderType, price, price2, lots, inactive, openClose, gtd, reference);
        this.storeLots = storeLots;
    }

    /** The lots kept (stored) when the order does not fill. */
    public int getStoreLots() {
        return storeLots;
    }
}
