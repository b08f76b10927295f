/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a leg of a strategy. */
package com.peltalor.api;

public interface StrategyLeg {

    Tradable getTradable();

    BuySell getBuySell();

    int getVolumeRatio();

    /** The delta of an option leg in percent, 0 for none. */
    int getDelta();
}
