/*
 * Cancels, as a single trade action, every order at one price on one side. populate stores the
 * handler, initiator and price. activate then asks the handler to cancel orders for the selected
 * tradable and selected account, taking the buy or sell side from the initiator. deactivate and
 * the specification form of populate do nothing.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.swingext.desktop.Desktop;

import org.apache.log4j.Logger;

/**
 * Action which allows a mass cancellation to take place for a single price and single
 * buysell
 */
public class CancelOrdersAction
	implements TradeAction
{

	public static final String COPYRIGHT = "Copyright (c) Sample Trading Systems Ltd 2000-2005";

	private static Logger logger = Logger.getLogger(CancelOrdersAction.class);

	private OrderHandler orderHandler;
	private Price price;	
	private TradeInitiator initiator; 
        
	public CancelOrdersAction() {
	}

	/**
	 * Returns quietly without cancelling when the handler, the price or the selected account is
	 * missing. Otherwise it passes the handler's selected tradable and a null last argument to
	 * cancelOrders.
	 */
	public void activate(Desktop desktop)
	    throws OrderException  {
	    if (orderHandler == null) return;
	    if (price == null) return;
	    if (orderHandler.getSelectedAccount() == null) return;
            
	    orderHandler.cancelOrders(initiator.getBuySell(orderHandler), 
                                  orderHandler.getSelectedTradable(), 
                                  price,
                                  orderHandler.getSelectedAccount(),
                                  null);
	}

	public void deactivate() {
	}

	/**
	 * Stores the handler, initiator and price; the second price is ignored.
	 */
	public void populate(OrderHandler orderHandler,
						 TradeInitiator initiator,
						 Price price,
						 Price comparePrice) {
	    this.orderHandler = orderHandler;
	    this.initiator = initiator;
	    this.price = price;
	}

	/**
         * Does nothing
	 */
	public void populate(OrderHandler orderHandler, OrderSpecification orderSpecification) {
            
	}

	/**
	 * Stores the handler, initiator and price.
	 */
	public void populate(OrderHandler orderHandler,
						 TradeInitiator initiator,						 
						 Price price) {
	    // Delegates with a null compare price; the four-argument form ignores that price anyway.
	    populate(orderHandler, initiator, price, null);
	}

        /**
         * Never reports that it can replace another trade action type.
         */
        public boolean canReplaceTradeActionType(TradeActionCreator tradeActionType) {
            return false;
        }
        
}
