/* Stand-in for the maker's com.peltalor.api client library (absent from this source): creates a price feed; its name is shown in the login screen's price feed list. */
package com.peltalor.api;

public abstract class PriceFeedFactory {

    /** A new price feed, or null for none. */
    public abstract PriceFeed getPriceFeed();

    /** The name of the preferences node of the feed's servers. */
    public String getSettingNodeName() {
        return getClass().getSimpleName();
    }
}
