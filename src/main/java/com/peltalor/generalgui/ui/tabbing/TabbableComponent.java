/*
 * Hosts a list of tab holders and shows them either as tabs of a JTabbedPane when tabbing is
 * active, or as a single holder's component in the centre of a BorderLayout when it is not. Tabs
 * come from TabCreator factories, and the first creator is the default for named tabs and for
 * saved names that match no creator. Docked windows are kept in dockMap by DockType and re-applied
 * to the current tab by updateDock whenever a tab is added, docked or shown. Tab actions
 * (show/hide, remove, rename, add, copy, embed) are built lazily and bound to Ctrl key strokes; in
 * JTrader mode they are kept per creator name instead. Visibility, selection, tab names, per-tab
 * state and embed-action state are saved to and restored from Preferences nodes.
 */
package com.peltalor.generalgui.ui.tabbing;

import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.DockableTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.GlobalEventsLogger;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.PatsDialog;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.WindowPaneVisibilityChangeHandler;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The panel registers itself as a ComponentListener on every tab's component in addTab, so showing
 * or hiding a tab drives dock refresh, selection notification and, in JTrader mode, shortcut
 * installation.
 */
public class TabbableComponent extends JPanel implements PreferenceConfigurable, Disposable,
    DockAreaOwner, ComponentListener {
    
	private static final long serialVersionUID = -5912461261670797466L;
	private static Logger logger = Logger.getLogger(TabbableComponent.class); 
	private ManagedWindow mw;
	/**
	 * Holds at most one docked window per DockType, because HashMap.put replaces any earlier
	 * window of the same type.
	 */
	private Map<DockType,DockableManagedWindow> dockMap = new HashMap<>();
	/**
	 * Read once, when the panel is constructed. It selects per-creator action arrays and
	 * suppresses the popup menu.
	 */
	private boolean isJTrader = SessionContext.getSessionContext().isJTrader();
	/**
	 * Filled lazily by getTabbedWindowDefaultAccount from the session's reference data when it is
	 * first read while null.
	 */
	private TraderAccount tabbedWindowDefaultAccount;
	/**
	 * Notified by setTabbedWindowDefaultAccount, except when that call is made while state is
	 * loading.
	 */
	private List<TabbableComponentAccountListener> accountListeners = new ArrayList<>();
	/**
	 * Size of the tab-name dialog, larger on 4K screens.
	 */
	public static final Dimension WINDOW_SIZE = ScreenAdapter.is4kDispaly() ? new Dimension(400, 240) :  new Dimension(250, 120);
	
	@Override
	public boolean dock(String tabName, DockType type, DockableManagedWindow mw) {
		
		 // Every tab holder must accept the dockable before it is recorded. If any holder refuses,
		 // false is returned and dockMap stays unchanged, although holders earlier in the list
		 // keep what they already accepted.
		 if (mw instanceof TradingDockable){ 
			 if (!setTradeAction(tabComponents,(TradingDockable) mw)) 
				 return false;
		 }
		 if (mw instanceof OrderHandlingDockable){ 
			 if (!setOrderDock(tabComponents,(OrderHandlingDockable) mw))
				 return false;
		 }
		 dockMap.put(type, mw);
		
		 // Docks into the managed window that contains this panel, found by walking up the
		 // hierarchy, not into the mw field.
		 ManagedWindow thisMw = DesktopUtils.getParentManagedWindow(this);		 
		 mw.dock(thisMw);
		 updateDock();
		 // Requires the panel to have a parent container at this point.
		 this.getParent().invalidate();
		 this.getParent().repaint();
		 
		 return true;
	}
	
	/**
	 * Re-applies each recorded dock to the current tab. Pinned docks are docked into the tab
	 * itself. Unpinned docks that are TradeActions are only set as a trading tab's trade action.
	 * Entries with a null key or value are skipped.
	 */
	private void updateDock() {
		
		TabComponentHolder th = getCurrentTab();		
		if (th instanceof DockAreaOwner) {
			
			DockAreaOwner currentTab = (DockAreaOwner)th;
			for (DockType dt : dockMap.keySet()) {
				DockableManagedWindow dock = dockMap.get(dt);
				if (dt!=null && dock!=null) {
					if (dock.isPinned()) {
						currentTab.dock(null, dt, dock);
					} else if (currentTab instanceof TradingTabComponentHolder &&
							dock instanceof TradeAction) {
						((TradingTabComponentHolder)currentTab).setTradeAction((TradeAction) dock);					
					}
				}
			}
		}

	}

    /**
     * Reorders only tabComponents and leaves the JTabbedPane untouched. Because getCurrentTab maps
     * pane indexes straight onto this list, both must end up in the same order. Example: [A,B,C]
     * with moveTab(0,2) removes A to give [B,C], then inserts at 2 to give [B,C,A].
     */
    public void moveTab(int src, int dest) {
    	TabComponentHolder tab = tabComponents.get(src);
    	if (tab != null)
    	{
    		tabComponents.remove(tab);
    		tabComponents.add(dest, tab);
    	}
    }
	
    /**
     * Wraps the single holder in a one-element list so a newly created tab can be given the order
     * dockable.
     */
    public boolean setOrderDock(TabComponentHolder comp, OrderHandlingDockable orderHandlingDockable) {
    	List <TabComponentHolder> tabComponents = new ArrayList<>();
    	tabComponents.add(comp);
    	return setOrderDock(tabComponents,orderHandlingDockable);
    }
    
    /**
     * Holders that are not OrderTabComponentHolders are skipped, and the loop stops at the first
     * holder that refuses. An empty list yields true.
     */
    private boolean setOrderDock(List <TabComponentHolder> tabComponents, OrderHandlingDockable orderHandlingDockable) {
 
    	for(TabComponentHolder tab : tabComponents) {
    		if (tab instanceof OrderTabComponentHolder &&
    		    !((OrderTabComponentHolder)tab).setOrderDockable(orderHandlingDockable)) 
    		{
    			return false;
    		}
    	}
    	return true;   	
    }
    public boolean setTradeAction(TabComponentHolder comp, TradingDockable tradeAction) {
    	List <TabComponentHolder> tabComponents = new ArrayList<>();
    	tabComponents.add(comp);
    	return setTradeAction(tabComponents,tradeAction);
    }

    /**
     * The order handler of the last trading holder that accepted the action is wired into the
     * trade action. Example: with tabs [T1,T2] both accepting, T2's handler is used. A null action
     * still reaches the holders but gets no handler.
     */
    private boolean setTradeAction(List <TabComponentHolder> tabComponents, TradingDockable tradeAction) {
    	
		OrderHandler orderHandler=null;
		for(TabComponentHolder tab : tabComponents) {
			if (tab instanceof TradingTabComponentHolder) {
				TradingTabComponentHolder tradingTabComponentHolder = (TradingTabComponentHolder) tab;
				if (!tradingTabComponentHolder.setTradeAction(tradeAction)) {
					return false;
				} else {
					orderHandler = tradingTabComponentHolder.getOrderHandler();
				}
			}				
		}

		if (orderHandler!=null && tradeAction !=null)
			tradeAction.setOrderHandler(orderHandler);
		
		return true;
    	
    }
    
	@Override
	public void undock(String tabName, DockableManagedWindow mw, boolean removeInteraction) {

		// Removes only the first entry mapped to this exact window, compared by identity. The
		// break stops iteration right after the map has been modified.
		if (removeInteraction) {
			// remove the dock
			for(DockType dt : dockMap.keySet()) {
				if (dockMap.get(dt) == mw) {
					dockMap.remove(dt);
					break;
				}
			}
		}
		
		getCurrentTab();
		
		// Undocks from every tab that owns a dock area, not just the current one.
		for(TabComponentHolder tab : tabComponents) {
			if (tab instanceof DockAreaOwner) {
				DockAreaOwner dao = (DockAreaOwner) tab;
				dao.undock(null, mw, removeInteraction);
			}
		}
		
	}

	/**
	 * Uses only the current tab; tabName is not read. Returns null unless the current tab is a
	 * trading tab with an order handler, whose selected tradable becomes part of the context.
	 */
	@Override
	public TradingContext getTradingContext(String tabName, boolean floating) {

		TabComponentHolder holder = getCurrentTab();
		if (holder instanceof TradingTabComponentHolder ){
			TradingTabComponentHolder tab = (TradingTabComponentHolder) holder;
			OrderHandler orderHandler = tab.getOrderHandler();
			if (orderHandler!=null) {
				return new TradingContext(this,orderHandler,orderHandler.getSelectedTradable(),floating);
			}
		}
		return null;
	}
	
	public TraderAccount getTabbedWindowDefaultAccount() {
		if (tabbedWindowDefaultAccount == null) {
			tabbedWindowDefaultAccount = SessionContext.getSessionContext().getSession().getRefDataManager().getDefaultTraderAccount();
		}	
		return tabbedWindowDefaultAccount;
	}
	
	public void setTabbedWindowDefaultAccount(TraderAccount tabbedWindowDefaultAccount) {
		setTabbedWindowDefaultAccount(tabbedWindowDefaultAccount, false);
	}
	
	/**
	 * Passing true stores the account silently, so listeners are not fired during state loading.
	 */
	public void setTabbedWindowDefaultAccount(TraderAccount tabbedWindowDefaultAccount, boolean isLoadState) {
		this.tabbedWindowDefaultAccount = tabbedWindowDefaultAccount;
		if (!isLoadState){
			// listeners are not notified while state is being loaded
			for (TabbableComponentAccountListener al : accountListeners)
				al.accountChanged();
		}
	}
	
	public void addDefaultAccountListener (TabbableComponentAccountListener al) {
		accountListeners.add(al);
	}
	
	/**
	 * Walks up the parent chain and returns null when no ancestor is a TabbableComponent; the cast
	 * of null is harmless.
	 */
	public static TabbableComponent getTabbableParent (JPanel panel) {

		Component parent = panel;
		while (parent!=null && !(parent instanceof TabbableComponent))
			parent = parent.getParent();
		
		return (TabbableComponent)parent;
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {

	}

	/**
	 * In tabbing mode the JTabbedPane shows the newly selected tab's component, so this fires on
	 * each selection. lastSelected lets the previous component be told it was deactivated before
	 * the new one is told it was activated.
	 */
	@Override
	public void componentShown(ComponentEvent e) {
		
		if (getTabbingActive()) {
			Component selected = e.getComponent();
			updateDock();
			notifySelectionChange(lastSelected, selected);
			lastSelected = selected;
			
			GlobalEventsLogger.getInstance()
					.logEvent(getCurrentTab().getComponent(), getCurrentTab().getName() + " tab selected");
			
			if (selected instanceof WindowPaneVisibilityChangeHandler){
				((WindowPaneVisibilityChangeHandler) selected).windowActivated();
				((WindowPaneVisibilityChangeHandler) e.getComponent()).setActive(true);
			}
			
			// In JTrader mode the shortcuts for the shown tab's name are installed here and
			// removed again in componentHidden.
			if(isJTrader)
				installJTUserShortCuts();
				
		}
	}
	
	@Override
	public void componentHidden(ComponentEvent e) {
		// Unlike componentShown, this runs whether or not tabbing is active.
		if(e.getComponent() instanceof WindowPaneVisibilityChangeHandler){
			((WindowPaneVisibilityChangeHandler) e.getComponent()).windowDeactivated();
			((WindowPaneVisibilityChangeHandler) e.getComponent()).setActive(false);
		}
		
		if(isJTrader)
			unInstallJTUserShortCuts();
	}

	/**
	 * Supplies the localized labels and icons used by the actions and the name dialog.
	 */
	private static final ResourceBundle bundle =
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	private static final Icon SELECTED_ICON =
		ImageManager.getLocalizedImageIcon(bundle,"TickIcon");

	private static final Icon NOT_SELECTED_ICON =
		ImageManager.getLocalizedImageIcon(bundle,"CrossIcon");

	private static final Icon ADD_ICON =
		ImageManager.getLocalizedImageIcon(bundle,"Add_image");

	private static final Icon COPY_ICON =
		ImageManager.getLocalizedImageIcon(bundle,"Copy_image");
	
	private static final Icon REMOVE_ICON =
		ImageManager.getLocalizedImageIcon(bundle,"Remove_image");

	private static final Icon RENAME_ICON =
		ImageManager.getLocalizedImageIcon(bundle,"Reset_image");
	
	public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

	/**
	 * False means single-component mode: only one holder's component sits in the centre and the
	 * pane is not added.
	 */
	private boolean tabbingActive=false;
	/**
	 * While tabbing is active, index i of this list must match tab i of tabbedPane.
	 */
	private List <TabComponentHolder> tabComponents = new ArrayList<>();
	JTabbedPane tabbedPane = new JTabbedPane();

	/**
	 * The holder that getCurrentTab returns when tabbing is off. It is also overwritten on every
	 * addTab.
	 */
	private TabComponentHolder selectedHiddenTab; // in mutually exclusive mode
	/**
	 * Factory for tabs. The first creator in the list is the default used by addTab(String),
	 * installMainTab and getTabCreator.
	 */
	public interface TabCreator{
		/**
		 * 
		 * @return the name of this tab creator, ie the type of tab which will be
		 * created by the TabCreator.
		 */
		String getName();
		TabComponentHolder createTab(String tabName);
	}
	
	/**
	 * Told false for the component being left and then true for the component being entered.
	 */
	public interface TabEventListener{
		public void componentActivated (JComponent comp, boolean activated);
	}
	
	/**
	 * Creates a tabbable component.
	 * @param creators TabCreator object to create any tabs of this type
	 * @param parent parent frame
	 */
	@SuppressWarnings("unused")
	public TabbableComponent(List <TabCreator> creators, ManagedWindow parent)
	{
		this(creators,null,parent);
	}
	
	/**
	 * Creates a tabbable component.
	 * @param creators TabCreator object to create any tabs of this type
	 * @param createDefaultTab creates a default tab of this name (if non null)
	 * @param parent parent frame
	 */
	@SuppressWarnings("unused")
	public TabbableComponent(List <TabCreator> creators, String createDefaultTab, ManagedWindow parent)
	{
		this(creators,createDefaultTab,parent,true);
	}
	
	private Component lastSelected = null;

	/**
	 * populateJTUserTabActions must run before any addTab, because addTab reads mapTabActions in
	 * JTrader mode. With createDefaultTab, only the first creator builds one tab of that name;
	 * otherwise each creator builds a tab named after itself. Since tabbing starts off, the last
	 * tab added becomes the centre component and selectedHiddenTab.
	 */
	public TabbableComponent(List <TabCreator> creators, String createDefaultTab, ManagedWindow parent, boolean reorderable)
	{
		super (new BorderLayout());	
		this.mw = parent;
		super.setName("tabs");	
		
		this.creators = creators;

		populateJTUserTabActions();
		
		if(createDefaultTab!=null)
			addTab(creators.get(0).createTab(createDefaultTab));
		else if(creators.size()>0)
		{
			for (int i = 0; i < creators.size(); i++) {
				TabCreator tabCreator = creators.get(i);				
				addTab(tabCreator.createTab(tabCreator.getName()));
			}
		}
		if(!isJTrader)
			tabbedPane.addMouseListener(new PopUpMenuListener());
		
		// The handler is created with the pane and this panel, and its reference is not kept here.
		if(reorderable)
			new TabMoveHandler(tabbedPane, this);
	}	
	/**
	 * Both arguments are cast to JComponent. When old and new are the same component, the listener
	 * receives false and then true, so it ends up activated.
	 */
	private void notifySelectionChange (Component oldC, Component newC)
	{		
		for (TabEventListener tabEventListener : tabEventListeners)
		{
			if (tabEventListener!=null)
			{
				if (oldC!=null)
					tabEventListener.componentActivated((JComponent)oldC,false);
						
				if (newC!=null)
					tabEventListener.componentActivated((JComponent)newC,true);
						
			}
		}
	}
	
	/**
	 * Adds another tab from the first creator, named after that creator.
	 */
	public void installMainTab()
	{
		TabCreator tc= creators.get(0);
		addTab(tc.createTab(tc.getName()));
	}
	public List<TabComponentHolder> getTabComponents() {
		return tabComponents;
	}
	List<TabEventListener> tabEventListeners = new ArrayList<>();
	private List<TabCreator> creators;
	private static final String SHORTCUT = "shortcut";
	private Action []  tabActions;
	public void addTabEventListener (TabEventListener tel)
	{
		// Listeners are identified by equals, so adding the same one twice has no effect.
		if (!tabEventListeners.contains(tel))
			tabEventListeners.add(tel);
	}
	public void removeTabEventListener (TabEventListener tel)
	{
		if (tabEventListeners.contains(tel))
			tabEventListeners.remove(tel);
	}
	
	/**
	 * Never removes the last remaining tab. The tab is removed from the pane first so the pane
	 * picks a neighbouring selection for the notification. The same index is then removed from
	 * tabComponents and that holder is disposed.
	 */
	private void removeCurrentTab()
	{
		// do we have more than the first?
		if (tabComponents.size()>1)
		{
			Component switchedFrom = tabbedPane.getSelectedComponent();
			int removedIndex = tabbedPane.getSelectedIndex();
			tabbedPane.remove(removedIndex);
			Component switchedTo = tabbedPane.getSelectedComponent();
			notifySelectionChange(switchedFrom, switchedTo);

			TabComponentHolder comp = tabComponents.remove(removedIndex);
			comp.dispose();
		}
	}
	public void addTabCreator(TabCreator tabCreator)
	{
		creators.add(tabCreator);
		addTab(tabCreator.createTab(tabCreator.getName()));
	}
	
	public void addTab(String name)
	{
		addTab(creators.get(0).createTab(name));
	}

	/**
	 * Matches names case-insensitively and returns the first match, or null when none matches.
	 */
	public TabComponentHolder getTabComponent(String tabName)
	{
		for (TabComponentHolder tabComponent : tabComponents) {
			if (tabComponent.getName().equalsIgnoreCase(tabName))
				return tabComponent;
		}
		return null;
	}
	
	public void addTab(TabComponentHolder comp)
	{
		// Set even when comp is already present, so re-adding a holder makes it the hidden-mode
		// current tab.
		this.selectedHiddenTab=comp;
		if(!tabComponents.contains(comp))
		{
			String name = comp.getName();
			tabComponents.add(comp);
			if(tabbingActive)
			{
				JComponent c = comp.getComponent();
				// Holders without a name are added with the pane's default title.
				if((name==null)||(name.length()==0))
				{
					tabbedPane.add(c);
					
				}
				else
					tabbedPane.add(name,c);
			}
			// hand the tab actions to the component so it can install their short cuts
			if(isJTrader)
				comp.setTabActions(getTabActions(name));
			else
				comp.setTabActions(getTabActions());
			
			comp.getComponent().addComponentListener(this);
		}
		if(comp.getTabEventListener()!=null)
			addTabEventListener(comp.getTabEventListener());
		// setTabbingMode(false) relies on this branch to put the selected tab's component in the
		// centre in place of the pane.
		if(!tabbingActive)
		{
			remove (tabbedPane);
			add(comp.getComponent(),"Center");
		}
		
		updateDock();
		invalidate();
		revalidate();
		repaint();
	}
	
	public void setSelectedIndex(int index)
	{
		tabbedPane.setSelectedIndex(index);
	}
	
	/**
	 * Does nothing if the mode is unchanged. Turning tabbing off re-adds the pane's selected
	 * holder, so only the layout part of addTab runs and that component becomes the centre.
	 * Turning it on rebuilds the pane from tabComponents in list order, so pane indexes match the
	 * list, then reselects the component that was in the centre.
	 */
	public void setTabbingMode(boolean turnItOn)
	{
		JComponent current=null;
		int currentlySelected=-1;
		if(turnItOn!=tabbingActive)
		{
			tabbingActive=turnItOn;
			if(!turnItOn)
			{
				int i = tabbedPane.getSelectedIndex();
				if(i>=0)
				{
					currentlySelected=i;
					TabComponentHolder tab = tabComponents.get(i);
					addTab(tab);
					current=tab.getComponent();
					selectedHiddenTab = tab;
				}
			}
			else
			{
				BorderLayout bl = (BorderLayout)super.getLayout();
				current = (JComponent)bl.getLayoutComponent("Center");
				tabbedPane.removeAll();
				removeAll();

				for(TabComponentHolder comp : tabComponents)
				{
					Component c = comp.getComponent();
					String name = comp.getName();
					if((name==null)||(name.length()==0))
					{
						name = comp.getName();
					}
					tabbedPane.add(name,c);
				}
				tabbedPane.setBorder(null);
				add(tabbedPane,"Center");
			}
			invalidate();
			revalidate();
			repaint();
			if(!tabbingActive)
			{
				// Exceptions from reselecting in hidden mode are discarded.
				if(currentlySelected>=0) {
					try {
						tabbedPane.setSelectedIndex(currentlySelected);						
					} catch (Throwable t) {
					}
				}
			}
			else{
				if (Arrays.asList(tabbedPane.getComponents()).contains(current))
					tabbedPane.setSelectedComponent(current);
			}
			
			// Sends current as both old and new, so listeners end with that component activated;
			// failures are logged rather than thrown.
			try {
				notifySelectionChange(current, current);				
			} catch (Throwable t) {
				t.printStackTrace();
				logger.error("An unhandled exception caught when notifying tab state change ",t);
			}
		}
	}
	
	/**
	 * Binds each non-null action's SHORTCUT key code with Ctrl in both the focused-ancestor and
	 * focused-window input maps, using the action itself as the action-map key. Example:
	 * ShowHideTabAction stores VK_T, so Ctrl+T toggles tabbing. Every non-null action needs an
	 * Integer SHORTCUT value.
	 */
	public void installShortCuts() {
		tabActions = getTabActions();
		
		for (int i = 0; i < tabActions.length; i++) {
			Action action = tabActions[i];
			if (action!=null) {
				getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(((Integer)action.getValue(SHORTCUT)).intValue(), InputEvent.CTRL_MASK),action);
				getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(((Integer)action.getValue(SHORTCUT)).intValue(), InputEvent.CTRL_MASK),action);
				getActionMap().put(action,action);
			}
		}
	}
	
	/**
	 * The local array hides the field, so the shared tabActions cache is not changed by JTrader
	 * installs.
	 */
	public void installJTUserShortCuts() {
		Action[] tabActions = getTabActions(this.getCurrentTab().getName());
		
		for (int i = 0; i < tabActions.length; i++) {
			Action action = tabActions[i];
			if (action!=null) {
				getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(((Integer)action.getValue(SHORTCUT)).intValue(), InputEvent.CTRL_MASK),action);
				getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(((Integer)action.getValue(SHORTCUT)).intValue(), InputEvent.CTRL_MASK),action);
				getActionMap().put(action,action);
			}
		}
	}
	
	/**
	 * Removes exactly the key strokes and action-map entries that installJTUserShortCuts added for
	 * the current tab's name.
	 */
	public void unInstallJTUserShortCuts() {
		Action[] tabActions = getTabActions(this.getCurrentTab().getName());
		
		for (int i = 0; i < tabActions.length; i++) {
			Action action = tabActions[i];
			if (action!=null) {
				getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(KeyStroke.getKeyStroke(((Integer)action.getValue(SHORTCUT)).intValue(), InputEvent.CTRL_MASK));
				getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(((Integer)action.getValue(SHORTCUT)).intValue(), InputEvent.CTRL_MASK));
				getActionMap().remove(action);
			}
		}
	}

	/**
	 * For each creator name not yet mapped, builds an array with one null first slot followed by
	 * the embed actions of embeddable tools, but only when mw is a DockAreaOwner. Example: 3
	 * tools, 2 of them embeddable, gives [null, a, b, null]. mw must already be set, which the
	 * constructor does first.
	 */
	public void populateJTUserTabActions() {

		if(!isJTrader)
			return;
		
		for (int i = 0; i < creators.size(); i++) {
			String compName = creators.get(i).getName();	
			Action[] arrTabActions = mapTabActions.get(compName);
			
			if (arrTabActions==null) {
				
				List <DockableTradingTool> dockables = ToolBarModel.getInstance().getDockableTools();
				int numbOfActions =0;
				
				if(mw instanceof DockAreaOwner){
					numbOfActions += dockables.size();
				}
				
				arrTabActions = new Action[numbOfActions +1];			

				int j=1; // the first slot is left empty

				if (mw instanceof DockAreaOwner) {
					for (DockableTradingTool tool : dockables) {
						if (tool.isEmbeddable()) {
							arrTabActions[j] = tool.getEmbedAction((DockAreaOwner)mw);
							j++;
						}
					}
				}
				mapTabActions.put(compName, arrTabActions);
			}	
		}
	}

	/**
	 * Returns the cached array itself, or a new empty array for an unknown name.
	 */
	public Action [] getTabActions(String compName) {
		
		Action [] tabActions = mapTabActions.get(compName);
		
		if (tabActions == null) {			
			return new Action[0];
		}
		
		return tabActions;
	}
	
	/**
	 * Built once and cached. Slots 0–2 hold show/hide, remove and rename; then an add and a copy
	 * action per creator; then one null slot; then embed actions; the rest stay null. Example: 2
	 * creators and 3 dockables with a DockAreaOwner mw give size 2*2+2+3+2=11, with add/copy in
	 * 3–6, null at 7 and embeds from 8.
	 */
	public Action []  getTabActions() {
		
		if(tabActions == null){
		
			List <DockableTradingTool> dockables = ToolBarModel.getInstance().getDockableTools();
			
			int numbOfActions = creators.size() * 2 + 2;
			
			if (mw instanceof DockAreaOwner){
				numbOfActions += dockables.size();
			}
			
			tabActions = new Action[numbOfActions +2];
			
			tabActions[0] = new ShowHideTabAction();
			tabActions[1] =new RemoveTabAction();
			tabActions[2] =new RenameTabAction();
	
			int i=3;
			for (TabCreator creator : creators) {
				tabActions[i++] =new AddTabAction(creator);
				tabActions[i++] =new CopyTabAction(creator);
			}
			
			// Leaves a null slot, which the popup menu shows as a separator and shortcut
			// installation skips.
			i++;
			
			if (mw instanceof DockAreaOwner) {
				for (DockableTradingTool tool : dockables) {
					if (tool.isEmbeddable()) {
						tabActions[i] = tool.getEmbedAction((DockAreaOwner) mw);
						i++;
					}
				}
			}
		}
		return tabActions;
	}

	/**
	 * Keyed by creator name and filled only by populateJTUserTabActions.
	 */
	private Map<String,Action[]> mapTabActions = new HashMap<>();
	private static final String VISIBLE_PREF_KEY = "visible";
	private static final String COUNT_PREF_KEY = "count";
	private static final String SELECTED_PREF_KEY = "selected";
	/**
	 * Tab i's name is stored under "name." plus i, for example name.0, and its own state under a
	 * child node named after the tab.
	 */
	private static final String NAME_ROOT_PREF_KEY = "name.";

	public int getSelectedIndex()
	{
		return tabbedPane.getSelectedIndex();
	}

	/**
	 * Indexes tabComponents directly, so a negative number yields null and an index past the end
	 * throws.
	 */
	public OrderHandler getOrderHandler(int tabNumber)
	{
		if(tabNumber >= 0)
		{
			TabComponentHolder holder = tabComponents.get(tabNumber);
			if (holder instanceof TradingTabComponentHolder )
			{
				TradingTabComponentHolder tab = (TradingTabComponentHolder) holder;
				return tab.getOrderHandler();
			}
		}
		return null;
	}

	/**
	 * With tabbing on, returns the selected tab, or the first tab when nothing is selected. With
	 * tabbing off, returns selectedHiddenTab. Null is returned only with tabbing on and no tabs at
	 * all.
	 */
	public TabComponentHolder getCurrentTab()
	{
		if(tabbingActive)
		{
			int i = tabbedPane.getSelectedIndex();
			if(i>=0)
				return(tabComponents.get(i));
			else 
				if(tabbedPane.getTabCount()>0)
					return(tabComponents.get(0));
				else if (tabComponents.size()>0)
					return (tabComponents.get(0));
		}
		else
			return selectedHiddenTab;
		
		return null;
	}
	
	/**
	 * In hidden mode the swap is queued on the event thread, and it happens only if c belongs to
	 * some holder. Listeners are then told c is both left and entered.
	 */
	public void setCurrentTab(final Component c)
	{
		if (tabbingActive)
		{
			tabbedPane.setSelectedComponent(c);
		}
		else
		{
			for (TabComponentHolder tabComponentHolder : tabComponents)
			{
				if (tabComponentHolder.getComponent()==c)
				{
					EventQueue.invokeLater( new Runnable ()
							{
								@Override
								public void run() {
									removeAll();
									add(c, "Center");
									revalidate();
									repaint();
									notifySelectionChange(c, c);
								}	
							}
					);
					break;
				}
			}
		}
	}	
	
	/**
	 * Changes only the pane title, not the holder's name, and does nothing if c is not a tab of
	 * the pane.
	 */
	public void setTabTitle (Component c, String name)
	{
		for (int i=0; i<tabbedPane.getTabCount(); i++)
		{
			if (c==tabbedPane.getComponentAt(i))
			{
				tabbedPane.setTitleAt(i, name);
				break;
			}
		}
	}
	
	/**
	 * Expects tabActions to have been built already by getTabActions or installShortCuts.
	 */
	private void adjustShowHideTabAction() {
		for (Action a : tabActions) {
			if (a instanceof ShowHideTabAction){
				((ShowHideTabAction)a).adjust();
				break;
			}
		}
	}
	
	private class ShowHideTabAction extends BasicAction
	{
		ShowHideTabAction ()
		{
			super("Tabs (Ctrl T)");
			putValue(SHORTCUT,KeyEvent.VK_T);
			
			adjust();
			
		}
		
		/**
		 * Switches the menu label, tooltip and tick/cross icon to describe what the next toggle
		 * will do.
		 */
		public void adjust() {
			if(tabbingActive)
			{
				String hidestring = bundle.getString("HideTabs");
				super.putValue(Action.NAME,hidestring+"(Ctrl T)");
				super.putValue(Action.SHORT_DESCRIPTION,hidestring);			
				super.putValue(Action.SMALL_ICON,SELECTED_ICON);
			}
			else
			{
				String showstring = bundle.getString("ShowTabs");
				super.putValue(Action.NAME,showstring+"(Ctrl T)");
				super.putValue(Action.SHORT_DESCRIPTION,showstring);			
				super.putValue(Action.SMALL_ICON,NOT_SELECTED_ICON);
			}
		}
		public void actionPerformed(ActionEvent e)
		{
			// Defers the toggle and label update to a later event on the event thread.
			SwingUtilities.invokeLater( new Runnable(){
				public void run() {
					setTabbingMode(!tabbingActive);
					adjust();
				}});
		}
	}
	
	private class AddTabAction extends BasicAction
	{
		private TabCreator creator;
		AddTabAction(TabCreator creator)
		{
			super(bundle.getString("NewTab")+" (Ctrl +)");
			putValue(SHORTCUT,KeyEvent.VK_ADD);
			this.creator  = creator;
			putValue(Action.SMALL_ICON,ADD_ICON);
		}
		public void actionPerformed(ActionEvent e)
		{
			// A cancelled dialog or an empty name creates nothing.
			String name = showTabNameDialog(bundle.getString("NewTab"));
			if((name!=null) && (name.length()>0))
				createTab(creator, name, null);
		}
	}

	private class RenameTabAction extends BasicAction
	{
		RenameTabAction()
		{
			super(bundle.getString("RenameTab")+" (Ctrl Space)");
			putValue(SHORTCUT,KeyEvent.VK_SPACE);
			putValue(Action.SMALL_ICON,RENAME_ICON);
		}
		public void actionPerformed(ActionEvent e)
		{
			// Forces tabbing on so the pane has a selected index whose title can be set. The new
			// holder name is also the node name used by saveState.
			setTabbingMode(true);
			
			String name = showTabNameDialog(bundle.getString("RenameTab"));
			if((name!=null) && (name.length()>0))
			{
				TabComponentHolder c = getCurrentTab();
				c.setName(name);
				tabbedPane.setTitleAt(tabbedPane.getSelectedIndex(), name);
				repaint();
			}
		}
	}

	private class RemoveTabAction extends BasicAction
	{
		RemoveTabAction ()
		{
			super(bundle.getString("RemoveTab")+" (Ctrl -)");
			putValue(SHORTCUT,KeyEvent.VK_SUBTRACT);
			putValue(Action.SMALL_ICON,REMOVE_ICON);
		}
		public void actionPerformed(ActionEvent e)
		{
			// After removal, tabbing is switched on and the show/hide label is refreshed.
			removeCurrentTab();
			setTabbingMode(true);
			adjustShowHideTabAction();
		}
	}
	
	private class CopyTabAction extends BasicAction
	{
		private TabCreator creator;
		CopyTabAction(TabCreator creator)
		{
			super(bundle.getString("CopyTab")+" (Ctrl C)");
			putValue(SHORTCUT,KeyEvent.VK_C);
			this.creator  = creator;
			putValue(Action.SMALL_ICON,COPY_ICON);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			String name = showTabNameDialog(bundle.getString("CopyTab"));			
			if((name!=null) && (name.length()>0))
			{
				createTab(creator, name, getSelectedTabComponent());
			}
		}
		
		/**
		 * With one tab it copies that tab; otherwise it relies on the pane's selected component
		 * being a TabComponentHolder.
		 */
		private TabComponentHolder getSelectedTabComponent() {			
			TabComponentHolder selectedComponent = tabComponents.get(0);
			if (tabComponents.size() > 1) {
				selectedComponent = (TabComponentHolder)tabbedPane.getSelectedComponent();
			}
			return selectedComponent;
		}
	}
	
	/**
	 * Tabbing is switched on before addTab so the new tab goes into the pane, and content is
	 * copied before the new tab is selected.
	 */
	private void createTab(TabCreator creator, String name, TabComponentHolder selectedComponent) {
		
		TabComponentHolder c = creator.createTab(name);
		setTabbingMode(true);
		addTab(c);
		copyContent(selectedComponent,c);
		tabbedPane.setSelectedComponent(c.getComponent());
		this.selectedHiddenTab = c;
		setTabbingMode(true);
		adjustShowHideTabAction();
	}
	
	/**
	 * Copies by saving the source into a temporary Preferences node under the user root, loading
	 * the new tab from it, then removing the node. A null source copies nothing.
	 */
	private void copyContent(TabComponentHolder selectedComponent, TabComponentHolder newComponent){
		try {
			if (selectedComponent != null) {
				Preferences tempCopyNode = Preferences.userRoot().node("tempCopyTabState");
				selectedComponent.saveState(tempCopyNode);
				newComponent.loadState(tempCopyNode);
				tempCopyNode.removeNode();
			}
		} catch (BackingStoreException be) {
			logger.error("Unable to copy tab contents from " + ((Component)selectedComponent).getName() + " to " + ((Component)newComponent).getName());
		}
	}
	
	private JPopupMenu popupMenu;
	private class PopUpMenuListener extends MouseAdapter {

		private void showPopup(MouseEvent e) {
			// Built once from getTabActions; null slots become separators.
			if (popupMenu == null) {
				popupMenu = new JPopupMenu();
				for (Action action : getTabActions()) {
					if (action == null) {
						popupMenu.addSeparator();
					} 
					else {
						popupMenu.add(new JMenuItem(action));
					}
				}
			}
			popupMenu.show(tabbedPane, e.getX(), e.getY());
		}

		/**
		 * Both press and release are checked because which of them is the popup trigger differs by
		 * platform.
		 */
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger())
				showPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger())
				showPopup(e);
		}
	}

	/**
	 * Writes the mode, the pane's selected index (-1 when nothing is selected), the tab count,
	 * each name, and each tab's state under a child node named after the tab, so equal names share
	 * one node.
	 */
	public void saveState (Preferences node) throws BackingStoreException
	{		
		node.putBoolean(VISIBLE_PREF_KEY,tabbingActive);
		node.putInt(SELECTED_PREF_KEY,tabbedPane.getSelectedIndex());
		
		int tabCount;

		node.putInt(COUNT_PREF_KEY,tabCount = tabComponents.size());
		for (int i = 0; i < tabCount; i++)
		{
			String name = tabComponents.get(i).getName();
			node.put(NAME_ROOT_PREF_KEY+i,name);
			tabComponents.get(i).saveState(node.node(name));
		}
		
		saveEmbedActions(node);
	}
	
	/**
	 * Clears the action node, then saves every action that is PreferenceConfigurable. In JTrader
	 * mode it uses one child node per creator name.
	 */
	private void saveEmbedActions(Preferences node) throws BackingStoreException {
		
		Preferences actionNode = node.node("action");
		actionNode.clear();
		
		if(isJTrader){
			for (TabCreator tabCreator : creators) {
				Preferences tabNameNode = actionNode.node(tabCreator.getName());
				saveEmbedAtion(tabNameNode,getTabActions(tabCreator.getName()));
			}
		}
		else
			saveEmbedAtion(actionNode,getTabActions());
	}
	
	private void saveEmbedAtion(Preferences node,Action []  arrTabActions) throws BackingStoreException{
		
		for(Action action : arrTabActions)
			if(action instanceof PreferenceConfigurable)
				((PreferenceConfigurable)action).saveState(node);
	}
	
	private void loadEmbedAction(Preferences node) throws BackingStoreException {
		
		Preferences actionNode = node.node("action");

		if(isJTrader){
			for (TabCreator tabCreator : creators) {
				Preferences tabNameNode = actionNode.node(tabCreator.getName());
				loadEmbedAction(tabNameNode,getTabActions(tabCreator.getName()));
			}
		}
		else
			loadEmbedAction(actionNode,getTabActions());
	}
	
	private void loadEmbedAction(Preferences node,Action []  arrTabActions) throws BackingStoreException{
		
		for(Action action : arrTabActions)
			if(action instanceof PreferenceConfigurable)
				((PreferenceConfigurable)action).loadState(node);
	}
	
	/**
	 * Outside JTrader, the tabs are rebuilt from the saved names, each using the creator whose
	 * name matches or else the first creator. In JTrader mode the existing tabs are kept. Example:
	 * visible=true, selected=1, count=2 creates two tabs and selects index 1. With tabbing on,
	 * selected must be a valid index.
	 */
	public void loadState(Preferences node) throws BackingStoreException
	{
		boolean visible = node.getBoolean(VISIBLE_PREF_KEY,false);
		int selected = node.getInt(SELECTED_PREF_KEY,-1);
		int tabCount = node.getInt(COUNT_PREF_KEY,0);
		
		String[] names = new String[tabCount];
		
		if (!isJTrader) {

			tabComponents.clear();
			tabbedPane.removeAll();
			lastSelected = null;
				
			for (int i = 0; i < tabCount; i++)
			{
				names[i] = node.get(NAME_ROOT_PREF_KEY+i,"<bug if you see me!!>");
				String name = names[i]; 
				TabCreator tc = getTabCreator(name);
	
				TabComponentHolder tabComponentHolder = tc.createTab(name);
				addTab(tabComponentHolder);
				// addTab has already registered this listener, and the duplicate check makes this
				// second registration a no-op.
				if (tabComponentHolder.getTabEventListener()!=null)
					addTabEventListener(tabComponentHolder.getTabEventListener());
			}
		}
		
		setTabbingMode(visible);
		
		if(!isJTrader)
			adjustShowHideTabAction();
		
		if(tabbingActive)
		{
			tabbedPane.setSelectedIndex(selected);
			TabComponentHolder tabComponentHolder = tabComponents.get(selected);
			this.selectedHiddenTab = tabComponentHolder;
		}
		loadEmbedAction(node);
		
	}
	/**
	 * Matches case-insensitively and falls back to the first creator, so creators must not be
	 * empty.
	 */
	private TabCreator getTabCreator(String name) {
		TabCreator tabCreator = creators.get(0);
		for (int i = 0; i < creators.size(); i++) {
			String creatorName = creators.get(i).getName();
			if((creatorName!=null) && creatorName.equalsIgnoreCase(name))
			{
				tabCreator = creators.get(i);
				break;
			}
		}
		return tabCreator;
	}
	/**
	 * Clears listeners and disposes each holder, but leaves tabComponents populated.
	 */
	public void dispose()
	{
		tabEventListeners.clear();
		for(TabComponentHolder tab : tabComponents)
			tab.dispose();
	}

	/**
	 * Modal dialog whose name is the typed text after OK, and null after Cancel or when closed any
	 * other way.
	 */
	private class TabNameDialog extends PatsDialog
	{
		private Window window;
		private JTextField text;
		private String name;
		
		private AbstractAction okAction = new OkAction();
		private AbstractAction cancelAction = new CancelAction();
		
		private final Dimension buttonSize = ScreenAdapter.is4kDispaly() ? new Dimension(120, 50) : new Dimension(75, 25);
		
		public TabNameDialog(Frame frame)
		{
			super(frame,true);
			window = frame;
			buildGUI();
		}
		
		public TabNameDialog(Dialog dialog)
		{
			super(dialog,true);
			window = dialog;
			buildGUI();
		}
		
		public TabNameDialog()
		{
			super((Frame)null,true);
			buildGUI();
		}
				
		/**
		 * The label sits on row 0 spanning two columns, the text field on row 1 takes the extra
		 * width, and OK and Cancel share row 2 with outer side insets.
		 */
		private void buildGUI()
		{
			
			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			
			JLabel label = new JLabel(bundle.getString("TabName"));
			GridBagConstraints gbc = new GridBagConstraints();
			
			gbc.fill=GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth= 2;
			gbc.anchor = GridBagConstraints.LINE_START;
			gbc.insets= new Insets(5,5,0,5);
			
			panel.add(label,gbc);
			
			text = new JTextField();
			
			gbc = new GridBagConstraints();
			gbc.fill=GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1.0d;
			gbc.gridwidth= 2;
			gbc.insets= new Insets(5,5,5,5);
			
			panel.add(text,gbc);
			
			JButton ok = new JButton(bundle.getString("OK"));
			ok.setPreferredSize(buttonSize);
			ok.addActionListener(okAction);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.weighty = 1.0d;
			gbc.insets= new Insets(0,40,0,0);
			
			panel.add(ok,gbc);
			
			JButton cancel = new JButton(bundle.getString("Cancel"));
			cancel.addActionListener(cancelAction);
			cancel.setPreferredSize(buttonSize);
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.weighty = 1.0d;
			gbc.insets= new Insets(0,0,0,40);
			
			panel.add(cancel,gbc);
			
			add(panel);
			
			//"Enter" and "Escape" input handlers
	        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	        // WHEN_IN_FOCUSED_WINDOW makes Enter and Escape act from anywhere in the dialog.
	        text.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(enter, "OK");
	        text.getActionMap().put("OK", okAction);
	        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	        text.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "CANCEL");
	        text.getActionMap().put("CANCEL", cancelAction);
			
			setSize(WINDOW_SIZE);
			setResizable(false);
			// With no owner window this is null, which centres the dialog on the screen.
			setLocationRelativeTo(window);
			setAlwaysOnTop(true);
		}
		
		private class OkAction extends AbstractAction
		{
			public void actionPerformed(ActionEvent e)
			{
				name = text.getText();
				setVisible(false);
			}
		}
		
		private class CancelAction extends AbstractAction
		{
			public void actionPerformed(ActionEvent e)
			{
				name = null;
				setVisible(false);
			}
		}
		
		/**
		 * Overrides Component.getName to return the entered tab name.
		 */
		public String getName()
		{
			return name;
		}
	}

	/**
	 * The dialog is modal, so setVisible blocks until OK or Cancel, and only then is getName read.
	 * A JDialog owner is passed in through the Dialog constructor.
	 */
	public String showTabNameDialog(String title)
	{
		Window w = SwingUtilities.getWindowAncestor(this);
		TabNameDialog dialog;
		if (w instanceof Frame)
			dialog = new TabNameDialog((Frame)w);
		else if (w instanceof JDialog)
			dialog = new TabNameDialog((Dialog)w); 
		else
			dialog = new TabNameDialog();
		
		dialog.setTitle(title);
		dialog.setVisible(true);
		return dialog.getName();
	}

	public boolean getTabbingActive() {
		return tabbingActive;
	}

}
