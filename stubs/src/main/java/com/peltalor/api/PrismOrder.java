/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an order of a Prism strategy. */
package com.peltalor.api;

public interface PrismOrder extends Order {

    PrismStrategy getTradable();

    PrismOrderInfo getOrderInfo();
}
