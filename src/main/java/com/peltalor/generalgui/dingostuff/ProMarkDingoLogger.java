/*
 * Static entry points that each write one item to the session's MessageLogger: a screen
 * activation, the application start, an order placement, or an info message. Every method returns
 * without writing when the session has no logger and ignores any IOException from writing. Items
 * are built with a null player.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.api.OrderSpecification;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;

public class ProMarkDingoLogger {

	
	static public void logScreenActivation(TradingContext ctx, TradingTool tool) {
		MessageLogger logger = SessionContext.getSessionContext().getMessageLogger();
		if (logger != null) {
			// No player is passed.
			OpenTradingScreenItem item = new OpenTradingScreenItem(ctx, tool, null);
			try {
				item.log(logger);
			} catch (IOException e) {
				
			}
		}
	}
	
	static public void logStartPromark(){
		MessageLogger logger = SessionContext.getSessionContext().getMessageLogger();
		if (logger == null) return;
		StartProMark s = new StartProMark();
		try {
			s.log(logger);
		} catch (IOException e) {
			//nothing to do really
		}
	}
	
	static public void logPlaceOrder(OrderSpecification orderSpec){
		MessageLogger logger = SessionContext.getSessionContext().getMessageLogger();
		if (logger == null) return;
		try {
			// The item is built and logged in one expression; a write failure is ignored like the
			// others.
			new PlaceOrderLogItem(orderSpec).log(logger);
		} catch (IOException e) {
			//nothing to do really
		}
	}
	
	static public void logInfoMessage(String message){
		MessageLogger logger = SessionContext.getSessionContext().getMessageLogger();
		if (logger == null) return;
		// A null player is passed; the message text becomes the item's logged string.
		InfoMessageLogItem msg = new InfoMessageLogItem(message, null);
		try {
			msg.log(logger);
		} catch (IOException e) {
			//nothing to do really
		}
	}
}
