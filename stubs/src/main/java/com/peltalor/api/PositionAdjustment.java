/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a change of the position of an account in a tradable (a fill). */
package com.peltalor.api;

import java.util.Date;

public interface PositionAdjustment extends Expirable {

    String getId();

    Order getOrder();

    Price getPrice();

    int getBoughtLots();

    int getSoldLots();

    /** When the host received it. */
    Date getTimeHostReceived();

    /** When the client received it. */
    Date getTimestamp();
}
