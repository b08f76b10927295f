/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the factory of
   the PDD price feed, named by the system bundle (priceFeedFactory.0) and listed in the login screen. */
package com.peltalor.api.pdd;

import com.peltalor.api.ApiResources;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceFeedFactory;
import com.peltalor.api.japi.JPriceFeed;

public class PDDFactory extends PriceFeedFactory {

    /** Reads the texts again, after a change of locale. */
    public static void reloadBundle() {
        ApiResources.reload();
    }

    public PriceFeed getPriceFeed() {
        return new JPriceFeed();
    }

    /** The feed's settings node is named after it (PriceFeedName). */
    public String getSettingNodeName() {
        return ApiResources.getString("PriceFeedName");
    }

    public String toString() {
        return ApiResources.getString("PriceFeedName");
    }
}
