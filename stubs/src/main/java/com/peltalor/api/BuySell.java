/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the side of an order, fill or RFQ. Display texts come from api_resources. */
package com.peltalor.api;

public final class BuySell {

    public static final BuySell BUY = new BuySell(0, "BUY", "Buy", "buyShort");
    public static final BuySell SELL = new BuySell(1, "SELL", "Sell", "sellShort");
    public static final BuySell TWO_SIDED = new BuySell(2, "TWO_SIDED", "TwoSided", "twoSidedShort");

    private final int id;
    private final String code;
    private final String nameKey;
    private final String shortKey;

    private BuySell(int id, String code, String nameKey, String shortKey) {
        this.id = id;
        this.code = code;
        this.nameKey = nameKey;
        this.shortKey = shortKey;
    }

    /** The sides a user picks for an order. */
    public static BuySell[] getValues() {
        return new BuySell[] { BUY, SELL };
    }

    /** The side of the host's code (BUY or SELL), or null. */
    public static BuySell fromCode(String code) {
        if (BUY.code.equals(code)) {
            return BUY;
        }
        if (SELL.code.equals(code)) {
            return SELL;
        }
        return null;
    }

    public int getId() {
        return id;
    }

    /** The host's code of the side. */
    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return ApiResources.getString(nameKey);
    }

    public String getShortLetter() {
        return ApiResources.getString(shortKey);
    }

    public String toString() {
        return getDisplayName();
    }
}
