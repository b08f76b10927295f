/*
 * A popup menu that acts on the selected tradables held in the inherited items list. It can push
 * them into open windows that accept tradables, filter a target on them, open a price alert window
 * for the first one, or launch trading tools. The Send To and New Window submenus are rebuilt on
 * request from the active desktop's windows and from the toolbar model's tools. The order handler
 * is shared state: the RFQ item exists only when a handler is given at construction, and a
 * single-tradable launch creates a DefaultOrderHandler if none exists, which is then kept for
 * later launches.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.OrderException;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.DesktopTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolUtil;
import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.PriceAlarmLimitWindow;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Message;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

/**
 * This class is a popup menu that displays context sensitive information for Tradables.
 */
public class TradableContextMenu extends AbstractContextMenu
{
	/// logging utility
	private Logger logger = Logger.getLogger(TradableContextMenu.class);

	/** the default version of this class has no order handler; a default one is
	 * created when a trading tool is launched for a single tradable.
	 */
	public TradableContextMenu() {
		// With no handler, no floating parent and floatable false, neither the floatable menu
		// update nor the RFQ item is set up.
		this(null, null, false);
	}
	
	/**
	 * @param orderHandler
	 * @param floatable true if it might be made a floating order window else false.
	 */
	public TradableContextMenu(OrderHandler orderHandler, ManagedWindow floatingParent, boolean floatable) {
		super(true, true, floatable, true, true);
		this.orderHandler = orderHandler;
		this.floatingParent = floatingParent;
		// The floatable menu is refreshed only when a handler, a parent window and the floatable
		// flag are all present.
		if (orderHandler != null && floatable && floatingParent != null) {
			updateFloatableMenu();
		}
		JMenuItem priceAlertMenuItem = new JMenuItem(getResourceBundle().getString("SelectorPriceAlerts"));
		priceAlertMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launchPriceAlertLimitWindow();
			}
		});
		add(priceAlertMenuItem);
		// Only a handler passed here adds the RFQ item; a handler created later by
		// launchTradingTool does not add it.
		if (orderHandler != null) {
			new RFQAction().addTo(this);
		}
	}
	
	/** filter the given target for purposes of this menu */
	public void filter(Filterable f) {
		f.filterOnTradables(items);
	}

	/**
	 * Send to windows
	 */
	public void sendToWindows(ManagedWindow win) {
		// Windows that cannot take tradables are ignored without any message.
		if (win instanceof ComponentWhichCanHaveItsTradablesUpdated) {
			ArrayList<Tradable> tradables = new ArrayList<Tradable>();
			Iterator tradablesIterator = items.iterator();
			while(tradablesIterator.hasNext()){
				Tradable tradable = (Tradable)tradablesIterator.next();
				tradables.add(tradable);
			}
			((ComponentWhichCanHaveItsTradablesUpdated) win).addTradables((ArrayList)items);
		} 
	}

	/** launch the trading tool for the tradables in this menu
	 * in a mode appropriate to the given tool.
	 */
	public void launchTradingTool(TradingTool tool) {
		// A null or empty selection returns before any order handler is created or any tool is
		// activated.
		if (items == null || items.size() == 0) {
			return;
		}
		
		TradingContext context;
		// One tradable gives a context with the order handler and the tool's floating flag; two or
		// more, say three, give a list context with no handler and no floating flag.
		if (items.size() == 1) {
			if (orderHandler == null) {
				orderHandler = new DefaultOrderHandler();
			}
			context = new TradingContext(orderHandler, (Tradable)items.get(0), tool.isFloating());
		} else {
			context = new TradingContext((ArrayList<Tradable>)items);
		}
		ManagedWindow mw = tool.activate(context);
		// When the tool returns no window, the font update, showing the window and the logging are
		// all skipped.
		if (mw == null)
			return;
		// The cast requires every window a tool returns to be a HelpEnabledWindowPane.
		TradingToolUtil.updateWindowFont((HelpEnabledWindowPane)mw);
		this.showManagedWindow(mw);
		
		// Log to dingo.
		ProMarkDingoLogger.logScreenActivation(context, tool);
	}

	/**
	 * Adds all open ComponentWhichCanHaveItsTradablesUpdated windows to the Send To menu.
	 */
	public void updateSendToMenu() {
		// Clearing first keeps repeated calls from adding the same window twice.
		clearSendToMenu();

		Desktop desktop = DesktopController.getInstance().getActiveDesktop();
		// Without an active desktop, the Send To menu stays empty.
		if (desktop == null) {
			return;
		}
		Iterator iter = desktop.getWindows();
		while (iter.hasNext()) {
			ManagedWindow win = (ManagedWindow)iter.next();
			if (win instanceof ComponentWhichCanHaveItsTradablesUpdated) {
				addSendToWindow(win);
			}
		}
	}


	/**
	 * Add Tradable windows to New Window
	 */
	public void updateNewWindowMenu() {
		clearNewWindowMenu();
		List menuToolsList;
		// The session type chooses which toolbar tool list fills the menu.
		if (SessionContext.getSessionContext().isJTrader())
		{
			menuToolsList = ToolBarModel.getInstance().getJTraderUserMenuTools();
		}
		else
		{
			menuToolsList = ToolBarModel.getInstance().getMenuTools();
		}
		Iterator it = menuToolsList.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			// A TradingTool is added only if it can launch with a tradable, a DesktopTradingTool
			// is always added, and any other entry is skipped.
			if (o instanceof TradingTool)
			{
				TradingTool tradingTool = (TradingTool)o;
				if (tradingTool.canLaunchWithTradable())
					addTradingTool(tradingTool);
			} 
			else if (o instanceof DesktopTradingTool)
			{
				DesktopTradingTool tradingTool = (DesktopTradingTool)o;
				addDesktopTradingTool(tradingTool);
			}
		}
	}


	private void launchPriceAlertLimitWindow(){
		if(items != null && !items.isEmpty()){
			// Only the first tradable is used, even when several are selected.
			Tradable tradable = (Tradable)items.get(0);
			PriceAlarmLimitWindow p = new PriceAlarmLimitWindow();
			p.setTradable(tradable);
			p.setVisible(true);
		}
		
	}
	

	
	class RFQAction extends BasicAction {
		RFQAction() {
			super("RFQ");
		}

		public void actionPerformed(ActionEvent e) {
			// An order failure is shown to the user as a warning near the menu's invoker and is
			// also logged.
			try {
				orderHandler.rfq();
			} catch (OrderException ex) {
				Component invoker = getInvoker();
				MessagePoster.userMessage(ex.getLocalizedMessage(), Message.MessageSeverity.WARN, invoker);
				logger.error("error", ex);
			}
		}
	}
}
