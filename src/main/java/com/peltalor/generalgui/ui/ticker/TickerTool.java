/*
 * Abstract toolbar tool that is enabled only when the current session reports support for feature
 * code 30, and that launches with a commodity but not with a tradable. The settings list is built
 * on first request and kept in a static field, so every instance returns the same list, whose
 * color screen holds the instance that asked first.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.api.Session;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.desktop.DesktopController;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

public abstract class TickerTool extends AbstractTradingTool {	
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005"; 

	/**
	 * Returned as is by getTradeInitiators; stays null until a subclass or package class assigns
	 * it.
	 */
	TradeInitiator[] tradeInitiators;
	
	private static List<SettingsScreen> settingScreens;
	
	public TickerTool(boolean inToolbar) {
		super(true, inToolbar, false);
		// Set after the superclass constructor runs, so this value replaces any the constructor
		// assigned.
		canLaunchWithCommodity = true;
	}

	public void setSession(Session session) {
	}

	@Override
	public boolean isEnabled() {
    	// Reads the session from the global SessionContext on each call, so the result follows
    	// whichever session is current.
    	return SessionContext.getSessionContext().getSession().isFeatureSupported(30);
	}


	@Override
	public boolean needsTradable() {
		return false;
	}

	@Override
	public JMenu getSettingsMenu() {
		return null;
	}

	@Override
	public AbstractButton getToolBarButton(
			DesktopController desktopController) {
		return new TradingToolButton(this, bundle, desktopController);
	}

	@Override
	public TradeInitiator[] getTradeInitiators() {
		return tradeInitiators;
	}

	@Override
	public List<SettingsScreen> getSettingsScreens() {
		// The first call builds the list; later calls from any instance return that same list.
		if (settingScreens == null) {
            settingScreens = new ArrayList<SettingsScreen>();
			settingScreens.add(new ColorSettingsScreen(this));
        }

        return settingScreens;
	}

	@Override
	public void saveState(Preferences node) throws BackingStoreException {
		super.saveState(node);
	}
	
	@Override
	public void loadState(Preferences node) throws BackingStoreException {
		super.loadState(node);
	}

	@Override
	public boolean canLaunchWithCommodity() {
		return true;
	}
	
	@Override
	public boolean canLaunchWithTradable() {
		return false;
	}
}
