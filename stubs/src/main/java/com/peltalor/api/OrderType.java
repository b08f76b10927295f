/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an order type of an exchange. The id follows from the host's name of the type: MARKET 1,
   LIMIT 2, STOP 5 (a stop that fills at the market), RFQ 15 (a request for quote); ids from 10000 up are FIX algo types. */
package com.peltalor.api;

public class OrderType implements com.peltalor.util.DisplayableObject {

    public static final int MARKET = 1;
    public static final int LIMIT = 2;
    public static final int STOP = 5;
    public static final int RFQ = 15;

    private final String name;
    private final String exchangeName;
    private final int id;

    public OrderType(String orderType, String exchangeName) {
        this.name = orderType == null ? "" : orderType;
        this.exchangeName = exchangeName;
        this.id = idFor(this.name);
    }

    private static int idFor(String name) {
        if ("MARKET".equalsIgnoreCase(name)) {
            return MARKET;
        }
        if ("LIMIT".equalsIgnoreCase(name)) {
            return LIMIT;
        }
        if ("STOP".equalsIgnoreCase(name)) {
            return STOP;
        }
        if ("RFQ".equalsIgnoreCase(name)) {
            return RFQ;
        }
        return 0;
    }

    /** True for the ids of FIX algo order types. */
    public static boolean isFixAlgo(int orderTypeId) {
        return orderTypeId >= 10000;
    }

    /** The host's name of the type (MARKET, LIMIT, STOP). */
    public String getOrderType() {
        return name;
    }

    /** The same as getOrderType(). */
    public String getName() {
        return name;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public int getOrderTypeId() {
        return id;
    }

    /** The kind of ticket the type needs: 1 no price, 2 a limit price, 3 a stop price (0: no ticket, an RFQ). */
    public int getTicketTypeId() {
        return id == RFQ ? 0 : (id == MARKET ? 1 : (id == STOP ? 3 : 2));
    }

    public int getNumPricesReqd() {
        return id == MARKET || id == RFQ ? 0 : 1;
    }

    public int getNumDatesReqd() {
        return 0;
    }

    /** The name of the price field of the given index. */
    public String getPriceType(int index) {
        return ApiResources.getString(isStop() ? "PriceTypeStop" : "PriceTypeLimit");
    }

    /** The type to use for the live order of an order of this type. */
    public int getRecommendedSubOrderType() {
        return id;
    }

    public boolean isStop() {
        return id == STOP;
    }

    public boolean isStopMarket() {
        return id == STOP;
    }

    public boolean isAlgo() {
        return false;
    }

    public boolean isFixAlgo() {
        return isFixAlgo(id);
    }

    public boolean isWholeSale() {
        return false;
    }

    public boolean isOCO() {
        return false;
    }

    public boolean isSynthetic() {
        return false;
    }

    public String getShortDisplayName() {
        return name.length() == 0 ? name : ApiResources.getString("OrderType." + name);
    }

    public String getFullDisplayName() {
        return getShortDisplayName();
    }

    public boolean equals(Object o) {
        if (!(o instanceof OrderType)) {
            return false;
        }
        OrderType t = (OrderType) o;
        return t.name.equals(name) && (t.exchangeName == null ? exchangeName == null : t.exchangeName.equals(exchangeName));
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return getFullDisplayName();
    }
}
