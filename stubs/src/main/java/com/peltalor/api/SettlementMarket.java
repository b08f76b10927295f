/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a settlement market. */
package com.peltalor.api;

public interface SettlementMarket extends Tradable {
}
