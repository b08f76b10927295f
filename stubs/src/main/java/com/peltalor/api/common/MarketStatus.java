/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the market status of a tradable, by the code the host uses. */
package com.peltalor.api.common;

import com.peltalor.api.ApiResources;

public enum MarketStatus {
    OPEN(0), PRE_OPEN(1), CLOSED(2), SUSPENDED(3), PUBLIC_WORK_UP(4), PRIVATE_WORK_UP(5);

    private final int code;

    private MarketStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The status of the code, or null for an unknown code. */
    public static MarketStatus getMarketStatus(int code) {
        for (MarketStatus s : values()) {
            if (s.code == code) {
                return s;
            }
        }
        return null;
    }

    public String getDescription() {
        return ApiResources.getString("MarketStatus." + name());
    }

    public String toString() {
        return getDescription();
    }
}
