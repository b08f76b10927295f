/*
 * Builds the context menu for exchange entries: filtering passes the menu's items to the
 * filterable as exchanges, and the send-to menu is rebuilt to hold only favourites.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.swingext.desktop.ManagedWindow;

public class ExchangeContextMenu extends AbstractContextMenu
{

	public ExchangeContextMenu()
	{
		super(true, true,false,false,false);
	}
	
	public void filter(Filterable filterable)
	{
		filterable.filterOnExchanges(items);
	}
	
	public void sendToWindows(ManagedWindow window)
	{
		
		
	}
	
	public void updateNewWindows(String name)
	{
	
		
	}
	
	public void launchTradingTool(TradingTool theTradingTool)
	{
		
	}

	public void updateSendToMenu()
	{
		// Clearing first means repeated calls rebuild the menu rather than adding to it.
		clearSendToMenu();
		addSendToFavourites();
	}
	
	
	public void updateNewWindowMenu()
	{
	
	}
	
}
