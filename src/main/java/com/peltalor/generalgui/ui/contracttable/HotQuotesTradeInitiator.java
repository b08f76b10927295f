package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

/**
 * The trade initiators of the hot quotes grid: a left or right click on the bid
 * or offer side of a contract. A left click trades against the price clicked
 * (hit the bid, take the offer), a right click joins it.
 */
public class HotQuotesTradeInitiator extends TradeInitiator {

    /** Left click on the bid: sell at the bid (hit). */
    public static final HotQuotesTradeInitiator BID_LEFT_CLICK =
        new HotQuotesTradeInitiator("HQ_BID_LEFT_CLICK", BuySell.SELL, 0);

    /** Right click on the bid: buy at the bid (join). */
    public static final HotQuotesTradeInitiator BID_RIGHT_CLICK =
        new HotQuotesTradeInitiator("HQ_BID_RIGHT_CLICK", BuySell.BUY, 0);

    /** Left click on the offer: buy at the offer (take). */
    public static final HotQuotesTradeInitiator OFFER_LEFT_CLICK =
        new HotQuotesTradeInitiator("HQ_OFFER_LEFT_CLICK", BuySell.BUY, 1);

    /** Right click on the offer: sell at the offer (join). */
    public static final HotQuotesTradeInitiator OFFER_RIGHT_CLICK =
        new HotQuotesTradeInitiator("HQ_OFFER_RIGHT_CLICK", BuySell.SELL, 1);

    /** The order of the trade initiators the table models expect. */
    public static final TradeInitiator[] ALL = new TradeInitiator[] {
        BID_LEFT_CLICK, BID_RIGHT_CLICK, OFFER_LEFT_CLICK, OFFER_RIGHT_CLICK };

    /** Limit order. */
    private static final int LIMIT_ORDER = 2;

    private HotQuotesTradeInitiator(String label, BuySell buySell, int priceType) {
        super(label);
        // the superclass calls setDefaults() before these arguments are known
        setDefaults(TradeActionCreator.CONFIRM_TRADE, buySell, LotsType.LOTS_ENTERED, priceType, LIMIT_ORDER);
    }

    protected void setDefaults() {
        // set by the constructor
    }

    public boolean canChangeBuySell() {
        return true;
    }

    public boolean canChangeOrderType() {
        return true;
    }

    public boolean canChangePriceType() {
        return true;
    }

    public boolean canChangeLotsType() {
        return true;
    }

    public boolean canChangeTradeAction() {
        return true;
    }

    public TradeInitiator getBuySellLinked() {
        return null;
    }
}
