package com.peltalor.generalgui.ui.tabbing;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;

/**
 * TradingTabComponentHolder is a special kind of TabComponentHolder
 * which can be used to place trades and handle orders.
 *
 */
public interface TradingTabComponentHolder extends TabComponentHolder {
	/**
	 * @param action provides the information necessary to place a trade
	 * based on this tab.
	 * @return true if this tab can be used to place the trade.
	 */
	public boolean setTradeAction(TradeAction action);
	
	/**
	 * 
	 * @param handler is the entity that handles order requests from this tab
	 */
	public void setOrderHandler(OrderHandler handler);
	
	/**
	 * 
	 * @return null if no order handler has been set.
	 */
	public OrderHandler getOrderHandler();
	
	/**
	 * If the specified tradable is shown on this screen, return true.
	 * 
	 * @param tradable
	 * @return true if the tradable is shown on this screen.
	 */
	public boolean isTradableShownOnScreen(Tradable tradable);
}
