/*
 * Context popup menu for selector tree items. Constructor flags decide which submenus exist.
 * setItems stores the selection and tree path, then rebuilds each existing submenu and the remove
 * and rename favourites entries. Subclasses fill the send-to and new-window submenus through
 * abstract update methods and the add helpers. Menu items carry tool names as action commands,
 * which shared listeners match against ToolBarModel tools to launch or float a tool. Windows open
 * on the active desktop, which is created when none exists.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.OrderException;
import com.peltalor.eetrader.ui.toolbar.DesktopTradingTool;
import com.peltalor.eetrader.ui.toolbar.FloatableTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolUtil;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.SetTradableNameDialog;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.selector.favourites.ChangeFavouritesNameDialog;
import com.peltalor.generalgui.ui.selector.favourites.FavouritesNode;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.DesktopException;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.ConfigurableDisplayableObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public abstract class AbstractContextMenu extends JPopupMenu {

	Logger logger = Logger.getLogger(AbstractContextMenu.class);


	/**
	 * Every menu label is read from this bundle; a missing key throws MissingResourceException.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Each submenu stays null when its constructor flag is false, and the update paths check for
	 * that.
	 */
	private JMenu filterMenu;
	private JMenu sendToMenu;
	private JMenu newWindowMenu;
	private JMenu floatableMenu;
	
	private JMenuItem removeFavourites;
	private JMenuItem changeNameMenuItem;
	
	protected List items;
	protected TreePath path;
	
	protected OrderHandler orderHandler;
	
	protected ManagedWindow floatingParent;

	private ActionListener newWindowActionListener = new NewMenuActionListener();
	private ActionListener floatingMenuActionListener = new FloatingMenuActionListener();
	
	private boolean changeNameMenuItemEnabled;

	protected AbstractContextMenu(boolean filterMenuEnabled, boolean sendToMenuEnabled, 
								boolean floatableMenuEnabled, boolean newWindowMenuEnabled, boolean changeNameMenuItemEnabled) {
		buildGUI(filterMenuEnabled, sendToMenuEnabled, floatableMenuEnabled, newWindowMenuEnabled, changeNameMenuItemEnabled);
		this.changeNameMenuItemEnabled = changeNameMenuItemEnabled;
	}


	public ResourceBundle getResourceBundle() {
		return bundle;
	}


	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * Fields are set first because every update method below reads items or path.
	 */
	public void setItems(TreePath path, List items) {
		this.items = items;
		this.path= path;

		if (filterMenu != null)
			updateFilterableWindows();
		if (sendToMenu != null)
			updateSendToMenu();
		if (newWindowMenu != null)
			updateNewWindowMenu();
		updateRemoveFavouritesMenu();
		updateRenameFavouritesMenu();
	}

	/**
	 * With no path, the remove entry is hidden and the rename entry depends only on the
	 * constructor flag.
	 */
	public void setItems(List items) {
		setItems(null, items);
	}
	
	public void setOrderHandler(OrderHandler orderHandler) {
		this.orderHandler = orderHandler;
	}

	/**
	 * The floatable menu is rebuilt only once both an order handler and a parent are known, so
	 * call setOrderHandler before this.
	 */
	public void setFloatingParent(ManagedWindow floatingParent) {
		this.floatingParent = floatingParent;
		if (orderHandler != null && floatingParent != null) {
			updateFloatableMenu();
		}
	}
	
	public abstract void filter(Filterable filterable);	
	public abstract void sendToWindows(ManagedWindow mw);
	public abstract void launchTradingTool(TradingTool tool);
	public abstract void updateSendToMenu();
	public abstract void updateNewWindowMenu();

	protected void updateFloatableMenu() {
		if (orderHandler == null)
			return;
		
		// A menu created here when the constructor flag was off is filled but not added to the
		// popup by this method.
		if (floatableMenu != null) {
			floatableMenu.removeAll();
		} else {
			floatableMenu = new JMenu(bundle.getString("SelectorFloatableMenu"));
		}
			
	    Iterator iterator = ToolBarModel.getInstance().getFloatableTools().iterator();
	    while (iterator.hasNext()) {
	    	Object o = iterator.next();
	    	// Only floatable tools that are TradingTools get an entry; other kinds are skipped.
	    	if (o instanceof TradingTool) {
	    		TradingTool tradingTool = (TradingTool)o;
	    		addFloatingTradingTool(tradingTool);
	    	}
	    }	
		
	}

	private void updateFilterableWindows() {
		// Cleared first so entries for closed windows do not remain, even when no desktop is
		// active.
		filterMenu.removeAll();
		Desktop desktop = DesktopController.getInstance().getActiveDesktop();
		if (desktop == null)
			return;

		Iterator iterator = desktop.getWindows();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			// Windows must be both Filterable and ManagedWindow, because the action casts to both.
			if (obj instanceof Filterable && obj instanceof ManagedWindow) {
				filterMenu.add(new WindowFilterAction((ManagedWindow) obj));
			}
		}
	}
	
	private final class WindowFilterAction extends BasicAction {
		private ManagedWindow window;

		public WindowFilterAction(ManagedWindow window) {
			super(window.getWindowName());
			this.window = window;
		}

		public void actionPerformed(ActionEvent e) {
			filter((Filterable)window);
		}
	}

	private void buildGUI(boolean filterMenuEnabled, boolean sendToMenuEnabled, 
							boolean floatableMenuEnabled, boolean newWindowMenuEnabled, boolean changeNameMenuItemEnabled) {

		// Submenus are added in a fixed order: new window, send to, floatable, filter.
		if (newWindowMenuEnabled) {
			newWindowMenu = new JMenu(bundle.getString("SelectorNewWindow"));
			add(newWindowMenu);
		}
		
		if (sendToMenuEnabled) {
			sendToMenu = new JMenu(bundle.getString("SelectorSendTo"));
			add(sendToMenu);
		}
		
		if (floatableMenuEnabled) {
			floatableMenu = new JMenu(bundle.getString("SelectorFloatableMenu"));
			add(floatableMenu);
		}
		
		// The filter submenu is left out in JTrader sessions even when requested.
		if (filterMenuEnabled && ! SessionContext.getSessionContext().isJTrader()) {
			filterMenu = new JMenu(bundle.getString("SelectorFilter"));
			add(filterMenu);
		}
		
		// The rename and remove items are created but not added here; the update methods add them
		// per selection.
		changeNameMenuItem = new JMenuItem(bundle.getString("SelectorSetName"));
		changeNameMenuItem.addActionListener(new ChangeNameActionListener());

		String remove = bundle.getString("SelectorRemoveFavourites");
		removeFavourites = new JMenuItem(remove);
		// The action removes the selected tree node from the user favourites and does nothing when
		// no path is set.
		removeFavourites.setAction(new BasicAction(remove) {
			public void actionPerformed(ActionEvent arg0) {
				if (path != null)
					SessionContext.getSessionContext().getUserFavourites().removeFromFavourites((PatsTreeNode)path.getLastPathComponent());
			}
		});
		
	}
	
	private class PurgeActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			SessionContext.getSessionContext().getSession().removeExpiredObjects();
			((JMenuItem)e.getSource()).setEnabled(false);
		};
	}

	private class NewMenuActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The action command is the tool name set by addTradingTool or addDesktopTradingTool;
			// the first matching menu tool is launched.
			String c = e.getActionCommand();
			Iterator iterator = ToolBarModel.getInstance().getMenuTools()
				.iterator();
			while (iterator.hasNext()) {
				Object o = iterator.next();
				if (o instanceof TradingTool) {
					TradingTool tool = (TradingTool) o;
					if (tool.getToolName().equals(c)) {
						launchTradingTool(tool);
						return;
					}
				} else if (o instanceof DesktopTradingTool) {
					DesktopTradingTool tool = (DesktopTradingTool) o;
					if (tool.getToolName().equals(c)) {
						AbstractContextMenu.this.launchDesktopTradingTool(tool);
						return;
					}
				}
			}
		}
	}

	private class FloatingMenuActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String c = e.getActionCommand();
			
		    Iterator iterator = ToolBarModel.getInstance().getFloatableTools().iterator();
		    while (iterator.hasNext()) {
		    	Object o = iterator.next();
		    	// Floating needs a tool that is both FloatableTool and TradingTool; it is matched
		    	// by name and floated with the current order handler and parent.
		    	if (o instanceof FloatableTool && o instanceof TradingTool) {
		    		FloatableTool f = (FloatableTool)o;
		    		TradingTool t = (TradingTool)o;
		    		
		    		if (t.getToolName().equals(c)) {
		    			ManagedWindow mw = f.floatTool(orderHandler, AbstractContextMenu.this.floatingParent);
		    			// The returned window must be a HelpEnabledWindowPane for the font update,
		    			// otherwise the cast throws.
		    			TradingToolUtil.updateWindowFont((HelpEnabledWindowPane)mw);
		    			return;
		    		}
		    	}
		    }
		    // Reached only when no floatable tool has the clicked name.
		    logger.info("Unknown action command: "+c);
		}
	}

	/**
	 * Requires the new-window submenu, so it works only when that constructor flag was set.
	 */
	protected void addTradingTool(TradingTool tool) {
		JMenuItem mi = new JMenuItem(tool.getLocalizedName());
		mi.setActionCommand(tool.getToolName());
		mi.addActionListener(newWindowActionListener);
		newWindowMenu.add(mi);
	}
	
	protected void addFloatingTradingTool(TradingTool tool) {
		JMenuItem mi = new JMenuItem(tool.getLocalizedName());
		mi.setActionCommand(tool.getToolName());
		mi.addActionListener(floatingMenuActionListener);
		floatableMenu.add(mi);
	}

	protected void addDesktopTradingTool(DesktopTradingTool tool) {
		JMenuItem mi = new JMenuItem(tool.getLocalizedName());
		mi.setActionCommand(tool.getToolName());
		mi.addActionListener(newWindowActionListener);
		newWindowMenu.add(mi);
	}

	/**
	 * Requires the send-to submenu, built only when that constructor flag was set.
	 */
	protected void addSendToWindow(ManagedWindow mw) {
		JMenuItem mi = new JMenuItem(mw.getWindowName());
		mi.setAction(new SendToMenuAction(mw));
		sendToMenu.add(mi);
	}

	protected void addSendToFavourites() {
		String favourites = bundle.getString("SelectorFavourites");
		JMenuItem mi = new JMenuItem(favourites);
		boolean isEnabled = true;
		// The path is re-checked at click time because setItems may since have cleared it.
		mi.setAction(new BasicAction(favourites) {
			public void actionPerformed(ActionEvent arg0) {
				if (path != null) {
					SessionContext.getSessionContext().getUserFavourites().addToFavourites((PatsTreeNode)path.getLastPathComponent(), null);
				}
			}
		});
		sendToMenu.add(mi);

		// Disabled when the node is already a favourites node or is already in the favourites.
		if (SelectorUtil.isFavouritesNode((PatsTreeNode)path.getLastPathComponent())) {
			isEnabled = false;
		}
		else if (SessionContext.getSessionContext().getUserFavourites().isInFavourites((PatsTreeNode)path.getLastPathComponent()))
			isEnabled = false;

		mi.setEnabled(isEnabled);
	}

	protected void updateRemoveFavouritesMenu() {
		// Removed first so repeated setItems calls never add it twice; it is then appended after
		// the submenus.
		remove(removeFavourites);
		if (path != null && path.getLastPathComponent() instanceof FavouritesNode)
			add(removeFavourites);
	}

	protected void updateRenameFavouritesMenu() {
		remove(changeNameMenuItem);
		if (path != null) {
			PatsTreeNode c = (PatsTreeNode)path.getLastPathComponent();
			// Favourites nodes can always be renamed; other nodes only when the constructor flag
			// allows it.
			if (c instanceof FavouritesNode || changeNameMenuItemEnabled)
				add(changeNameMenuItem);
		}
		else if (changeNameMenuItemEnabled) {
			add(changeNameMenuItem);
		}
	}

	protected void clearSendToMenu() {
		sendToMenu.removeAll();
	}

	protected void clearNewWindowMenu() {
		newWindowMenu.removeAll();
	}

	private class SendToMenuAction extends BasicAction {
		private ManagedWindow mw;
		public SendToMenuAction(ManagedWindow mw) {
			super(mw.getWindowName());
			this.mw = mw;
		}
		public void actionPerformed(ActionEvent e) {
			sendToWindows(mw);
		}
	}

	private class ChangeNameActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Favourites nodes open the favourites rename dialog; otherwise the first selected
			// item is renamed as a tradable.
			if (AbstractContextMenu.this.path != null && path.getLastPathComponent() instanceof FavouritesNode) {
				ChangeFavouritesNameDialog dlg = new ChangeFavouritesNameDialog((FavouritesNode)path.getLastPathComponent());
				dlg.setVisible(true);
			}
			else {
				// An empty selection opens no dialog.
				if (AbstractContextMenu.this.items.size() == 0) {
					return;
				}
				ConfigurableDisplayableObject item = (ConfigurableDisplayableObject) AbstractContextMenu.this.items.get(0);
				SetTradableNameDialog dlg = new SetTradableNameDialog(item);
				dlg.setVisible(true);
			}
		}
	}

	private void launchDesktopTradingTool(DesktopTradingTool tool) {
		// The items list is cast to ArrayList, and the tool builds window parameters from it; null
		// parameters stop the launch.
		Object[] params = tool.getParams((ArrayList) items);
		
		DesktopController desktopController = DesktopController.getInstance();
		
		if (params != null) {
			Desktop activeDesk = desktopController.getActiveDesktop();
			if (activeDesk == null) {
				activeDesk = desktopController.createDesktop();
				desktopController.setActiveDesktop(activeDesk);
			}
			activeDesk.setActive(true); // Ensure the desktop is in a state to be active.
			
			ManagedWindow window = null;
			try {
				// params[0] is passed as the Class array and params[1] as the argument array; on
				// DesktopException the window stays null.
				window = activeDesk.addDefinedWindow(tool.getDefinedWindowName(), (Class[]) params[0], (Object[]) params[1]);
			} catch (DesktopException ex) {
				logger.error("Failed to add defined window ", ex);
			}

			// A null window from a failed add is ignored by showManagedWindow.
			showManagedWindow(window);
		}
	}

	protected void showManagedWindow(ManagedWindow mw) {
		if (mw == null)
			return;
		DesktopController desktopController = DesktopController.getInstance();
		Desktop activeDesk = desktopController.getActiveDesktop();
		if (activeDesk == null) {
			activeDesk = desktopController.createDesktop();
			desktopController.setActiveDesktop(activeDesk);
		}
		// TradeAction windows are activated against the desktop before being added; an activation
		// failure is logged and the window is still added.
		if (mw instanceof TradeAction) {
			try {
				((TradeAction)mw).activate(activeDesk);
			} catch (OrderException ex) {
				logger.error("Error activating TradeAction ", ex);
			}
		}
		activeDesk.setActive(true); // Ensure the desktop is in a state to be active.
		activeDesk.addWindow(mw);
	}


}
