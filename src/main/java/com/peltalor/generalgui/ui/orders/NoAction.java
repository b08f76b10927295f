/*
 * A TradeAction that does nothing. Each populate form ignores its arguments, isActive always
 * returns true, and it never reports that it can replace another action type.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.swingext.desktop.Desktop;

public class NoAction implements TradeAction {

	/**
	 * The body is empty, so this call never throws even though it declares OrderException.
	 */
	public void activate(Desktop desktop) throws OrderException {
	}

	public void deactivate() {
	}

	/** Does nothing */
	public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price price, Price price2) {
	}

    /** Returns false */
    public boolean canReplaceTradeActionType(TradeActionCreator type) {
        return false;
    }
    
    /** This is always active */    
    public boolean isActive() {
        return true;
    }

	/** Does nothing */
	public void populate(OrderHandler orderHandler, OrderSpecification orderSpecification) {
	}

	/** Does nothing */
	public void populate(OrderHandler orderHandler, TradeInitiator initiator, Price comparePrice) {
	}
}
