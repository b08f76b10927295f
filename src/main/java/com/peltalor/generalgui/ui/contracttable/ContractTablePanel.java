/*
 * Keeps an ordered list of tradables on screen in one of two grid views, the one-line or two-line
 * grid, which a CardLayout switches between, and routes the user's row selection, lots and account
 * into an order handler. Every list edit (drops, selector picks, add, remove, move, blank lines,
 * purges) goes through the tradableList model, whose list events attach and detach expiry
 * listeners. When a column filter or the active-markets toggle is on, a full copy of the order is
 * kept in ungroupedTradableList and non-matching rows are removed from the live list. Both lists,
 * the view mode, the implied-prices flag, the order handler and the grids are written to and read
 * back from Preferences nodes. Subclasses must create both grids before calling initialise, and
 * dispose unhooks the listeners registered there.
 */
package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.Commodity;
import com.peltalor.api.EmptyObject;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Price;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.filtering.TreeFilter;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.comp.button.ToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.ToolBarIcon;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.rendering.TradableNameRenderer;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.PopupHost;
import com.peltalor.generalgui.ui.shared.PurgeAction;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener;
import com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.FontDialogPane;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.PopupButton;
import com.peltalor.swingext.RepeatingButtonModel;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.grid.LineControllingTableUI;
import com.peltalor.swingext.guigrid.GUIGrid;
import com.peltalor.util.Disposable;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.Message;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.help.HelpProvider;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Subclasses supply oneLineGrid and twoLineGrid and must call initialise after construction,
 * because the toolbar, selectors and drop targets are all built there from those grids.
 */
public abstract class ContractTablePanel extends TimerPanel implements ActionListener, PopupHost, DropTargetListener, GridListener, PreferenceConfigurable, PropertyChangeListener, ComponentWhichCanHaveItsTradablesUpdated, Disposable, ListDataListener, DockAreaOwner, TradingTabComponentHolder, TabbableComponentAccountListener, HelpProvider {
	protected static final ResourceBundle compBundle =
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

	/**
	 * Registered on the tool for "ACTIVE_MARKETS" in initialise and removed in dispose; it
	 * re-applies enableActiveMarketsFeature with the tool's current setting.
	 */
	private final ActiveMarketsPropertyChangeListener activeMarketsPropertyChangeListener = new ActiveMarketsPropertyChangeListener();
	/**
	 * Registered on the global GUI settings in initialise and removed in dispose; any settings
	 * change recounts numOfDefaultLots.
	 */
	private final SettingsListener listener = new SettingsListener();

	/**
	 * A private listener registry alongside the component's own; firePropertyChangeListener fires
	 * only through this one.
	 */
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	private static final Logger logger =
		Logger.getLogger(ContractTablePanel.class);

	private static final ResourceBundle bundle =
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final String GRID_PREF_KEY = "grid";

	private static final String C_ONE_LINE_GRID = "C_ONE_LINE";
	private static final String C_TWO_LINE_GRID = "C_TWO_LINE";
	private static final String C_USE_IMPLIEDS = "IMPLIEDS";

	private static final String SELECTED_CONTRACTS_NODE = "contracts";
	private static final String UNGROUPED_CONTRACTS_NODE = "ungrouped_contracts";

	private static final String ONE_LINE_KEY = "oneLine";
	private static final String ONE_LINE_CARD = "OneLine";
	private static final String TWO_LINE_CARD = "TwoLine";

	private static final String USE_IMPLIED_PRICES_KEY = "implieds";

	public static final int TICKET_PANEL_SIZE = 330;

	private static final String ONE_LINE_PREFKEY = "one-line";

	private static final String TWO_LINES_PREFKEY = "two-lines";
	private static final String ORDER_HANDLER_PREFKEY = "orderHandler";
	private static final String BLANK_LINE_DELIMITER = "#";

	/**
	 * Both labels are created while initialise runs (lotsLabel in createLotsSpinner, accountLabel
	 * in createToolBar), so setLotsAndAccountSelectorVisible must not be called before initialise.
	 */
	private JLabel lotsLabel = null;
	private JLabel accountLabel = null;

	private OrderHandler orderHandler;
	private JPanel nortDockPanel = new JPanel(new BorderLayout());
	private JPanel southDockPanel = new JPanel(new BorderLayout());
	private JPanel westDockPanel = new JPanel(new BorderLayout());
	private JPanel eastDockPanel = new JPanel(new BorderLayout());
	private CardLayout cardLayout;
	private JPanel gridPanel;
	protected ContractTableGrid oneLineGrid;
	protected TwoLineContractTableGrid twoLineGrid;
	protected JPanel leftBar;
	/**
	 * Starts false even though initialise first shows the one-line card; createToolBar then calls
	 * selectView(true), which passes the early return only because this flag is still false, and
	 * so syncs the models and sets it.
	 */
	private boolean oneLineOnView;
	private MagnifyingLotsSpinner magnifyingLotsSpinner = null;
	private AccountSelectionWidget accountSelectionWidget = null;
	private JCheckBox implieds = null;
	private PopupButton settingsButton;
	/**
	 * When selected, rows without an active price are removed from tradableList and the full order
	 * is kept in ungroupedTradableList.
	 */
	private AbstractButton activeMarketButton = ButtonUtils.createNewToggleButton(new ActiveMarketAction());
	/**
	 * The meaning is inverted: selected means cell-height resizing is switched off on both grids.
	 */
	private AbstractButton resizeRowButton = ButtonUtils.createNewToggleButton(new ResizeRowAction());

	private JPopupMenu settingsPopupMenu;
	private JPopupMenu pullPopupMenu;
	protected ContractTableTool tool;
	/**
	 * Master ordered list of rows; entries are tradables or blank-line EmptyObjects, and both
	 * grids show it through tradableMappedListModel.
	 */
	protected DefaultListModel tradableList = new DefaultListModel();
	/**
	 * Mirrors tradableList element by element, so that intervalRemoved can still reach the removed
	 * elements (already gone from tradableList) and detach their expiry listeners.
	 */
	private DefaultListModel shadowTradableList = new DefaultListModel();
	/**
	 * Null when no grouping is active; otherwise holds the full, unfiltered order so
	 * restoreUngroupedTradableList can put removed rows back in their places.
	 */
	private DefaultListModel ungroupedTradableList;

	/**
	 * The tradable from the last row-selection change; activate and setEmbeddedTicket push it back
	 * into the order handler.
	 */
	private Tradable userSelection;
	/**
     * Provides the reflector, charts and trade buttons shown below the contract table.
     */
    private ToolButton toolButton = new ToolButton(this);
	private JButton reflectorButton;
	private JButton tradeButton;
	/**
	 * The filter reads this wrapper rather than tradableList directly, and list indices from the
	 * models' getListIndex are used against it in removeLine and refreshToolButtons.
	 */
	protected MappedListModel tradableMappedListModel = new MappedListModel(tradableList);

	protected TreeFilter filter;

	protected AbstractButton clearFilters;
	/**
	 * Its enabled state also acts as the "filter or active markets in use" flag that
	 * updateTradableList tests.
	 */
	protected AbstractButton blankLine;
	/**
	 * Number of leading model columns that refreshBlankLineButton tries to attach the filter to: 1
	 * normally, 4 when the trading-pro style is on.
	 */
	private static final int NUM_FILTER_FIELDS_DEFAULT = 1;
	private static final int NUM_FILTER_FIELDS_TP = 4;
	
	/**
	 * Counter of listed contracts that have a default quantity. The places that change it use
	 * different tests (>= 0 in loadState, removeLine and the purge path; > 0 in addTradables and
	 * SettingsListener), and SettingsListener rebuilds it from zero.
	 */
	private int numOfDefaultLots = 0;

	private OrderHandlerListener ohListener = new OrderHandlerListener();

	private SelectorButton topSelectorButton;
	private SelectorButton bottomSelectorButton;

	public ContractTablePanel(OrderHandler orderHandler, ContractTableTool tool,
			SelectorTreeModel.SelectorType selectorType) {
		// The timer drives timerExpired, which repaints the grid panel.
		super(1000);
		// The filter works on the mapped model; this panel listens to it for "filterProperty", and
		// it receives the "DeactivatedSelectedOrders" event fired when the tab loses activation.
		filter = new TreeFilter(tradableMappedListModel, selectorType);
		filter.addPropertyChangeListener(this);
		addPropertyChangeListener("DeactivatedSelectedOrders", filter);

		this.orderHandler = orderHandler;

		// Registered before any element is added, so every later insertion goes through
		// intervalAdded and gets its expiry listener and shadow copy.
		tradableList.addListDataListener(this);
		setLayout(new BorderLayout());

		// Re-assigns the field so that a null argument is replaced by a DefaultOrderHandler before
		// any later use.
		this.orderHandler = orderHandler == null ? new DefaultOrderHandler() : orderHandler;
		this.orderHandler.setShortKeys(this);
		this.tool = tool;
	}

