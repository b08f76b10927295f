/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the details of a Prism order, with the per-leg settings the user overrode. */
package com.peltalor.api;

import java.util.HashMap;
import java.util.Map;

public class PrismOrderInfo extends OrderInfo {

    private final Map<String, Integer> offsetTicks;
    private final Map<String, Integer> hotRecalc;
    private final Map<String, Integer> coldRecalc;

    /** The maps are keyed by the tradable code of the leg. */
    public PrismOrderInfo(OrderInfo base, Map<String, Integer> offsetTicks, Map<String, Integer> hotRecalc,
            Map<String, Integer> coldRecalc) {
        super(base);
        this.offsetTicks = offsetTicks == null ? new HashMap<String, Integer>() : offsetTicks;
        this.hotRecalc = hotRecalc == null ? new HashMap<String, Integer>() : hotRecalc;
        this.coldRecalc = coldRecalc == null ? new HashMap<String, Integer>() : coldRecalc;
    }

    private static Integer valueFor(Map<String, Integer> map, Tradable leg, int strategyValue) {
        Integer v = leg == null ? null : map.get(leg.getCode());
        return v != null ? v : Integer.valueOf(strategyValue);
    }

    public Integer getOffsetTicksForLeg(Tradable leg, int strategyValue) {
        return valueFor(offsetTicks, leg, strategyValue);
    }

    public Integer getHotRecalcForLeg(Tradable leg, int strategyValue) {
        return valueFor(hotRecalc, leg, strategyValue);
    }

    public Integer getColdRecalcForLeg(Tradable leg, int strategyValue) {
        return valueFor(coldRecalc, leg, strategyValue);
    }
}
