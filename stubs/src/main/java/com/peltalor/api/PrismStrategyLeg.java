/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a leg of a Prism strategy with its quoting settings. */
package com.peltalor.api;

public interface PrismStrategyLeg extends StrategyLeg {

    String getTradableCode();

    boolean isPrincipal();

    int getOffsetTicks();

    int getHotZoneRecalc();

    int getColdZoneRecalc();

    int getVolumeProtection();
}
