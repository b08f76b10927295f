/* Stand-in for the maker's com.peltalor.api client library (absent from this source): listener for the price changes of all tradables of a commodity. */
package com.peltalor.api;

import java.util.EventListener;

public interface MarketPriceListener extends EventListener {

    void priceChange(PriceEvent evt);
}
