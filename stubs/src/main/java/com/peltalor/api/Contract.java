/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a future: the contract of one delivery month of a commodity. */
package com.peltalor.api;

public interface Contract extends Tradable {

    /** The delivery month this contract belongs to. */
    DeliveryMonth getDeliveryMonth();
}
