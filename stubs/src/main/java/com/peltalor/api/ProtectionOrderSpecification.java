/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an order with profit targets and a (trailing) stop that protect the position it opens. */
package com.peltalor.api;

import java.util.Date;

public class ProtectionOrderSpecification extends OrderSpecification {

    /** The kind of the protecting stop. */
    public enum StopType {
        STOP, TRAILING_STOP
    }

    private final int[][] profitTargets;
    private final int lossLimitSteps;
    private final StopType stopType;
    private final int frequency;
    private final int tickType;

    /** profitTargets: up to three {ticks, lots} pairs, null entries for unused targets. */
    public ProtectionOrderSpecification(BuySell buySell, Tradable tradable, TraderAccount traderAccount, OrderType orderType,
            Price price, Price price2, int lots, boolean inactive, int openClose, Date gtd, String reference,
            int[][] profitTargets, int lossLimitSteps, StopType stopType, int frequency, int tickType) {
        super(buySell, tradable, traderAccount, orderType, price, price2, lots, inactive, openClose, gtd, reference);
        this.profitTargets = profitTargets == null ? new int[0][] : profitTargets;
        this.lossLimitSteps = lossLimitSteps;
        this.stopType = stopType;
        this.frequency = frequency;
        this.tickType = tickType;
    }

    private int[] target(int i) {
        return i < profitTargets.length ? profitTargets[i] : null;
    }

    public int[] getProfitTarget1() {
        return target(0);
    }

    public int[] getProfitTarget2() {
        return target(1);
    }

    public int[] getProfitTarget3() {
        return target(2);
    }

    public int getLossLimitSteps() {
        return lossLimitSteps;
    }

    public StopType getStopType() {
        return stopType;
    }

    /** How many ticks the market moves before a trailing stop follows. */
    public int getFrequency() {
        return frequency;
    }

    /** 0 levels in ticks, 1 levels as prices (OrderHandler.ProtectOrderTickType). */
    public int getTickType() {
        return tickType;
    }
}
