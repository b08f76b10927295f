package com.peltalor.generalgui.util;

import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import org.apache.log4j.Logger;

public class ShowManagedWindow
{
	private static final Logger logger = Logger.getLogger(ShowManagedWindow.class);
	
	private static final ShowManagedWindow instance = new ShowManagedWindow();
	
	private ShowManagedWindow()
	{
		
	}
	
	public static ShowManagedWindow getInstance()
	{
		return instance;
	}
	
	/**
	 * show the managed window on the currently active desktop - if we don't have an active desktop we
	 * create one for the window
	 * @param mw the window to show
	 */
	public void showManagedWindow(ManagedWindow mw)
	{
        if (mw == null) return;
        
		DesktopController desktopController = DesktopController.getInstance();
        Desktop activeDesk = desktopController.getActiveDesktop();
    
        if(activeDesk==null)
        {
        	activeDesk = desktopController.createDesktop();
        	desktopController.setActiveDesktop(activeDesk);
        }
        
        
        if (mw instanceof TradeAction)
        {
            try
            {
            	// activate the window before it is added to the desktop
                ((TradeAction)mw).activate(activeDesk);
            }
            catch (Exception ex)
            {
                logger.error("ToolButton: Unexpected error when activating tool window " + ex);
            }
        }
        
        // make sure the desktop is active
        activeDesk.setActive(true);
		activeDesk.addWindow(mw);
	}
	
}
