package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.japi.JTradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.FloatableTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/**
 * Toolbar item for the last traded window
 *
 */
public class LastTradedTool extends AbstractTradingTool implements FloatableTool {
	
	public static final String NAME = "LastTraded";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * Always supported.
	 * 
	 */
	public LastTradedTool() {
		super(true,false,false);
	}

	
	/**
	 * Create and show a LastPrice Window
	 */
	public ManagedWindow activate() {
		LastPriceWindow mw = LastPriceWindow.getInstance();
		mw.setVisible(true);
		
		return mw;
	}

	
	/**
	 * Required implementation
	 * 
	 * @return The JMenu to use for settings screen for Last Traded.
	 */
	public JMenu getSettingsMenu() {
		return null;
	}

	/**
	 * Get SettingsScreen for LastTraded (required implementation).
	 * 
	 * @return Null.
	 */
	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

	/**
	 * Get button to place in the Toolbar.
	 * 
	 * @param cont
	 * 
	 * @return TradingToolButton.
	 */
	public AbstractButton getToolBarButton(DesktopController cont) {
		TradingToolButton button = new TradingToolButton(this, RESOURCE_BUNDLE, DesktopController.getInstance());
		return button;
	}

	/**
	 * Returns the name of this tool.
	 * 
	 * @return String tool name.
	 */
	public String getToolName() {
		return NAME;
	}

	/**
	 * Get tootip keyed in the RESOURCE_BUNDLE.
	 */
	public String getTooltip() {
		return RESOURCE_BUNDLE.getString("LastTradedTabTip");
	}

	/**
	 * Always enabled.
	 * 
	 * @return True.
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Tool's supported or not. 
	 * Returns true unless this is a JTrader session.
	 */
	public boolean isToolSupported() {
		return !SessionContext.getSessionContext().isJTrader();
	}

	/**
	 * Required implementation. 
	 * Does nothing.
	 */
	public void setSession(Session session) {
		// do nothing here
	}

	/**
	 * Required implementation. Null return type.
	 */
	public ManagedWindow activate(ArrayList tradables) {
		return null;
	}
	
	/**
	 * Shows the window with a given tradable.
	 */
	public ManagedWindow activate(Tradable t) {
		ManagedWindow mw = null;
		if (t instanceof  JTradable && ((JTradable)t).pricesEnabled()) {
				LastPriceWindow lastPriceWindow = LastPriceWindow.getInstance();
				lastPriceWindow.setVisible(true);
				lastPriceWindow.setTradable(t);
				mw = lastPriceWindow;
		} else {
			DialogPane.showMessageDialog(null, RESOURCE_BUNDLE.getString("MarketDataUnavailable"));
		}
		
		return mw;
	}

	public GUIColor[] getColors() {
		return null;
	}

	public TradeInitiator[] getTradeInitiators() {
		return null;
	}

	/**
	 * No tradable is needed to activate this tool.
	 */
	public boolean needsTradable() {
		return false;
	}

	/**
	 * Activate with a TradingContext
	 * 
	 *  @param cxt A TradingContext
	 *  
	 *  @return ManagedWindow
	 */
	public ManagedWindow activate(TradingContext cxt) {
		Tradable tradable = cxt.getTradable();
		ManagedWindow mw = null;
		if (tradable != null){
			mw = activate(tradable);
		}
		return mw;
	}

	public ManagedWindow floatTool(OrderHandler orderHandler, ManagedWindow parent) {
		orderHandler.addRef();
		
		LastPriceWindow mw = LastPriceWindow.getInstance();
		mw.setOrderHandler(orderHandler);
		mw.setVisible(true);
		mw.setFloatingParent(parent);
		
		final Desktop activeDesk = DesktopController.getInstance().getActiveDesktop();
		if (mw.getDesktop() != null && !mw.getDesktop().equals(activeDesk)) {
			DesktopController.getInstance().moveWindow(mw, activeDesk);
		} else {
			activeDesk.addWindow(mw);
		}
		
		return mw;
	}
}
