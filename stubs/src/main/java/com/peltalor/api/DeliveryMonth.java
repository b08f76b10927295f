/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a delivery month of a commodity, holding its contract and options. */
package com.peltalor.api;

import javax.swing.ListModel;

public interface DeliveryMonth extends Comparable<DeliveryMonth>, com.peltalor.util.DisplayableObject {

    int getDeliveryYear();

    /** The month, 1 to 12. */
    int getDeliveryMonth();

    String getShortDisplayName();

    ListModel getOptions();

    ListModel getDailyPrompts();
}
