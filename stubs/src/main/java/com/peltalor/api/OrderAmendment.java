/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the new values of an order amendment; a null value or -1 keeps the order's own. */
package com.peltalor.api;

import java.util.Date;

public class OrderAmendment {

    private final TraderAccount traderAccount;
    private final OrderType orderType;
    private final Price price;
    private final Price price2;
    private final int lots;
    private final int openClose;
    private final Date goodTillDate;
    private final String reference;
    private final String bigReference;
    private final OrderAmendment ocoOrder2Amendment;

    /** An amendment of the price only. */
    public OrderAmendment(Price price) {
        this(null, null, price, null, -1, -1, null, null, null, null);
    }

    public OrderAmendment(TraderAccount traderAccount, OrderType orderType, Price price, Price price2, int lots,
            int openClose, Date goodTillDate, String reference, String bigReference, OrderAmendment ocoOrder2Amendment) {
        this.traderAccount = traderAccount;
        this.orderType = orderType;
        this.price = price;
        this.price2 = price2;
        this.lots = lots;
        this.openClose = openClose;
        this.goodTillDate = goodTillDate;
        this.reference = reference;
        this.bigReference = bigReference;
        this.ocoOrder2Amendment = ocoOrder2Amendment;
    }

    public TraderAccount getTraderAccount() {
        return traderAccount;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public Price getPrice() {
        return price;
    }

    public Price getPrice2() {
        return price2;
    }

    /** The new lots, -1 to keep them. */
    public int getLots() {
        return lots;
    }

    public int getOpenClose() {
        return openClose;
    }

    public Date getGoodTillDate() {
        return goodTillDate;
    }

    public String getReference() {
        return reference;
    }

    public String getBigReference() {
        return bigReference;
    }

    /** The amendment of the second order of a one-cancels-other pair. */
    public OrderAmendment getOcoOrder2Amendment() {
        return ocoOrder2Amendment;
    }
}
