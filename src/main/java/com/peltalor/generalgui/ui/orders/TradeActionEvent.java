/*
 * Event reporting that a trade was amended, bought or sold, together with its source, for delivery
 * to TradeActionListener.
 */
package com.peltalor.generalgui.ui.orders;

import java.util.EventObject;

public class TradeActionEvent extends EventObject
{
	private final TradeActionEventType type;
	
	public enum TradeActionEventType
	{
		TRADE_AMENDED,
		TRADE_BOUGHT,
		TRADE_SOLD;
	}
	
	public TradeActionEvent(Object source, TradeActionEventType type)
	{
		super(source);
		this.type = type;
	}
	
	public TradeActionEventType getType()
	{
		return type;
	}
}
