/*
 * Defines a fixed set of named trade-action kinds, each reading its display label and implementing
 * class from the shared UI resource bundle by name. toString returns the "<name>.name" entry, so
 * an instance prints as its localized label. create() resolves the "<name>.class" entry on first
 * use, caches the loaded class, and returns a new TradeAction on every call.
 */
package com.peltalor.generalgui.ui.orders;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class TradeActionCreator
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Logger logger = Logger.getLogger(TradeActionCreator.class);; 
	
	public static final TradeActionCreator DIRECT_TRADE = new TradeActionCreator("DIRECT_TRADE");
	public static final TradeActionCreator TICKET_TRADE = new TradeActionCreator("TICKET_TRADE");
	public static final TradeActionCreator ONE_SIDE_TICKET_TRADE = new TradeActionCreator("ONE_SIDE_TICKET_TRADE");
	public static final TradeActionCreator CONFIRM_TRADE = new TradeActionCreator("CONFIRM_TRADE");
	public static final TradeActionCreator NO_ACTION = new TradeActionCreator("NO_ACTION");
	public static final TradeActionCreator CANCEL_ORDERS_ACTION = new TradeActionCreator("CANCEL_ORDERS_ACTION");
	

	/**
	 * Every kind in display order; JT_ALL below is the same list without TICKET_TRADE.
	 */
	public static final TradeActionCreator[] ALL = {DIRECT_TRADE, CONFIRM_TRADE, TICKET_TRADE, ONE_SIDE_TICKET_TRADE, CANCEL_ORDERS_ACTION, NO_ACTION};
	
	// actions that are available if the contract has JT protection
	public static final TradeActionCreator[] JT_ALL = {DIRECT_TRADE, CONFIRM_TRADE, ONE_SIDE_TICKET_TRADE, CANCEL_ORDERS_ACTION, NO_ACTION};
	
	private String name;
	
	/**
	 * Stays null until a class lookup succeeds, so a failed lookup is retried on the next
	 * create().
	 */
	private Class tradeActionClass = null;
	
	private TradeActionCreator(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String toString()
	{
		// getString throws MissingResourceException when the key is absent.
		return bundle.getString(name+".name");
	}

	public TradeAction create()
	{
		try {
			if (tradeActionClass == null) {
				String className = bundle.getString(name+".class");;
				tradeActionClass = Class.forName(className); 
			}
			// Instantiates through the public no-argument constructor; a class that is not a
			// TradeAction fails the cast with ClassCastException, which is not caught here.
			return (TradeAction) tradeActionClass.newInstance();			
		} catch (IllegalAccessException e) {
			logger.error("Could not create tradeAction "+name, e);
		} catch (InstantiationException e) {
			logger.error("Could not create tradeAction "+name, e);
		} catch (ClassNotFoundException e) {
			logger.error("Could not create tradeAction "+name, e);
		} 
		// Reached after any of the three reflection failures is logged, so callers must be ready
		// for null.
		return null;
	}
}
