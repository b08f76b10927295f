/* Stand-in for the maker's com.peltalor.api client library (absent from this source): listener for the price changes of a tradable. */
package com.peltalor.api;

import java.util.EventListener;

public interface PriceListener extends EventListener {

    void priceChange(PriceEvent evt);
}
