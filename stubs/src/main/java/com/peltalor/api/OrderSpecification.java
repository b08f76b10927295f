/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the details of a new order, as a trading screen fills them in. */
package com.peltalor.api;

import java.util.Date;

public class OrderSpecification {

    private final BuySell buySell;
    private final Tradable tradable;
    private final TraderAccount traderAccount;
    private final OrderType orderType;
    private final Price price;
    private final Price price2;
    private final int lots;
    private final boolean inactive;
    private final int openClose;
    private final Date gtd;
    private final String reference;
    private String bigReference;
    private OrderSpecification ocoOppOrderSpecification;

    public OrderSpecification(BuySell buySell, Tradable tradable, TraderAccount traderAccount, OrderType orderType,
            Price price, Price price2, int lots, boolean inactive, int openClose, Date gtd, String reference) {
        this.buySell = buySell;
        this.tradable = tradable;
        this.traderAccount = traderAccount;
        this.orderType = orderType;
        this.price = price;
        this.price2 = price2;
        this.lots = lots;
        this.inactive = inactive;
        this.openClose = openClose;
        this.gtd = gtd;
        this.reference = reference;
    }

    public BuySell getBuySell() {
        return buySell;
    }

    public Tradable getTradable() {
        return tradable;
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

    public int getLots() {
        return lots;
    }

    /** True for an order that is held (inactive) rather than sent to the market. */
    public boolean isInactive() {
        return inactive;
    }

    public int getOpenClose() {
        return openClose;
    }

    public Date getGtd() {
        return gtd;
    }

    public String getReference() {
        return reference;
    }

    public String getBigReference() {
        return bigReference;
    }

    public void setBigReference(String bigReference) {
        this.bigReference = bigReference;
    }

    /** The other order of a one-cancels-other pair. */
    public OrderSpecification getOcoOppOrderSpecification() {
        return ocoOppOrderSpecification;
    }

    public void setOcoOppOrderSpecification(OrderSpecification spec) {
        this.ocoOppOrderSpecification = spec;
    }
}