	/**
	 * To be called immediately after the constructor, once the grids exist.
	 */
	protected void initialise() {

		// Must run after the subclass has assigned both grids; the order below matters because
		// createToolBar needs the card layout, the selector buttons and the lots spinner already
		// created.
		oneLineGrid.setName(null);

		twoLineGrid.setName(null);

		// CardLayout here
		cardLayout = new CardLayout();

		gridPanel = new JPanel(cardLayout);

		gridPanel.add(oneLineGrid, ONE_LINE_CARD);
		gridPanel.add(twoLineGrid, TWO_LINE_CARD);

		// The one-line card is shown here while oneLineOnView is still false; createToolBar's
		// selectView(true) brings the flag in line.
		cardLayout.show(gridPanel, ONE_LINE_CARD);

		// This panel receives row-selection and click events from both grids, but its handlers
		// always read from whichever grid getGrid returns.
		oneLineGrid.addGridListener(this);
		twoLineGrid.addGridListener(this);

		// Font and font-size changes from either grid are mirrored onto the other in
		// propertyChange.
		oneLineGrid.addPropertyChangeListener(this);
		twoLineGrid.addPropertyChangeListener(this);

		oneLineGrid.setOrderHandler(orderHandler);
		twoLineGrid.setOrderHandler(orderHandler);

		this.topSelectorButton = new SelectorButton(getSelectorType(), false);
		// Both selector buttons feed the one-line grid's model, whichever view is on screen.
		topSelectorButton.addTradableTableModel((AbstractTradableTableModel) oneLineGrid.getModel());
		topSelectorButton.setPopupPlacement(3);
		// The panel itself is the selection listener, so picks made in a selector arrive through
		// addTradables.
		topSelectorButton.addTradableSelectionListener(this);

		this.bottomSelectorButton = new SelectorButton(getSelectorType(), true);
		bottomSelectorButton.addTradableTableModel((AbstractTradableTableModel) oneLineGrid.getModel());
		bottomSelectorButton.addTradableSelectionListener(this);

		// couple top and bottom selector.
		topSelectorButton.setCopySelectors(bottomSelectorButton);
		bottomSelectorButton.setCopySelectors(topSelectorButton);

		/*
		 * create the top panel
		 */
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.putClientProperty("DisplayActionTextProperty", Boolean.FALSE);
		
		//Create lots Spinner 
		createLotsSpinner();
		
		topPanel.add(createToolBar(), BorderLayout.NORTH);
		topPanel.add(nortDockPanel, BorderLayout.SOUTH);

		add(topPanel, BorderLayout.NORTH);
		add(gridPanel, BorderLayout.CENTER);

		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
		// JTrader sessions get a bottom bar with the selector, pull buttons, tool buttons and lots
		// panel; other sessions place pull buttons and lots in the top toolbar instead.
		if (isJTraderUser()) {
			// left panel contains the left side of the bottom bar
			JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			leftPanel.add(bottomSelectorButton);			
			PullAllButton pullAllbutton = createPullAllButton();
	        leftPanel.add(pullAllbutton);
	        EventLogger.getInstance().registerForActionEventLogging(pullAllbutton); 		
			PopupButton pullButton = createPullButton();					
			leftPanel.add(pullButton);		
			EventLogger.getInstance().registerForActionEventLogging(pullButton);
			
			// add reflector button
            reflectorButton = toolButton.getReflectorButton();
            // Stays disabled until refreshToolButtons finds a valid selection.
            reflectorButton.setEnabled(false);
            leftPanel.add(reflectorButton);
            
            // The charts button is added only when the session reports feature 23 as supported.
            if (SessionContext.getSessionContext().getSession().isFeatureSupported(23)) {
                    JButton chartsButton = toolButton.getChartsButton();
                    leftPanel.add(chartsButton);
            }
            
            // The lots label and spinner are built once, so they go into this bottom panel only
            // for JTrader; the non-JTrader path in createToolBar uses them instead.
            JPanel lotsPanel = createLotsPanel();
            
            // --- right panel begins (right side of the bottom bar)
			JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			tradeButton = toolButton.getTradeButton();
			rightPanel.add(tradeButton);
			
			JPanel buttonPanel = new JPanel(new BorderLayout());
			buttonPanel.add(leftPanel, BorderLayout.WEST);
			buttonPanel.add(lotsPanel, BorderLayout.CENTER);
			buttonPanel.add(rightPanel, BorderLayout.EAST);
			
			southPanel.add(buttonPanel);
			
		}
		// The bottom dock area sits under the button bar; dock adds BOTTOM windows here.
		southPanel.add(southDockPanel);
		add(southPanel, BorderLayout.SOUTH);

		// give whole panel drop target capabilities
		DropTarget dt = new DropTarget(gridPanel, this);

		dt = new DropTarget(this.oneLineGrid, this);
		dt = new DropTarget(this.twoLineGrid, this);
		dt = new DropTarget(this, this);

		oneLineGrid.makeDropTarget(this);
		twoLineGrid.makeDropTarget(this);

		// Delete removes the selected rows and Insert adds a blank line whenever focus is anywhere
		// inside this panel.
		InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DEL");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "INS");
		ActionMap am = getActionMap();
		am.put("DEL", new RemoveTradableAction());
		am.put("INS", new AddBlankLineAction());
		
		// Both registrations are undone at the end of dispose.
		tool.addPropertyChangeListener("ACTIVE_MARKETS", activeMarketsPropertyChangeListener);
        GUISettings.getSettings().addPropertyChangeListener(listener);
	}

	/**
	 * Subclasses can override this to narrow which tradables the selector buttons offer.
	 */
	protected SelectorTreeModel.SelectorType getSelectorType() {
		return SelectorTreeModel.SelectorType.ALL;
	}

	/**
	 * createToolBar tolerates null from overrides of this and the next method and then leaves the
	 * button out.
	 */
	protected AbstractButton getClearFilterAction() {
		return new JButton(filter.getClearFilterAction(tradableMappedListModel));
	}

	protected AbstractButton getFilterButtonFilterAction() {
        return new JButton(filter.getStrategiesFilterAction(tradableMappedListModel));
	}
	
	public JPopupMenu getSettingsPopupMenu() {
		return settingsPopupMenu;
	}

	public void setOrderHandler(OrderHandler oh) {
		orderHandler = oh;
	}

	/**
	 * Applies typed numbers as lots only while a grid holds keyboard focus, and not while a
	 * blank-line title is being edited, so the digits go to that editor instead.
	 */
	public void setNumber(int number) {
		if (getGrid() == null || getOrderHandler() == null) return;

		if (isEditingBlankLine()) return;

		Component focusOwner =
			KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

		if (SwingUtilities.getAncestorOfClass(Grid.class, focusOwner) != null) {
			// the focus is on one of the grids.
			getOrderHandler().setLots(number);
		}
	}

