/* Stand-in for the maker's com.peltalor.api client library (absent from this source): listener for the price messages of a tradable. */
package com.peltalor.api;

public interface PriceMessageListener extends java.util.EventListener {
}
