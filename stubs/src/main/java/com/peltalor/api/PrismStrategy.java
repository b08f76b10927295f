/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a Prism strategy: principal legs quoted against shadow legs. */
package com.peltalor.api;

import java.util.List;

public interface PrismStrategy extends Strategy {

    PrismStrategyLeg getLeg(int index);

    List<PrismStrategyLeg> getPrincipalLegs();

    List<PrismStrategyLeg> getShadowLegs();
}
