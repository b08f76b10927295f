/* Stand-in for the maker's com.peltalor.api client library (absent from this source): creates strategies from legs at the host. */
package com.peltalor.api;

public interface StrategyCreator {

    Strategy createStrategy(int strategyType, int subType, Tradable[] legs) throws StrategyException;
}
