/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a delivery week of a commodity (weekly options). */
package com.peltalor.api;

public interface DeliveryWeek extends DeliveryMonth {

    int getDeliveryWeek();
}
