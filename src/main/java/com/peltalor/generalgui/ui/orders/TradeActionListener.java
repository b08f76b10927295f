/*
 * Callback that receives each TradeActionEvent.
 */
package com.peltalor.generalgui.ui.orders;

public interface TradeActionListener
{
	public void tradeActionPerformed(TradeActionEvent event);	
}
