package com.peltalor.generalgui.ui.orders;

/**
 * Implementation of TradeAction that allows order to be issued after user confirmation.
 * The main code is in DirectTradeAction class.
 */
class ConfirmTradeAction extends DirectTradeAction {    
    
    /**
     * Override warning flag.
     */
    boolean confirm() {
        return true;
    }
}
