/* Stand-in for the maker's com.peltalor.core library (absent from this source): an order of the maker's
   break-even-price order engine. The client only tells such orders apart from the others. */
package com.peltalor.core.bep;

import com.peltalor.api.Order;

public interface BEPOrder extends Order {
}
