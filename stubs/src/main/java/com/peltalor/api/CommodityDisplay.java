/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the texts used to display commodities and tradable types. */
package com.peltalor.api;

public final class CommodityDisplay {

    private CommodityDisplay() {
    }

    /** Reads the texts again, after a change of locale. */
    public static void reloadBundle() {
        ApiResources.reload();
    }
}