 	/**
 	 * Registers on both the private support and the component, so events fired by either route
 	 * reach the listener.
 	 */
 	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(property, listener);
		super.addPropertyChangeListener(property, listener);
 	}

 	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(property, listener);
		super.removePropertyChangeListener(property, listener);
 	}

 	/**
 	 * Fires only through the private support, so only listeners added through the named-property
 	 * method above are reached.
 	 */
 	public void firePropertyChangeListener(String property, Object oldObj, Object newObj) {
 		propertyChangeSupport.firePropertyChange(property, oldObj, newObj);
 	}

	/**
	 * Copies the enclosing tab's default account into the account widget; does nothing outside a
	 * tab or when that tab has no default account.
	 */
	public void accountChanged() {
		TabbableComponent tc = TabbableComponent.getTabbableParent(this);
		if (tc != null) {
			TraderAccount ta = tc.getTabbedWindowDefaultAccount();
			if (ta != null) {
				accountSelectionWidget.setAccount(ta);
			}
		}
	}

	public JComponent getComponent() {
		return this;
	}

	private boolean isJTraderUser() {
		return SessionContext.getSessionContext().isJTrader();
	}

	/**
	 * A null entry in tabActions becomes a separator; non-JTrader sessions also get a leading
	 * separator after the one-line and two-line items.
	 */
	public void setTabActions(Action[] tabActions) {
		if (!(isJTraderUser())) {
			settingsPopupMenu.addSeparator();
		}
		for (Action a : tabActions) {
			if (a == null) {
				settingsPopupMenu.addSeparator();
			} else {
				settingsPopupMenu.add(a);
			}
		}
	}

	/**
	 * On activation of this panel: non-JTrader sessions push the order handler's account into the
	 * widget, and the first selected row's tradable is re-selected in the order handler. On
	 * deactivation the "DeactivatedSelectedOrders" event goes to the filter and the account
	 * widget.
	 */
	public TabbableComponent.TabEventListener getTabEventListener() {
		return new TabbableComponent.TabEventListener() {
			public void componentActivated(JComponent c, boolean active) {
				if (active) {
					AbstractTradableGrid g = getGrid();
					if (c == ContractTablePanel.this) {
						int[] rows = g.getSelectedRows();
						TraderAccount tc = null;
						if (!isJTraderUser()) {
							tc = orderHandler.getSelectedAccount();
						}
						if (tc != null) {
							accountSelectionWidget.setAccount(tc);
						}
						// A negative first row means nothing is selected, so the order handler's
						// tradable is left unchanged.
						if (rows != null && rows.length > 0 && rows[0] >= 0) {
							AbstractTradableTableModel model = (AbstractTradableTableModel)g.getModel();
							Tradable t = model.getTradable(g.viewRowToModelRow(rows[0]));
							orderHandler.setSelectedTradable(t);
						}
					}
				} else {
					// The arguments are old false and new true, so PropertyChangeSupport delivers
					// it because the two values differ.
					firePropertyChangeListener("DeactivatedSelectedOrders", active, !active);
				}
			}
		};
	}
	
	public void setToolBarComponentsEnabled(boolean enable) {
		//Ignore for now
		
	}

	/**
	 * The popup opens upward and uses a small triangle as its rollover icon.
	 */
	private AbstractButton newSettingsButton() {

		settingsButton = createSettingsPopupMenu();
		settingsButton.setPopupPlacement(SwingConstants.NORTH);
		ButtonUtils.configureRolloverButton(settingsButton, new TriangleIcon(5.0, SwingConstants.NORTH));
		return settingsButton;
	}

	/**
	 * Prices are followed on both models, but positions only on the one-line model.
	 */
	public void windowActivated() {
		((AbstractTradableTableModel)oneLineGrid.getModel()).startPriceListening();
		((AbstractTradableTableModel)twoLineGrid.getModel()).startPriceListening();
		((AbstractTradableTableModel)oneLineGrid.getModel()).startPositionListening();
	}

	public void windowDeactivated() {
		((AbstractTradableTableModel)oneLineGrid.getModel()).stopPriceListening();
		((AbstractTradableTableModel)twoLineGrid.getModel()).stopPriceListening();
		((AbstractTradableTableModel)oneLineGrid.getModel()).stopPositionListening();
	}

	/**
	 * Also sets the initial view, creates the account widget and starts listening to the order
	 * handler.
	 */
	private JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);

		leftBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
		leftBar.setOpaque(false);
		leftBar.add(newSettingsButton());
		leftBar.add(ButtonUtils.createNewButton(new SetFontAction()));
		leftBar.add(topSelectorButton);
		leftBar.add(ButtonUtils.createNewButton(new RemoveTradableAction()));
		// blankLine is assigned here before enableActiveMarketsFeature and refreshBlankLineButton
		// read it further down.
		leftBar.add(blankLine = ButtonUtils.createNewButton(new AddBlankLineAction()));
		AbstractButton up, down;
		leftBar.add(up = ButtonUtils.createNewButton(new UpAction()));
		leftBar.add(down = ButtonUtils.createNewButton(new DownAction()));
		
        // The purge button appears only for global-trading sessions.
        if (SessionContext.getSessionContext().getSession().isGlobalTrading())
        	leftBar.add(ButtonUtils.createNewButton(new PurgeAction()));
		
		down.setOpaque(false);

		Icon pressedIcon = new ToolBarIcon(ImageManager.getLocalizedImageIcon(compBundle, "ActiveMarketOffIcon"), false, false);
		activeMarketButton.setSelectedIcon(pressedIcon);
		leftBar.add(activeMarketButton);
		// Hides the active-markets button and restores any grouping when the tool has the feature
		// off.
		enableActiveMarketsFeature(tool.isActiveMarketsEnabled());

		//Resize row button
		Icon resizeRowIcon = new ToolBarIcon(ImageManager.getLocalizedImageIcon(compBundle, "ResizeRowOffIcon"), false, false);
		resizeRowButton.setSelectedIcon(resizeRowIcon);
		leftBar.add(resizeRowButton);
		// Starts the button from the one-line grid's current setting, inverted, and forces both
		// grids to agree with it.
		boolean isSelected = !oneLineGrid.isCellHeightResizingEnabled();
		resizeRowButton.setSelected(isSelected);
		oneLineGrid.setCellHeightResizingEnabled(!isSelected);
		twoLineGrid.setCellHeightResizingEnabled(!isSelected);
		// Either grid reporting a change of cellHeightResizingEnabledProperty updates both grids
		// and the inverted button state, so they cannot drift apart.
		PropertyChangeListener listener = new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				 if(evt.getPropertyName().equals("cellHeightResizingEnabledProperty")){
					 boolean newValue = (Boolean) evt.getNewValue();
					 oneLineGrid.setCellHeightResizingEnabled(newValue);
					 twoLineGrid.setCellHeightResizingEnabled(newValue);
					 resizeRowButton.setSelected(!newValue);
				 }
			}
		};
		oneLineGrid.addPropertyChangeListener(listener);
		twoLineGrid.addPropertyChangeListener(listener);

		// we do this so that we can fire action events as long as they are down
		up.setModel(new RepeatingButtonModel());
		down.setModel(new RepeatingButtonModel());

		// Toggling fires C_USE_IMPLIEDS into actionPerformed, which applies the new state to both
		// grids and the order handler.
		implieds = new JCheckBox(bundle.getString("Implieds"));
		implieds.setOpaque(false);
		implieds.setActionCommand(C_USE_IMPLIEDS);
		implieds.addActionListener(this);
		implieds.setSelected(orderHandler.getImpliedPrices());
		// The check box and the grids start from the order handler's current setting.
		setImpliedPrices(orderHandler.getImpliedPrices());
		implieds.setOpaque(false);
		leftBar.add(implieds);

		AbstractButton filterButton = getFilterButtonFilterAction();
		if (filterButton != null) {
			ButtonUtils.configureRolloverButton(filterButton, filterButton.getIcon());
			filterButton.setToolTipText(bundle.getString("FilterTitle"));
			leftBar.add(filterButton);
		}
		// The panel watches the clear button's "enabled" property, because propertyChange treats
		// that change as a filter change.
		clearFilters = getClearFilterAction();
		if (clearFilters != null) {
			ButtonUtils.configureRolloverButton(clearFilters, clearFilters.getIcon());
			clearFilters.setToolTipText(bundle.getString("ClearFilter"));
			clearFilters.addPropertyChangeListener(this);
			leftBar.add(clearFilters);
		}


		JPanel leftCompressor = new JPanel(new BorderLayout());
		leftCompressor.setOpaque(false);
		leftCompressor.add(leftBar, BorderLayout.WEST);

		toolBar.add(leftBar);

		toolBar.addSeparator();

		// Switches the flag to one-line and synchronizes the one-line model from the two-line one
		// (see oneLineOnView).
		selectView(true);

		// The widget also listens for "DeactivatedSelectedOrders" fired by the tab listener.
		accountSelectionWidget =
			new AccountSelectionWidget(bundle.getString("AccountText"), orderHandler);
		addPropertyChangeListener("DeactivatedSelectedOrders", accountSelectionWidget);
		// Account choices go straight to the order handler, and the grid is repainted because its
		// cells depend on the account.
		accountSelectionWidget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (orderHandler != null) {
					orderHandler.setSelectedAccount(accountSelectionWidget.getAccount());
					getGrid().repaint(); // repaint due to account change
				}
			}
		});

		accountSelectionWidget.setOpaque(false);

		// --- ACCOUNT BEGINS
		accountLabel = new JLabel(accountSelectionWidget.getTitle());

		// JTrader sessions start from the reference data's default trader account, others from the
		// order handler's current one.
		TraderAccount tc = null;
		if (isJTraderUser()) {
			tc = SessionContext.getSessionContext().getSession().getRefDataManager().getDefaultTraderAccount();
		} else {
			tc = orderHandler.getSelectedAccount();
		}

		if (tc != null) {
			accountSelectionWidget.setAccount(tc);
		}

		JPanel accountPanel = new JPanel(new GridBagLayout());
		accountPanel.setOpaque(false);
		GridBagConstraints gbCons = new GridBagConstraints();
		gbCons.gridy = 1;
		gbCons.gridx = 1;
		gbCons.gridheight = 1;
		gbCons.gridwidth = 1;
		
		// For non-JTrader sessions the lots panel sits in the toolbar before the account panel,
		// since the bottom bar is not built.
		if (!(isJTraderUser())) {
			//LOTS HERE
			JPanel lotsPanel = createLotsPanel();
			toolBar.add(lotsPanel);
		}
		// Account label placed here
		gbCons.gridx++;
		gbCons.insets = new Insets(0, 5, 0, 0);
		accountPanel.add(accountLabel, gbCons);
		gbCons.gridx++;
		gbCons.insets = new Insets(0, 0, 0, 2);
		accountPanel.add(accountSelectionWidget, gbCons);	
		// -- ACCOUNT ENDS
		toolBar.add(accountPanel);

		toolBar.addSeparator();

		// monitor order handler changes
		orderHandler.addPropertyChangeListener(ohListener);

		toolBar.add(Box.createHorizontalGlue());
		// The horizontal glue pushes these pull buttons to the right edge of the toolbar.
		if (!isJTraderUser()) {
			PopupButton pullButton = createPullButton();
			toolBar.add(pullButton);
			EventLogger.getInstance().registerForActionEventLogging(pullButton);
			
			PullAllButton button = createPullAllButton();
			toolBar.add(button);
			EventLogger.getInstance().registerForActionEventLogging(button);
			button.setText(bundle.getString("PullAllAccountOrders"));
		}

		return toolBar;
	}
	
	/**
	 * create a transparent panel with the label for lots field and the magnifying spinner
	 */
	private JPanel createLotsPanel(){
		JPanel lotsPanel = new JPanel(new GridBagLayout());
		lotsPanel.add(lotsLabel);
		lotsPanel.add(magnifyingLotsSpinner);
		lotsPanel.setOpaque(false);
		
		return lotsPanel;
	}

	/**
	 * make the order lot label and spinner
	 */
	private void createLotsSpinner(){
		// Both are bound to the order handler present at this point.
		lotsLabel = new JLabel(bundle.getString("Lots"));
		magnifyingLotsSpinner = new MagnifyingLotsSpinner(this.orderHandler);
	}

	private PopupButton createPullButton() {
		// Each call builds a new menu and stores it in pullPopupMenu, which dispose empties.
		pullPopupMenu = createPullButtonMenu();
		PopupButton pullButton = new PopupButton(bundle.getString("PullTrades"), null, pullPopupMenu);
		pullButton.setPopupPlacement(SwingConstants.NORTH);
		pullButton.setAutoResize(true);
		pullButton.setMargin(new Insets(0, 5, 0, 5));
		pullButton.setIcon(ImageManager.getLocalizedImageIcon(bundle, "Popup_image"));
		pullButton.setName("LiveQuotes.Pull");
		return pullButton;
	}

	private PullAllButton createPullAllButton() {
		// The button wraps the order handler's "PullAllAccountOrders" action.
		PullAllButton button = new PullAllButton(orderHandler.getAction("PullAllAccountOrders"));
		button.setName("LiveQuotes.PullAll");
		button.setMargin(new Insets(0, 5, 0, 5));
		return button;
	}

	/**
	 * One menu entry per pull action supplied by the order handler, added in the order given.
	 */
	protected JPopupMenu createPullButtonMenu() {
		JPopupMenu popupMenu = new JPopupMenu();
		BasicAction[] pullActions = orderHandler.getPullActions();
		for (BasicAction pullAction : pullActions) {
			pullAction.addTo(popupMenu);
		}
		return popupMenu;
	}

	/**
	 * Starts with the one-line and two-line view items; setTabActions later appends tab actions to
	 * the same menu.
	 */
	protected PopupButton createSettingsPopupMenu() {
		settingsPopupMenu = new JPopupMenu();
		settingsPopupMenu.add(new JMenuItem(new ContractTablePanel.OneLineAction()));
		settingsPopupMenu.add(new JMenuItem(new ContractTablePanel.TwoLinesAction()));
		return new PopupButton("", null, settingsPopupMenu);
	}

	/**
	 * No-op when the requested view is already showing; otherwise the current model's state is
	 * copied into the target model before the flip.
	 */
	private void selectView(boolean oneLine) {
		if (oneLine == oneLineOnView) return;

		AbstractTradableTableModel srcModel = (AbstractTradableTableModel)getGrid().getModel();
		AbstractTradableTableModel targetModel = (AbstractTradableTableModel)getGrid(oneLine).getModel();

		// Must happen before oneLineOnView changes, because getGrid() picks the source grid from
		// that flag.
		srcModel.synchronize(targetModel); // Synchronize the new model with the previous one.

		oneLineOnView = oneLine;

		cardLayout.show(gridPanel, oneLine ? ONE_LINE_CARD : TWO_LINE_CARD);

		if (oneLine) {
			twoLineGrid.getAction("SetFontAction");
		}
	}

	public void setOneToOneLineView(boolean cond) {
		selectView(cond);
	}

	public TraderAccount getTraderAccount() {
		if (orderHandler == null) {
			return null;
		}
		return orderHandler.getSelectedAccount();
	}

	/**
	 * Keeps both grids and the order handler on one implied-prices setting.
	 */
	private void setImpliedPrices(boolean cond) {
		oneLineGrid.setImpliedPrices(cond);
		twoLineGrid.setImpliedPrices(cond);
		orderHandler.setImpliedPrices(cond);
	}

	/**
	 * Restores the user's last grid selection in the order handler before handing the override
	 * action to both grids.
	 */
	public void setEmbeddedTicket(TradeAction overridingTradeAction) {
		orderHandler.setSelectedTradable(userSelection);

		oneLineGrid.setTradeAction(overridingTradeAction);
		twoLineGrid.setTradeAction(overridingTradeAction);
	}

	public Rectangle getPopupHostArea() {
		return null;
	}

	/**
	 * Restores the contracts list and the view settings from the given node.
	 * The contracts node contains all the contracts in the grid.
	 * @param node
	 */
	public void loadState(Preferences node) throws BackingStoreException {
		// Reads back what saveState wrote. Contracts are appended to tradableList, so this is
		// expected to run on an empty panel. Missing nodes and keys fall back to one-line view and
		// implied prices on.
		RefDataManager datamanager = SessionContext.getSessionContext().getSession().getRefDataManager();

		//fetch all the contracts and add them to the list.
		Map<Integer,String> tempMap = new TreeMap<Integer,String>();

		if (node.nodeExists(SELECTED_CONTRACTS_NODE)) {
			Preferences selectorNode = node.node(SELECTED_CONTRACTS_NODE);
			String[] keys = selectorNode.keys();
			for (int t=0;t<keys.length;t++) {
				try {
					Integer tempInt = new Integer(keys[t]);
					tempMap.put(tempInt, selectorNode.get(keys[t],null));
				} catch(NumberFormatException _nfe) {
					// A non-numeric key is logged and that entry skipped; the other rows still
					// load.
					logger.error("Could not load LiveQuotes elements. Non numerical row node "
							+ "( " + t + " )", _nfe);
				}
			}
			
			for (String value : tempMap.values()) {
				if (value == null) {
					continue;
				}
				// Blank-line entries are stored as "blank#title" and turn back into EmptyObjects
				// carrying that title.
				if (value.startsWith("blank")) {
					tradableList.addElement(createEmptyObject(value));
				}				
				Tradable t = datamanager.getTradableFromCode(value);
				GUIContractSettings settings = GUISettings.getContractSettings();
				if (t != null){
					tradableList.addElement(t);
					// Counts contracts with a configured default quantity so the order handler can
					// switch the default-lots display.
					if (settings.getContractDefaultQuantity(t) >= 0){
						numOfDefaultLots++;
					}
				}				
				refreshDefaultLotsDisplayMode();
				refreshToolButtons();
			}
		}
		tempMap.clear();
		
		// A stored ungrouped list means grouping was active at save time. Entries are ordered
		// numerically as above, and codes the reference data no longer resolves are dropped.
		if (node.nodeExists(UNGROUPED_CONTRACTS_NODE)) {
			ungroupedTradableList = new DefaultListModel();
			Preferences ungroupedTradableNode = node.node(UNGROUPED_CONTRACTS_NODE);
			String[] keys = ungroupedTradableNode.keys();
			Map<Integer, Tradable> tempTradableMap = new TreeMap<Integer, Tradable>();
			for(String key : keys){
				String value = ungroupedTradableNode.get(key, null);
				if(value != null){
					Tradable t = null;
					Object o;
					if(value.startsWith("blank")){
						o = createEmptyObject(value);
					} else {
						o = datamanager.getTradableFromCode(value);
					}
					if(o != null){
						// ugly casting to Tradables.
						tempTradableMap.put(Integer.parseInt(key), (Tradable)o);
					}
				}
			}
			for(Tradable t : tempTradableMap.values()){
				ungroupedTradableList.addElement(t);
			}
			tempTradableMap.clear();
		} else {
			ungroupedTradableList = null;
		}

		// The view, the implied-prices setting, the order handler, the filter and then each grid's
		// column state are restored in that order.
		boolean oneLine = node.getBoolean(ONE_LINE_KEY, true);
		selectView(oneLine);

		boolean isImplied = node.getBoolean(USE_IMPLIED_PRICES_KEY, true);
		setImpliedPrices(isImplied);
		implieds.setSelected(isImplied);

		orderHandler.loadState(node.node(ORDER_HANDLER_PREFKEY));
		Preferences gridNode = node.node(GRID_PREF_KEY);

		filter.loadState(node);
		oneLineGrid.loadState(gridNode.node(ONE_LINE_PREFKEY));
		twoLineGrid.loadState(gridNode.node(TWO_LINES_PREFKEY));
	}
	
	/**
	 * "blank#Spreads" splits into ["blank","Spreads"] and gives the title "Spreads"; "blank#" or
	 * "blank" leaves a single part and gives an empty title.
	 */
	private EmptyObject createEmptyObject(String value){
		EmptyObject emptyObject = new EmptyObject();
		emptyObject.setShortDisplayName(value.split(BLANK_LINE_DELIMITER).length > 1 ? value.split(BLANK_LINE_DELIMITER)[1] :"");
		return emptyObject;
	} 

	/**
	 * Writes each row under its index as a string: a contract code, or "blank#" plus the title for
	 * blank lines. The ungrouped list, view flag, implieds, order handler, grid columns and filter
	 * follow.
	 */
	public void saveState(Preferences node) throws BackingStoreException {
		//save the list of contracts. the contracts the grid has at the moment.
		Preferences selectorNode = node.node(SELECTED_CONTRACTS_NODE);
		// Clearing first removes keys left over from a longer list saved earlier.
		selectorNode.clear();
		for (int i=0; i<tradableList.getSize(); i++) {
			Tradable tradable = (Tradable)tradableList.getElementAt(i);
			if (tradable == null || (tradable instanceof EmptyObject)) {
				selectorNode.put("" + i, getBankLineCode(tradable));
			} else {
				Commodity commodity = tradable.getCommodity();
				if (commodity != null) {
					Tradable.Type type = tradable.getType();
					// preload the specified contract
					if (type == Tradable.Type.STRATEGY || type == Tradable.Type.FUTURE ) {
						// Commodities of strategy and future rows are registered to be preloaded
						// at the next login; option and stock rows are not.
						SessionContext.getSessionContext().preloadAtLogin(commodity, tradable.getType());
					} else if (type == Tradable.Type.OPTION || type == Tradable.Type.STOCK) {
						// options and stocks are not preloaded
					}
				}
				selectorNode.put("" + i, tradable.getCode());
			}
		}
		// Flushes so the list reaches the backing store even if later steps throw.
		selectorNode.flush();
		
		// The ungrouped list is saved only while grouping is active; otherwise an old node is
		// removed, so loadState will not rebuild a stale grouping.
		if(ungroupedTradableList != null){
			Preferences ungroupedContractsNode = node.node(UNGROUPED_CONTRACTS_NODE);
			ungroupedContractsNode.clear();
			int size = ungroupedTradableList.getSize();
			for (int i=0; i< size ; i++ ) {
				Tradable tradable = (Tradable)ungroupedTradableList.getElementAt(i);
				if(tradable == null || (tradable instanceof EmptyObject)){
					ungroupedContractsNode.put(""+i, getBankLineCode(tradable));
				} else {
					ungroupedContractsNode.put(""+i, tradable.getCode());
				}
			}
			ungroupedContractsNode.flush();
		} else if (node.nodeExists(UNGROUPED_CONTRACTS_NODE)) {
			node.node(UNGROUPED_CONTRACTS_NODE).removeNode();
		}
		
		node.putBoolean(ONE_LINE_KEY, oneLineOnView);
		node.putBoolean(USE_IMPLIED_PRICES_KEY, implieds.isSelected());

		orderHandler.saveState(node.node(ORDER_HANDLER_PREFKEY));
		Preferences gridNode = node.node(GRID_PREF_KEY);
		oneLineGrid.saveState(gridNode.node(ONE_LINE_PREFKEY));
		twoLineGrid.saveState(gridNode.node(TWO_LINES_PREFKEY));
		filter.saveState(node);
	}
	
	/**
	 * For a blank line titled "Spreads" this yields "blank#Spreads", which createEmptyObject
	 * splits back.
	 */
	private String getBankLineCode(Tradable tradable){
		return "blank" + BLANK_LINE_DELIMITER + tradable.getCode();
	} 
	
	/**
	 * Only the implieds check box is wired to this listener in the shown code; other commands are
	 * logged as errors.
	 */
	public void actionPerformed(ActionEvent evt) {
		String c = evt.getActionCommand();
		if (C_USE_IMPLIEDS.equals(c)) {
			setImpliedPrices(implieds.isSelected());
		} else if (C_ONE_LINE_GRID.equals(c) || C_TWO_LINE_GRID.equals(c)) {
			selectView(oneLineOnView);
		} else {
			logger.error("ContractTablePanel.actionPerformed: Unknown action command (" + c + ")");
		}
	}

	/**
	 * Dispatches on the event source first: grid font events, then tradable expiry, then filter
	 * changes.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		Object source = evt.getSource();

		if (source == oneLineGrid) {
			if (name.equals("font")) {
				// An open separator editor is cancelled before the font changes under it.
				cancelSeparatorEditing();
				twoLineGrid.setFont(oneLineGrid.getFont());
			} else if (name.equals("fontSizes")) {
				cancelSeparatorEditing();
				twoLineGrid.setFontSizes(
						oneLineGrid.getMinimumFontSize(),
						oneLineGrid.getMaximumFontSize());
			}
		} else if (source == twoLineGrid) {
			if (name.equals("font")) {
				oneLineGrid.setFont(twoLineGrid.getFont());
			} else if (name.equals("fontSizes")) {
				oneLineGrid.setFontSizes(
						twoLineGrid.getMinimumFontSize(),
						twoLineGrid.getMaximumFontSize());
			}
			// Every property event from the two-line grid, not only font ones, re-applies the
			// grouping.
			updateTradableList();
		} else if (name.equals("ExpiryStatus") && source instanceof Tradable) {
			Tradable tradable = (Tradable) source;
			if (tradable.getExpiryStatus() == ExpiryStatus.PURGED) {
				if (GUISettings.getContractSettings().getContractDefaultQuantity(tradable) >= 0){
					numOfDefaultLots--;
				} 
				tradableList.removeElement(tradable);
				getGrid().clearRowSelection();
				refreshDefaultLotsDisplayMode();
				refreshToolButtons();
			}
		} else if (name.equals("filterProperty")) {
			refreshBlankLineButton();
			updateTradableList();
		} else if (source == clearFilters && name.equals("enabled")) {
			refreshBlankLineButton();
			updateTradableList();
		}
	}

	private void refreshBlankLineButton(){
    	// Ensures the filter is attached to the name columns of both grids, then enables the
    	// blank-line button only when neither the filter nor active markets is narrowing the list.
    	int filteredFieldsCount = Branding.isTradingProStyleEnabled() ? ContractTablePanel.NUM_FILTER_FIELDS_TP : ContractTablePanel.NUM_FILTER_FIELDS_DEFAULT;
		
    	for(int i = 0;i < filteredFieldsCount; i++){
			setFilter(i, oneLineOnView);
			setFilter(i, !oneLineOnView);
		}
		blankLine.setEnabled(!activeMarketButton.isSelected() && !filter.inUse());
	}

	/**
	 * Restores the full list first, so each new filter or active-markets state is applied to all
	 * rows rather than to rows already removed.
	 */
	private void updateTradableList(){
		restoreUngroupedTradableList();
		if(!blankLine.isEnabled()){
			groupFilteredTradables(activeMarketButton.isSelected());
		}
	}
	/**
	 * Set a filter for the given modelIndex, if it is a TradableNameRenderer and doesn't already have a filter.
	 * @param modelIndex the model index of the column
	 * @param oneLineOnView
	 */
	private void setFilter(int modelIndex, boolean oneLineOnView) {

		// Finds the column whose model index matches, and attaches the shared filter only to a
		// name column that has no filter yet, so repeated calls do not replace it.
		TableModel tableModel = getGrid(oneLineOnView).getModel();
		ExtendedTableColumn tableColumn = null;
		for (int i=0; i<tableModel.getColumnCount(); i++) {
			tableColumn = (ExtendedTableColumn)getGrid(oneLineOnView).getTableColumn(i);
			if (modelIndex == tableColumn.getModelIndex())
				break;
		}

		if (tableColumn.getCellRenderer() instanceof TradableNameRenderer
				&& tableColumn.getColumnFilter() == null) {
			tableColumn.setColumnFilter(filter);
		}
	}

	/**
	 * Appends retrieved tradables, skipping those already listed, and selects the last one
	 * processed. The grid holds at most 10000 rows of its current model. Failures are shown to the
	 * user as warnings rather than thrown.
	 */
	public void addTradables(ArrayList<Tradable> retrievedTradables) {
		// The maximum number of rows is hardcoded.
		int maxRows = 10000;
		AbstractTradableTableModel gridModel = ((AbstractTradableTableModel)getGrid().getModel());
		try {
			RemovableRangeArrayList<Tradable> tradables = new RemovableRangeArrayList<Tradable>(retrievedTradables);

			if (gridModel.getRowCount() + tradables.size() > maxRows) {

	    		// Example: 9990 rows plus 15 incoming gives 15 + 9990 - 10000 = 5 too many, so
	    		// start is 10 and only the first 10 are kept.
	    		int lopThisMuch = tradables.size() + gridModel.getRowCount() - maxRows;
	    		int start = tradables.size() - lopThisMuch;
	    		tradables.removeRange(start, tradables.size());

	    		MessagePoster.alert("Maximum reached.  Only the first " + start + " were added", ProMarkMessageSubTypes.USER_INPUT, 5);
	    	}

			Iterator<Tradable> iter = tradables.iterator();
	    	Tradable t = null;
	    	GUIContractSettings settings = GUISettings.getContractSettings();
	        while (iter.hasNext()) {
	            t = iter.next();
	            
	            // A duplicate is not re-added to the list, but it is still appended to the
	            // ungrouped list when grouping is on and it is missing there.
	            if (!tradableList.contains(t)) {
	                tradableList.addElement(t);
	                if (settings.getContractDefaultQuantity(t) > 0){
	    				numOfDefaultLots++;
	    			}
	            }
				if(ungroupedTradableList != null && t != null && !(ungroupedTradableList.contains(t))){
					ungroupedTradableList.addElement(t);
				}
	        }
	        // t is the last element of the trimmed list, so the final tradable becomes selected;
	        // its row comes from its list index through the model's mapping.
	        if (t != null) {
	        	getGrid().setSelectedTradable(t);
	        	AbstractCompoundObjectTableModel model = (AbstractCompoundObjectTableModel) getGrid().getModel();
				int row = model.getTableRowIndex(tradableList.indexOf(t));
	    		getGrid().setSelectedRow(row);
	    	}
	        refreshDefaultLotsDisplayMode();
	        refreshToolButtons();
		} catch (Exception e) {
			MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, this);
			logger.debug("Failed to add Tradabales", e);
		}
	}

	/**
	 * Inserts at a table row, moving tradables that are already listed. Row and list-index mapping
	 * go through the grid model, so in two-line view a row need not equal a list index.
	 */
	public void addTradables(ArrayList<Tradable> retrievedTradables, int row) {

		// The maximum number of rows is hardcoded.
		int maxRows = 10000;
		AbstractTradableTableModel gridModel = ((AbstractTradableTableModel)getGrid().getModel());
		try {
			RemovableRangeArrayList<Tradable> tradables = new RemovableRangeArrayList<Tradable>(retrievedTradables);

			if (gridModel.getRowCount() + tradables.size() > maxRows) {

	    		int lopThisMuch = tradables.size() + gridModel.getRowCount() - maxRows;
	    		int start = tradables.size() - lopThisMuch;
	    		tradables.removeRange(start, tradables.size());

	    		MessagePoster.userMessage("Maximum reached.  Only the first " + start + " were added", Message.MessageSeverity.WARN, this);
	    	}

			Iterator<Tradable> iter = tradables.iterator();
	    	Tradable t = null;
	    	GUIContractSettings settings = GUISettings.getContractSettings();
	        while (iter.hasNext()) {
	            t = iter.next();
	            if (tradableList.contains(t)) {
	            	// Example, assuming one table row per list entry: list [A,B,C], drop [A] at
	            	// row 2. A sits at index 0 < 2, so row becomes 1; removing gives [B,C], and
	            	// inserting at index 1 gives [B,A,C].
	            	if(tradableList.indexOf(t) < row){
	            		row--;
	            	}
	            	tradableList.removeElement(t);
	            	if (settings.getContractDefaultQuantity(t) > 0){
	    				numOfDefaultLots--;
	    			}
	            }
	            AbstractTradableTableModel model = (AbstractTradableTableModel)getGrid().getModel();
				// The post-increment puts several dropped tradables one after another, in their
				// given order.
				int index = model.getListIndex(row++);
				tradableList.add(index, t);
				if (settings.getContractDefaultQuantity(t) > 0){
					numOfDefaultLots++;
				}
				if(ungroupedTradableList != null && t != null && !(ungroupedTradableList.contains(t))){
					ungroupedTradableList.addElement(t);
				}
	        }

	        if (t != null) {
	        	getGrid().setSelectedTradable(t);
	        	try {
	        		// row has already moved past the last insert, so row-1 is that tradable's row;
	        		// a rejected row is ignored.
	        		getGrid().setSelectedRow(row-1);
	        	} catch(IllegalArgumentException e) {}
	    	}
	        refreshDefaultLotsDisplayMode();
	        refreshToolButtons();
		} catch (Exception e) {
			MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.ALERT, this);
			logger.error("Failed to add Tradabales", e);
		}
	}

	public Tradable getSelectedTradable() {
		return orderHandler.getSelectedTradable();
	}

	/**
	 * Unhooks the listeners registered in the constructor and initialise and disposes child
	 * widgets. The order handler is disposed and nulled, so the orderHandler null checks in
	 * refresh methods then return early.
	 */
	public void dispose() {
		if (topSelectorButton != null) topSelectorButton.removeTableRowEntryListener();
		if (bottomSelectorButton != null ) bottomSelectorButton.removeTableRowEntryListener();
		if (accountSelectionWidget != null ) accountSelectionWidget.dispose();
		if (settingsButton != null) settingsButton.removeAll();
		if (settingsPopupMenu != null) settingsPopupMenu.removeAll();
		if (oneLineGrid != null) {
			oneLineGrid.removeGridListener(this);
			oneLineGrid.removePropertyChangeListener(this);
			oneLineGrid.dispose();
		}
		if (twoLineGrid != null) {
			twoLineGrid.removeGridListener(this);
			twoLineGrid.removePropertyChangeListener(this);
			twoLineGrid.dispose();
		}
		if (implieds != null) {
			implieds.removeActionListener(this);
		}
		if ( pullPopupMenu != null) pullPopupMenu.removeAll();
		if (magnifyingLotsSpinner != null) { 
			magnifyingLotsSpinner.dispose(); 
		}		
		if(orderHandler != null) { 
			orderHandler.dispose();
			orderHandler=null;
		}
		if(filter != null) {
			filter.removePropertyChangeListener(this);
		}
		// Clearing fires intervalRemoved, which detaches the expiry listeners from every contract
		// still listed.
		tradableList.clear();
		tool.removePropertyChangeListener("ACTIVE_MARKETS", activeMarketsPropertyChangeListener);
		GUISettings.getSettings().removePropertyChangeListener(listener);
		
	}

	public OrderHandler getOrderHandler() {
		return orderHandler;
	}

	public ListModel getListModel() {
		return tradableList;
	}

	/**
	 * Whether the tradable is listed, directly or as a sub object of a listed tradable.
	 */
	public boolean isTradableShownOnScreen( Tradable tradable){
        // Checks direct membership, then one level of sub-objects of each listed tradable; deeper
        // nesting is not searched.
        boolean isShown = false;
        if (tradableList.contains(tradable)){
            isShown = true;
        } else {
            for (int i = 0; i < tradableList.size(); i++){
                Tradable t = (Tradable)tradableList.get(i);
                if(t != null){
                    List<Tradable> tradables = t.getSubObjects();
                    if(tradables != null){
                        if(tradables.contains(tradable)){
                            isShown = true;
                            break;
                        }
                    }
                }
            }
        }
        return isShown;
    }
	
	class OneLineAction extends BasicAction {
		OneLineAction() {
			super(ContractTablePanel.bundle.getString("OneLine"));
			javax.swing.Icon icon = ImageManager.getLocalizedImageIcon(bundle, "OneLine_image");
			putValue(Action.SMALL_ICON, icon);
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// Goes through setOneToOneLineView, so picking the view already shown changes nothing.
			setOneToOneLineView(true);
		}
	}

	class TwoLinesAction extends BasicAction {
		TwoLinesAction() {
			super(ContractTablePanel.bundle.getString("TwoLines"));
			javax.swing.Icon icon = ImageManager.getLocalizedImageIcon(bundle, "TwoLines_image");
			putValue(Action.SMALL_ICON, icon);
		}

		public void actionPerformed(ActionEvent actionEvent) {
			setOneToOneLineView(false);
		}
	}

	class SetFontAction extends BasicAction {

		SetFontAction() {
			super(bundle.getString("FontsActionLabel"), bundle.getString("FontsMessage"), GUIGrid.FONT_ACTION_ICON, bundle.getString("FontsToolTip"));
		}

		public void actionPerformed(ActionEvent evt) {
			// The dialog edits the visible grid; propertyChange then copies the new font to the
			// hidden grid.
			if (oneLineOnView) {
				FontDialogPane.displayDialog(oneLineGrid);
			} else {
				FontDialogPane.displayDialog(twoLineGrid);
			}
		}
	}
	private class RemoveTradableAction extends BasicAction {
		RemoveTradableAction() {
			super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "Remove_image"), compBundle.getString("tt_remove"));
			setProxyEnabled(false);
		}
		public void actionPerformed(ActionEvent evt){
			removeLine();
		}
	}

	private class AddBlankLineAction extends BasicAction {
		AddBlankLineAction() {
			super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "BlankLine_image"), compBundle.getString("tt_blank"));
			setProxyEnabled(false);
		}
		public void actionPerformed(ActionEvent evt){
			addBlankLine();
		}
	}

	private class UpAction extends BasicAction {
		UpAction() {
			super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "Up_image"),compBundle.getString("tt_up"));
			setProxyEnabled(false);
		}
		public void actionPerformed(ActionEvent evt){
			moveUpLine();
		}
	}

	private class DownAction extends BasicAction {
		DownAction() {
			super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "Down_image"),compBundle.getString("tt_down"));
			setProxyEnabled(false);
		}
		public void actionPerformed(ActionEvent evt){
			moveDownLine();
		}
	}

	private class ActiveMarketAction extends BasicAction {
		ActiveMarketAction() {
			super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "ActiveMarketOnIcon"),compBundle.getString("tt_active_market"));
			setProxyEnabled(false);
		}
		public void actionPerformed(ActionEvent evt){
			// Switching on groups the list down to active markets; switching off restores the full
			// order. Blank lines stay disabled while either grouping applies.
			if(activeMarketButton.isSelected()){
				groupFilteredTradables(true);
			} else{
				restoreUngroupedTradableList();
			}
			blankLine.setEnabled(!filter.inUse() && !activeMarketButton.isSelected());
		}
	}

	private class ResizeRowAction extends BasicAction{
		public ResizeRowAction() {
			super(null, null, ImageManager.getLocalizedImageIcon(compBundle, "ResizeRowOnIcon"), compBundle.getString("tt_resize_row"));
			setProxyEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Button selected means resizing off, matching the inverted state set in
			// createToolBar.
			oneLineGrid.setCellHeightResizingEnabled(!resizeRowButton.isSelected());
			twoLineGrid.setCellHeightResizingEnabled(!resizeRowButton.isSelected());
		}

	}

	/**
	 * Inserts a blank line after the first selected row's list entry, or appends one when nothing
	 * is selected. While grouping is on, the blank line is also placed after the same tradable in
	 * the ungrouped list; that is skipped when the tradable is not found there or nothing is
	 * selected.
	 */
	private void addBlankLine() {

		int[] sel = getGrid().getSelectedRows();

		if (sel != null && sel.length > 0) {

			AbstractTradableTableModel model = (AbstractTradableTableModel) getGrid().getModel();
			int index = model.getListIndex(sel[0]);

			tradableList.add(index + 1, new com.peltalor.api.EmptyObject());
			if(ungroupedTradableList != null){
				Tradable t = (Tradable)tradableList.getElementAt(index);
				int ungroupedIndex = ungroupedTradableList.indexOf(t);
				if(ungroupedIndex >= 0){
					ungroupedTradableList.add(ungroupedIndex+1, new com.peltalor.api.EmptyObject());
				}
			}


		} else {
			tradableList.addElement(new com.peltalor.api.EmptyObject());
		}
	}

	/**
	 * Restores the user's last grid selection into the order handler on activation and clears it
	 * on deactivation.
	 */
	public void activate(boolean activate) {
		if (activate) {
			orderHandler.setSelectedTradable(userSelection);
		} else {
			orderHandler.setSelectedTradable(null);
		}
	}

	public boolean setTradeAction(TradeAction overridingTradeAction) {
		// Lots and account controls are hidden while an overriding trade action is set. Because &&
		// short-circuits, twoLineGrid is only given the action when oneLineGrid returns true.
		setLotsAndAccountSelectorVisible(overridingTradeAction == null);
		return oneLineGrid.setTradeAction(overridingTradeAction) && twoLineGrid.setTradeAction(overridingTradeAction);
	}

	public DockAreaOwner getDockArea() {
		return this;
	}

	public TreeFilter getFilter() {
		return filter;
	}

	/**
	 * Removes every selected row from the list and from the ungrouped copy, clears the order
	 * handler's tradable if it was removed, then selects the row that takes the place of the last
	 * index handled, or the last row when the list got shorter than that index.
	 */
	private void removeLine() {
		AbstractTradableTableModel model = (AbstractTradableTableModel) getGrid().getModel();
		int[] sel = getGrid().getSelectedRows();

		if (sel != null && sel.length > 0) {
			int index = 0;
			int nextSelectedRow = -1;
			// Walks selected rows from the end so earlier positions stay valid. In two-line view
			// each tradable spans two selected rows, so the step is 2.
			for (int selectedIndex=sel.length-1; selectedIndex>=0;) {
				index = model.getListIndex(sel[selectedIndex]);
				Tradable t = (Tradable)tradableMappedListModel.getElementAt(index);
				if (t != null && orderHandler.getSelectedTradable() == t) {
					orderHandler.setSelectedTradable(null);
				}
				if(ungroupedTradableList != null && t != null){
					ungroupedTradableList.removeElement(t);
				}

				if(GUISettings.getContractSettings().getContractDefaultQuantity(t) >= 0){
					numOfDefaultLots--;
				}

				tradableList.removeElement(t);
				selectedIndex = oneLineOnView ? --selectedIndex : (selectedIndex-2);
			}

			removeBlankLineEditor();

			// Set the selected row to the one that now occupies the deleted row's position.
			if (index < tradableMappedListModel.getSize())
				nextSelectedRow = model.getTableRowIndex(index);
			else if (tradableMappedListModel.getSize() > 0)
				nextSelectedRow = model.getTableRowIndex(tradableMappedListModel.getSize()-1); // Otherwise, select last row
			// A value of -1 (empty list) is passed through to the grid as no row.
			getGrid().setSelectedRow(nextSelectedRow);
			refreshDefaultLotsDisplayMode();
			refreshToolButtons();
		}
	}

	/**
	 * Moves the first selected row's entry up by one list position, one table row in one-line view
	 * and two in two-line view, and swaps the blank-line titles of the two rows with it.
	 */
	private void moveUpLine() {
		AbstractTradableTableModel model = (AbstractTradableTableModel) getGrid().getModel();
		boolean isTwoLine = model.isTwoLine();
		int[] sel = getGrid().getSelectedRows();

		if (sel != null && sel.length > 0) {
			int fromViewRow = sel[0];

			// Example in two-line view: selected row 2 moves, since 2 - 2 = 0 > -1, while row 0 or
			// 1 cannot.
			if (fromViewRow - (isTwoLine ? 2 : 1) > -1) {
				int fromModelRow = getGrid().viewRowToModelRow(fromViewRow);
				int toModelRow = getGrid().viewRowToModelRow(fromViewRow - (isTwoLine ? 2 : 1));
				int index = model.getListIndex(fromModelRow);

				String fromTitle = model.getBlankLineTitle(fromModelRow);
				String toTitle = model.getBlankLineTitle(toModelRow);

				Object movedTradable = tradableList.getElementAt(index);
				// The entry above is kept so the same swap can be made in the ungrouped list.
				Object previousTradable = tradableList.getElementAt(index-1);
				tradableList.remove(index);
				tradableList.add(index-1, movedTradable);
				getGrid().setSelectedRow(model.getTableRowIndex(index-1));
				getGrid().scrollToRow(model.getTableRowIndex(index-1));

				swapUngroupedTradableList(movedTradable, previousTradable);

				// An open title editor is cancelled first, so it cannot write over the swapped
				// titles.
				cancelSeparatorEditing();
				model.setBlankLineTitle(fromModelRow, toTitle);
				model.setBlankLineTitle(toModelRow, fromTitle);

			}
		}
	}

	/**
	 * Mirrors moveUpLine downward; the bound is checked on the list index, so the last entry does
	 * not move.
	 */
	private void moveDownLine() {
		AbstractTradableTableModel model = (AbstractTradableTableModel) getGrid().getModel();
		boolean isTwoLine = model.isTwoLine();

		int[] sel = getGrid().getSelectedRows();
		if (sel != null && sel.length > 0) {
			int fromViewRow = sel[0];
			if (fromViewRow >= 0){
				int fromModelRow = getGrid().viewRowToModelRow(fromViewRow);
				int toModelRow = getGrid().viewRowToModelRow(fromViewRow + (isTwoLine ? 2 : 1));

				int index = model.getListIndex(fromModelRow);
				if (index >= tradableList.getSize()-1) {
					return; // can't move down
				}

				String fromTitle = model.getBlankLineTitle(fromModelRow);
				String toTitle = model.getBlankLineTitle(toModelRow);

				Object movedTradable = tradableList.getElementAt(index);
				Object nextTradable = tradableList.getElementAt(index+1);
				tradableList.remove(index);
				tradableList.add(index+1, movedTradable);
				getGrid().setSelectedRow(model.getTableRowIndex(index+1));
				getGrid().scrollToRow(model.getTableRowIndex(index+1));

				swapUngroupedTradableList(movedTradable, nextTradable);

				cancelSeparatorEditing();
				model.setBlankLineTitle(fromModelRow, toTitle);
				model.setBlankLineTitle(toModelRow, fromTitle);

			}
		}
	}

	/**
	 * Swaps the two entries in place by position; both must be present in the ungrouped list
	 * whenever it is not null.
	 */
	private void swapUngroupedTradableList(Object first, Object second){
		if(ungroupedTradableList != null){
			int index1 = ungroupedTradableList.indexOf(first);
			int index2 = ungroupedTradableList.indexOf(second);

			ungroupedTradableList.remove(index1);
			ungroupedTradableList.add(index1, second);

			ungroupedTradableList.remove(index2);
			ungroupedTradableList.add(index2, first);
		}
	}
	
	private void cancelSeparatorEditing(){
		// Assumes the grid's table UI is a LineControllingTableUI; the next two helpers make the
		// same cast.
		LineControllingTableUI tableUI = (LineControllingTableUI) getGrid().getTableUI();
		tableUI.cancelEditing();
	}
	
	private void removeBlankLineEditor(){
		LineControllingTableUI tableUI = (LineControllingTableUI) getGrid().getTableUI();
		tableUI.removeBlankLineEditor();
	}

	/**
	 * Treated as editing a blank line when no tradable is selected in the order handler and the
	 * table UI holds focus.
	 */
	private boolean isEditingBlankLine(){
		LineControllingTableUI tableUI = (LineControllingTableUI) getGrid().getTableUI();
		return getOrderHandler().getSelectedTradable() == null &&
				tableUI.isFocusOwner();
	}

	public void intervalAdded(ListDataEvent e) {
		if (e.getSource() == tradableList) {
			//Just install expiry property change listeners on contracts.
			for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
				// Only Tradable entries get the listener, but every entry is mirrored into the
				// shadow list so its indices stay equal to tradableList's.
				if (tradableList.get(i) instanceof Tradable) {
					((Tradable) tradableList.get(i)).addPropertyChangeListener("ExpiryStatus", this);
				}
				shadowTradableList.add(i, tradableList.get(i));
			}
		}
	}

	public void intervalRemoved(ListDataEvent e) {
		if (e.getSource() == tradableList) {
			//Just de-install expiry property change listeners on contracts
			for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
				// The removed elements are already gone from tradableList, so they are looked up
				// in the shadow copy at the same indices.
				Tradable t = (Tradable) shadowTradableList.get(i);
				if (t instanceof Tradable) {
					t.removePropertyChangeListener("ExpiryStatus", this);
				}
			}
			// DefaultListModel.removeRange is inclusive at both ends, matching index0..index1 of
			// the event.
			shadowTradableList.removeRange(e.getIndex0(), e.getIndex1());
		}
	}
	public void contentsChanged(ListDataEvent e) { }

	/**
	 * Turning the feature off also deselects the button and restores any grouped rows, so the list
	 * cannot stay narrowed with the toggle hidden.
	 */
	public void enableActiveMarketsFeature(boolean enable) {
		activeMarketButton.setVisible(enable);
		if (!enable) {
			restoreUngroupedTradableList();
			activeMarketButton.setSelected(false);
		}
		blankLine.setEnabled(!filter.inUse() && !activeMarketButton.isSelected());
	}

	/**
	 * A price counts as active only when present with a non-zero volume.
	 */
	private boolean hasActivePrice(Tradable tradable, int priceType) {
		Price price = tradable.getPrice(priceType);
		return price != null && price.getVolume() != 0;
	}

	/**
	 * Puts back each missing entry at its position in the ungrouped order. Walking that order from
	 * the start means earlier entries are in place before later ones. Setting the copy to null
	 * marks grouping off.
	 */
	private void restoreUngroupedTradableList(){
		if(ungroupedTradableList != null){
			AbstractTradableGrid grid = oneLineOnView ? oneLineGrid : twoLineGrid;
			Tradable selectedTradable = grid.getSelectedTradable();
			int size = ungroupedTradableList.size();
			for(int i = 0; i < size; i++){
				Object tradable = ungroupedTradableList.get(i);
				if(!tradableList.contains(tradable)){
					tradableList.add(ungroupedTradableList.indexOf(tradable), tradable);
				}
				// When the previously selected tradable is met, the selection moves to the last
				// table row.
				if(selectedTradable != null && tradable != null && selectedTradable.equals(tradable)){
					selectedTradable = null;
					grid.setSelectedRow(grid.getModel().getRowCount() - 1);
				}
			}
			ungroupedTradableList = null;
		}
	}

	/**
	 * Snapshots the full order on the first call only, then removes in place every Tradable that
	 * fails the test: active price (plus the filter if one is in use) in active-markets mode,
	 * otherwise the filter alone. Entries that are not Tradable are always kept.
	 */
	private void groupFilteredTradables(boolean isActiveMarkets){
        if(ungroupedTradableList == null){
            ungroupedTradableList = new DefaultListModel();
            int size = tradableList.size();
            for(int i = 0; i < size ; i++){
                ungroupedTradableList.addElement(tradableList.get(i));
            }
        }
        int index = 0;
        int listSize = tradableList.size();
        // Loops as many times as the list was long. index advances only past kept rows, so after a
        // removal the next entry slides into the same index.
        for(int i = 0; i < listSize; i++){
            Object obj = tradableList.get(index);
            if(obj instanceof Tradable){
                Tradable tradable = (Tradable)obj;
                boolean valid = isActiveMarkets ? tradableHasPrice(tradable) && (!filter.inUse() || filter.accepts(tradable)) : filter.accepts(tradable);
                if(valid){
                    index++;
                } else if(index < tradableList.size()){
                	AbstractTradableGrid grid = oneLineOnView ? oneLineGrid : twoLineGrid;
                	Tradable selectedTradable = grid.getSelectedTradable();
                    tradableList.remove(index);
                    // If removing the row lost the grid's selection, the last row is selected, or
                    // in two-line view the top row of the last pair.
                    if(selectedTradable != null && grid.getSelectedTradable() == null){
                    	if(oneLineOnView){
                    		grid.setSelectedRow(grid.getModel().getRowCount() - 1);
                    	} else {
                    		grid.setSelectedRow(grid.getModel().getRowCount() - 2);
                    	}
                    }
                }
            } else {
                index++;
            }
        }
    }

	private boolean tradableHasPrice(Tradable tradable) {
		// Price types 0, 1 and 5 always count; types 2 and 3 count only while the implieds box is
		// checked.
		return hasActivePrice(tradable, 0)
			|| hasActivePrice(tradable, 1)
			|| hasActivePrice(tradable, 5)
			|| (implieds.isSelected() && (hasActivePrice(tradable, 2) ||
					hasActivePrice(tradable, 3)));
	}
	
	/**
	 * Single-item form of addTradables, with the same duplicate skip, row cap and selection of the
	 * added tradable.
	 */
	public void addTradable(Tradable tradable) {
		ArrayList<Tradable> list = new ArrayList<Tradable>(1);
		list.add(tradable);
		addTradables(list);
	}
	
	public void addTradable(Tradable tradable, int insertIndex) {
		// Inserts only if absent and insertIndex is at most the list size. Unlike addTradables, it
		// does not touch the default-lots counter, the ungrouped list or the selection.
		if (!tradableList.contains(tradable) && insertIndex < (tradableList.size() + 1)) {
			tradableList.add(insertIndex, tradable);
		}
	}
	
	protected void timerExpired() {
        // Called on each TimerPanel tick so both grids repaint regularly.
        gridPanel.repaint();
    }

	public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {

	}

	public void dragOver(DropTargetDragEvent dropTargetDragEvent) {

	}

	public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {

	}

	public void dragExit(DropTargetEvent dropTargetEvent) {

	}
	/**
	 * Flavor requested from dropped transferables here and in isDropAcceptable.
	 */
	protected DataFlavor getDataFlavor() {
		// Subclasses may override this to accept other types of derivatives.
		return TradableListTransferable.PATS_TRADABLE_FLAVOUR;
	}

	/**
	 * Drops on a row insert there; drops below the last row append at the model's row count.
	 * Transfer errors are logged and the drop is still reported complete.
	 */
	public void drop(DropTargetDropEvent event) {
		if (!isDropAcceptable(event)) {
			event.rejectDrop();
			return;
		}

		event.acceptDrop(DnDConstants.ACTION_COPY);
		Transferable transferable = event.getTransferable();

		Point p = event.getLocation();

		int tableRow = getGrid().rowAtPoint(p);
		DataFlavor d = getDataFlavor();
		try {
			if (tableRow > -1) {
				addTradables((ArrayList)transferable.getTransferData(d), tableRow);
			} else {
				addTradables((ArrayList)transferable.getTransferData(d),getGrid().getModel().getRowCount());
			}
		} catch (Exception ex1) {
			logger.error("Failed when accepting drop: ", ex1);
		}
		event.dropComplete(true);
	}

	/**
	 * Up to 25 tradables are accepted silently; larger drops need the user's confirmation, where
	 * only response 0 accepts. Any failure reading the data rejects the drop.
	 */
	private boolean isDropAcceptable(DropTargetDropEvent event) {
		try {
			int num = ((ArrayList)event.getTransferable().getTransferData(getDataFlavor())).size();
			if (num <= 25) {
				return true;
			}
			int response = DialogPane.showConfirmDialog(null,
				MessageFormat.format(bundle.getString("ContractNumberConfirmation") + " "
						+ num,getName()), bundle.getString("LargeContractWarning"), 0);
			if (response == 0) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Every operation on "the grid" goes to whichever view is showing, chosen by oneLineOnView.
	 */
	public AbstractTradableGrid getGrid() {
		return getGrid(oneLineOnView);
	}

	private AbstractTradableGrid getGrid(boolean oneLine) {
		if (oneLine) {
			return oneLineGrid;
		} else {
			return twoLineGrid;
		}
	}

	public boolean isOneLineMode() {
		return oneLineOnView;
	}

	public void gridRowSelectionChanged(GridEvent gridEvent) {
		// Only events of type 0 are handled; others leave the selection untouched.
		if (gridEvent.getType() != 0) {
			return;
		}

		int[] rows = getGrid().getSelectedRows();
		int listSize = tradableList.getSize();
		// An empty list or empty selection clears the order handler's tradable. Otherwise the
		// handler is only updated when the row's tradable differs from userSelection.
		if (listSize > 0 && rows.length>0) {
			Tradable tradable =
				((AbstractTradableTableModel)getGrid().getModel())
						.getTradable(getGrid().getSelectedRows()[0]);
			Tradable old = userSelection;
			if (tradable != old) {
				OrderHandler orderHandler = this.orderHandler;
				userSelection = tradable;
				orderHandler.setSelectedTradable(tradable);
			}
		} else {
			this.orderHandler.setSelectedTradable(null);
		}
		refreshToolButtons();
	}

	public void gridFocusCellChanged(GridEvent gridEvent) { }

	public void gridActiveCellChanged(GridEvent gridEvent) { }

	public void gridCellClicked(GridEvent gridEvent) {
		// With action-on-press enabled, a click also selects the clicked row's tradable; in every
		// case the order handler checks its default trader account.
		AbstractTradableTableModel tableModel = (AbstractTradableTableModel)getGrid().getModel();
		if (GUISettings.getTradingSettings().isActionOnPress()){
			Tradable t = tableModel.getTradable(gridEvent.getModelRow());
			orderHandler.setSelectedTradable(t);
		} 
		orderHandler.checkDefaultTraderAccount();
	}

	public void gridCellDoubleClicked(GridEvent gridEvent) {

	}

	void setWindowHasFocus(boolean winHasFocus) {
		// Both grids follow the mouse only while the window has focus.
		oneLineGrid.setFollowMouse(winHasFocus);
		twoLineGrid.setFollowMouse(winHasFocus);
	}

	/**
	 * Places a docked window's component in the panel matching its side and, if it is a
	 * TradeAction, installs it on both grids. It always reports success.
	 */
	public boolean dock(String tabName, DockType type, DockableManagedWindow mw) {
		if (mw instanceof Component) {
			Component dock = (Component)mw;
			if (type == DockType.BOTTOM) {
				southDockPanel.add(dock);
			} else if (type == DockType.TOP) {
				nortDockPanel.add(dock);
			} else if (type == DockType.LEFT) {
				westDockPanel.add(dock);
			} else if (type == DockType.RIGHT) {
				eastDockPanel.add(dock);
			}
		}

		if (mw instanceof TradeAction) {
			setTradeAction((TradeAction)mw);
		}

		revalidate();
		hideLotsPopup();
		return true;
	}
	
	private void hideLotsPopup(){
		if (magnifyingLotsSpinner!=null && magnifyingLotsSpinner.hasNumberFocus()) {
			magnifyingLotsSpinner.hidePopup();
		}
	}

	public void undock(String tabName, DockableManagedWindow mw, boolean removeInteraction) {
		// The component is removed from all four dock panels, since the side it was docked on is
		// not recorded.
		if (mw instanceof Component) {
			Component c = (Component)mw;
			southDockPanel.remove(c);
			nortDockPanel.remove(c);
			eastDockPanel.remove(c);
			westDockPanel.remove(c);
		}

		// The trade action is cleared only when the caller asks for the interaction to be removed;
		// that also shows the lots and account controls again.
		if (mw instanceof TradeAction && removeInteraction) {
			setTradeAction((TradeAction)null);
		}
		hideLotsPopup();
	}

	public TradingContext getTradingContext(String tabName, boolean floating) {
		// Makes sure the order handler has a default account before handing it to the new context.
		orderHandler.checkDefaultTraderAccount();
		return new TradingContext(TabbableComponent.getTabbableParent(this),
				orderHandler,
				getSelectedTradable(), floating);
	}

	public void setPropertiesFromPanel(ContractTablePanel fromPanel) {
		// Copies both grids' settings and the view mode from another panel; the view switch syncs
		// models as in selectView.
		oneLineGrid.setPropertiesFromGrid(fromPanel.getGrid(true));
		twoLineGrid.setPropertiesFromGrid(fromPanel.getGrid(false));
		setOneToOneLineView(fromPanel.oneLineOnView);
	}

	// It would be nice if this got added to the ArrayList class
	public class RemovableRangeArrayList<T> extends ArrayList<T> {
		public RemovableRangeArrayList(Collection<T> c) {
			super(c);
		}
		/**
		 * Makes ArrayList's protected removeRange public so addTradables can trim a batch to the
		 * row cap.
		 */
		@Override
		public void removeRange(int start, int end) {
			super.removeRange(start, end);
		}
	}

	/**
	 * Keeps the implieds check box in sync with the order handler's implied prices setting.
	 */
	private class OrderHandlerListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();
			// Listens for the same command string the check box uses; the comparison skips
			// setSelected when the box already shows the new value.
			if (propertyName.equals(C_USE_IMPLIEDS)) {
				Boolean b = (Boolean)evt.getNewValue();
				if (b.booleanValue() != implieds.isSelected()) {
					implieds.setSelected(b.booleanValue());
				}
			}
		}

	}

	/**
	 * Passes numOfDefaultLots >= 0 to the order handler's enableDefaultLots; does nothing after
	 * dispose has nulled the handler.
	 */
	private void refreshDefaultLotsDisplayMode(){
		if (orderHandler != null){
			orderHandler.enableDefaultLots(numOfDefaultLots >= 0);
		}
	}

	/**
	 * Enables the trade and reflector buttons for one valid selected tradable: a single row, or in
	 * two-line view two adjacent rows starting at an even row, the pair one tradable occupies.
	 * Skipped when there are no tool buttons, as for non-JTrader sessions.
	 */
	private void refreshToolButtons(){
		if (orderHandler == null || (reflectorButton == null && tradeButton == null )){
			return;
		}
		boolean enable = false;
		int[] rows = getGrid().getSelectedRows();
		if ( rows != null && rows.length > 0 ){
			AbstractTradableTableModel model = (AbstractTradableTableModel)getGrid().getModel();
			int index = model.getListIndex(rows[0]);
			Tradable t = (Tradable)tradableMappedListModel.getElementAt(index);
			if (rows.length == 1 && isValidTradable(t) ){
				enable = true;
			} else if ( rows.length == 2 && !oneLineOnView && isValidTradable(t)
					&& (rows[1] - rows[0] == 1) && rows[0] % 2 == 0 ){
				// Example: rows {4,5} in two-line view pass (even start, gap 1); rows {5,6} do
				// not.
				enable = true;
			}
		}
	
		tradeButton.setEnabled(enable);
		reflectorButton.setEnabled(enable);
		if (enable){
			Tradable selectedTradable = orderHandler.getSelectedTradable();
			// Tradables on a SyntheticExchange keep the reflector enabled but not the trade
			// button.
			if (selectedTradable != null && selectedTradable.getExchange() instanceof SyntheticExchange){
				tradeButton.setEnabled(false);
			}
		}
	}
	
	private boolean isValidTradable(Tradable t){
		// A tradable with no code or an empty code, such as a blank line, does not count as
		// tradable here.
		if (t == null || t.getCode() == null || t.getCode().isEmpty()){
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder#isHitActionSupported()
	 */
	public boolean isHitActionSupported() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder#isTakeActionSupported()
	 */
	public boolean isTakeActionSupported() {
		return true;
	}
	
	public void setLotsAndAccountSelectorVisible(boolean visible) {
		// Needs initialise to have run, since it uses the label, spinner and widget created there.
		lotsLabel.setVisible(visible);
		magnifyingLotsSpinner.setVisible(visible);
		
		accountLabel.setVisible(visible);
		accountSelectionWidget.setVisible(visible);
	}
	
	 private class SettingsListener implements PropertyChangeListener {
		 public void propertyChange(PropertyChangeEvent e) {
			 GUIContractSettings settings = GUISettings.getContractSettings();
			 
			 // Recounts from scratch, counting only contracts whose default quantity is greater
			 // than zero, then refreshes the handler's default-lots mode and the tool buttons.
			 numOfDefaultLots = 0;
			 int size = tradableList.size();
			 
			 for (int i=0; i<size; i++) {
				 Tradable t = (Tradable)tradableList.get(i);
				 if (settings.getContractDefaultQuantity(t) > 0){
					 numOfDefaultLots++;
		    		}
			 }
			 
			 refreshDefaultLotsDisplayMode();
			 refreshToolButtons();
		 }
	 }
	 
	 private class ActiveMarketsPropertyChangeListener implements PropertyChangeListener {
		 public void propertyChange(PropertyChangeEvent evt) {
			 // Re-reads the tool's setting rather than the event value, so the state always
			 // matches the tool.
			 enableActiveMarketsFeature(tool.isActiveMarketsEnabled());
		 }
	 }

}
