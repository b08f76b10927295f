/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a request for quote seen on the market. */
package com.peltalor.api;

import java.util.Date;

public interface RFQ {

    /** The kinds of RFQ. */
    enum Type {
        NORMAL, TRADABLE, INDICATIVE
    }

    /** The side asked for. */
    enum Side {
        BID, OFFER, TWOSIDED
    }

    Tradable getTradable();

    Type getType();

    Side getSide();

    /** The price and volume asked for. */
    Price getPrice();

    int getOldVolume();

    Date getTime();
}
