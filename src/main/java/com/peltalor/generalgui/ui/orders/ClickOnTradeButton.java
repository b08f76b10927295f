package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;

/**
 * Trade initiator for clicks on a trade button.
 */
public class ClickOnTradeButton
        extends TradeInitiator {
    
    public static final TradeInitiator INSTANCE = new ClickOnTradeButton();
    
    /** Singleton - hidden constructor */
    private ClickOnTradeButton() {
        super("CLICK_ON_TRADE_BUTTON_INITIATOR");
    }
    
    /** Determines checkbox state */
    public boolean canChangeOrderType() {
        return true;
    }
    
    /** Determines checkbox state */
    public boolean canChangeLotsType() {
        return true;
    }
    
    /** Determines checkbox state */
    public boolean canChangeBuySell() {
        return true;
    }
    
    /**
     * Determines if trade buttons have a linked price
     */
    public TradeInitiator getBuySellLinked() {
        return null;
    }
    
    /** Determines checkbox state */
    public boolean canChangeTradeAction() {
        return true;
    }
    
    /** Determines checkbox state */
    public boolean canChangePriceType() {
        return true;
    }

    /** Determines selected values */
    public void setDefaults() {
	    setDefaults(TradeActionCreator.TICKET_TRADE, BuySell.BUY, LotsType.LOTS_ENTERED, 0, 2);
    }
}
