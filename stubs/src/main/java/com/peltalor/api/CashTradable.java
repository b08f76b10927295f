/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a cash tradable. */
package com.peltalor.api;

public interface CashTradable extends Tradable {
}
