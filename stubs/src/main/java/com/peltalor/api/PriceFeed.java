/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an optional price feed that sends prices besides the host's link. */
package com.peltalor.api;

import java.io.OutputStream;

public interface PriceFeed {

    /** Where the feed writes the lines it receives, or null. */
    void setLogFile(OutputStream log);

    /** The servers to connect to; the first that answers is used. */
    void setupConnection(PriceServerDetails[] servers);

    /** The link state, as the session's states (3 connected). */
    int getLinkState();

    /** The index of the server connected to, -1 when none. */
    int getCurrentAddressIndex();

    String[] getAddresses();
}
