/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a fill of an order of this user, as the host reports it. */
package com.peltalor.api;

import java.util.Date;

public interface Fill extends PositionAdjustment {

    BuySell getBuySell();

    int getLots();

    Tradable getTradable();

    TraderAccount getTraderAccount();

    FillType getFillType();

    String getCounterParty();

    /** The user whose order was filled. */
    String getUserName();

    Date getTimeFilled();
}
