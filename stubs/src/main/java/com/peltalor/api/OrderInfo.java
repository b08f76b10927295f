/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the details of an order at one moment (one entry of its history). States: 1 queued, 2 sent,
   3 working, 4 rejected, 5 cancelled, 7 part filled, 8 filled, 9 cancel pending, 10 amend pending. */
package com.peltalor.api;

import java.math.BigDecimal;
import java.util.Date;

public class OrderInfo {

    public static final int QUEUED = 1;
    public static final int SENT = 2;
    public static final int WORKING = 3;
    public static final int REJECTED = 4;
    public static final int CANCELLED = 5;
    public static final int PART_FILLED = 7;
    public static final int FILLED = 8;
    public static final int CANCEL_PENDING = 9;
    public static final int AMEND_PENDING = 10;

    private final String patsId;
    private final String reference;
    private final TraderAccount traderAccount;
    private final OrderType orderType;
    private final Price price;
    private final int lots;
    private final int filledLots;
    private final int orderState;
    private final String reason;
    private final String user;
    private final long sequence;
    private final Double averagePrice;
    private final Date time;

    /** @param patsId the host's order id, null until the host answered
     *  @param reason the host's text of this state, or null
     *  @param averagePrice the average fill price, null without fills */
    public OrderInfo(String patsId, String reference, TraderAccount traderAccount, OrderType orderType, Price price,
            int lots, int filledLots, int orderState, String reason, String user, long sequence, Double averagePrice,
            Date time) {
        this.patsId = patsId;
        this.reference = reference;
        this.traderAccount = traderAccount;
        this.orderType = orderType;
        this.price = price;
        this.lots = lots;
        this.filledLots = filledLots;
        this.orderState = orderState;
        this.reason = reason;
        this.user = user;
        this.sequence = sequence;
        this.averagePrice = averagePrice;
        this.time = time;
    }

    protected OrderInfo(OrderInfo o) {
        this(o.patsId, o.reference, o.traderAccount, o.orderType, o.price, o.lots, o.filledLots, o.orderState, o.reason,
                o.user, o.sequence, o.averagePrice, o.time);
    }

    /** Reads the state texts again, after a change of locale. */
    public static void reloadBundle() {
        ApiResources.reload();
    }

    /** The host's order id ("" until the host answered). */
    public String getPATSId() {
        return patsId == null ? "" : patsId;
    }

    /** The short id shown to the user: the host's id, or the client reference until then. */
    public String getShortId() {
        return patsId != null ? patsId : reference;
    }

    public String getExchangeOrderId() {
        return getPATSId();
    }

    public String getReference() {
        return reference;
    }

    public String getBigReference() {
        return null;
    }

    public TraderAccount getTraderAccount() {
        return traderAccount;
    }

    public String getAccountRefOne() {
        return "";
    }

    public String getAccountRefTwo() {
        return "";
    }

    public String getOrderRoute() {
        return traderAccount == null ? null : traderAccount.getSelectedBrokerOrderRoute();
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public Price getPrice() {
        return price;
    }

    public Price getPrice2() {
        return null;
    }

    public int getLots() {
        return lots;
    }

    public int getFilledLots() {
        return filledLots;
    }

    /** The lots still working at the host. */
    public int getWorkingLots() {
        return isCompleted() ? 0 : lots - filledLots;
    }

    public int getOrderState() {
        return orderState;
    }

    public String getShortDescription() {
        return ApiResources.getString("OrderState." + orderState);
    }

    /** The state with the host's text, if any. */
    public String getStateDescription() {
        String text = getShortDescription();
        return reason == null || reason.length() == 0 ? text : text + ": " + reason;
    }

    public String getBackendDescription() {
        return reason == null ? "" : reason;
    }

    /** The host's text of this state (e.g. why it rejected the order). */
    public String getReason() {
        return reason;
    }

    public Date getTime() {
        return time;
    }

    public String getUser() {
        return user;
    }

    /** The number of this entry in the session (increasing). */
    public long getSequence() {
        return sequence;
    }

    public Date getGTD() {
        return null;
    }

    /** The date the order expires: its good-till date, else the expiry of its tradable. */
    public Date getOrderExpiryDate(Tradable tradable) {
        if (getGTD() != null) {
            return getGTD();
        }
        return tradable == null ? null : tradable.getExpiryDate();
    }

    public int getOpenClose() {
        return 0;
    }

    /** The open/close flag, or the speculative/hedge flag when that is required (none here). */
    public int getOpenClose(boolean specHedgeRequired) {
        return getOpenClose();
    }

    public boolean isLocalInactive() {
        return false;
    }

    public int getSyomsPriority() {
        return 0;
    }

    public Date getSyomsTriggerTime() {
        return null;
    }

    public ExtraOrderField getExtraOrderFieldByFieldNumber(int fieldNumber) {
        return null;
    }

    /** True when the order can no longer change: filled, cancelled or rejected. */
    public boolean isCompleted() {
        return orderState == FILLED || orderState == CANCELLED || orderState == REJECTED;
    }

    public boolean canCancel() {
        return orderState == QUEUED || orderState == WORKING || orderState == PART_FILLED;
    }

    public boolean canAmend() {
        return canCancel();
    }

    /** The average fill price, exactly (precise) or rounded to the decimals of the order's price; null without fills. */
    public Double getAveragePrice(boolean precise) {
        if (averagePrice == null || precise || price == null) {
            return averagePrice;
        }
        int decimals = price.getPriceFormat().getDecimals() + 1;
        return Double.valueOf(new BigDecimal(averagePrice.doubleValue()).setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue());
    }
}
