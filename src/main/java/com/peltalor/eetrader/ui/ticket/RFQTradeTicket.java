/*
 * An internal desktop window that sends a request for quote on one tradable: buy, sell, two-sided,
 * or tradable only, with an optional volume. A DefaultOrderHandler made in init holds the selected
 * tradable, account and lots. The volume spinner, lots panel and account widget all write into
 * that handler, and each of its property changes re-runs refreshRFQEnableState to gate the RFQ
 * button. Pressing RFQ maps the radio buttons to a BuySell and calls rfqCME. A static per-screen
 * array of start points, read when a ticket is placed and updated when it opens or is disposed,
 * cascades the tickets across each screen.
 */
package com.peltalor.eetrader.ui.ticket;

import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.button.PatsButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

/**
 * The ticket holds a single tradable, so every tradable pushed in through the update interface
 * replaces the current one rather than adding to a list.
 */
public class RFQTradeTicket extends HelpEnabledWindowPane implements ComponentWhichCanHaveItsTradablesUpdated {

	protected static ResourceBundle bundle = ResourceBundle.getBundle(
			"com.peltalor.generalgui.ui.ui_resources");

	protected final static ResourceBundle ticketBundle = ResourceBundle
			.getBundle("com.peltalor.eetrader.ui.ticket.ticket_ui_resources");

	protected static final GUIDisplaySettings displaySettings = GUISettings
			.getDisplaySettings();
	/**
	 * Read once when the class loads. The buy pair colours the ticket while Buy is chosen and the
	 * sell pair while Sell is chosen. Both and Tradable pass null, which restores the default
	 * look.
	 */
	static final Color SELL_BG_COLOR = displaySettings.getColor(143);
	static final Color SELL_FG_COLOR = displaySettings.getColor(144);
	static final Color BUY_BG_COLOR = displaySettings.getColor(145);
	static final Color BUY_FG_COLOR = displaySettings.getColor(146);

	private final static Icon WEST_FOLDING_LEFT_ARROW = ImageManager
			.getLocalizedImageIcon(bundle, "Popleft_image");
	private final static Icon WEST_FOLDING_RIGHT_ARROW = ImageManager
			.getLocalizedImageIcon(bundle, "Popright_image");

	// 	 ensure tickets are opened in a sensible place on the screen
	private final static Point[] lastLocation = new Point[GuiUtils
			.getNumberOfScreens()];
	/**
	 * Static, so it is shared by every ticket; when true, each ticket clicks its own expand button
	 * once in windowOpened.
	 */
	private static boolean westPanelExpanded;

	private final static Logger logger = Logger
			.getLogger(RFQTradeTicket.class);

	/**
	 * The single source of the ticket's tradable, account and lots. It is created in init and
	 * handed to the spinner, lots listener and account widget in buildGUI.
	 */
	OrderHandler orderHandler;

	/**
	 * Only setBuySell writes this and only saveContent reads it; RFQAction takes the side from the
	 * radio buttons instead.
	 */
	BuySell buySell = BuySell.BUY;

	AbstractButton rfqButton;
	AbstractButton cancelButton;

	private LotsSpinnerWithBigButtons volumeSpinner;
	private JRadioButton buyRadioButton;
	private JRadioButton sellRadioButton;
	private JRadioButton bothRadioButton;
	private JRadioButton tradableRadioButton;
	private JCheckBox volumeChkBox;

	private AccountSelectionWidget accountSelectionWidget;

	protected LotsPanel lotsPanel;
	private LotsPanel.OrderHandlerLotsPropertyListener lotsPanelPropertyChangeListener;
	private JPanel westFoldControlPanel;

	private AbstractButton westExpandButton;

	private JPanel northPanel;
	private JPanel southPanel;
	private JPanel mainPanel;

	/**
	 * placeWindow runs after buildGUI because the window listener it attaches clicks
	 * westExpandButton, which buildGUI creates.
	 */
	public RFQTradeTicket(){
		buildGUI();
		placeWindow();
		setWindowResizable(false);
		setWindowIcon(Branding.getFrameIcon());
	}

	/**
	 * Copies the tradable, lots and account of another handler into this ticket's own handler; the
	 * other handler is not kept. Each setter fires a property change that refreshes the RFQ
	 * button.
	 */
	public void populate(OrderHandler orderHandler){
		this.setTradable(orderHandler.getSelectedTradable());
		this.orderHandler.setLots(orderHandler.getLots());
		this.orderHandler.setSelectedAccount(orderHandler.getSelectedAccount());
	}

	// ManagedWindow interface

	public void disposeWindow() {
		super.disposeWindow();
		// The screen is worked out from where the ticket is when it closes, so its last position
		// becomes the start point for the next ticket on that screen.
		lastLocation[GuiUtils.getScreenNumberForPoint(getWindowLocation())] = getWindowLocation();
	}

	public boolean isQueryOnExitAllowed() {
		return false;
	}

	/**
	 * Shows the given tradable in this ticket if its exchange behaves like CME;
	 * other tradables are ignored.
	 * @param tradable The tradable to be added
	 */
	public void addTradable(Tradable tradable) {
		if (tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.CME) {
			setTradable(tradable);
		}
	}

	/**
	 * insertIndex is ignored because the ticket has no list to insert into.
	 */
	public void addTradable(Tradable tradable, int insertIndex) {
		addTradable(tradable);
	}

	public void addTradables(ArrayList<Tradable> listOfTradables) {
		// An empty list leaves the current tradable as it is. This path calls setTradable
		// directly, so it does not apply the CME test that addTradable does.
		if (listOfTradables.size() > 0){
			// in order to use tab and keyboard to enter this window
			// it needs to have one of its tradables marked as selectable
			// hence select the first one in the list.
			setTradable(listOfTradables.get(0));
		}

	}

	/**
	 * Any property change on the handler, whether tradable, account or lots, re-evaluates the RFQ
	 * button.
	 */
	protected void init() {
		orderHandler = new DefaultOrderHandler();
		// If the order handler changes then the RFQ button may need to be enabled
		// or disabled
		orderHandler.addPropertyChangeListener(new PropertyChangeListener(){

			public void propertyChange(final PropertyChangeEvent evt) {
				refreshRFQEnableState();
			}

		});

	}

	/**
	 * Changes only the field and the lots panel background; it neither selects a radio button nor
	 * recolours the rest of the ticket.
	 */
	protected void setBuySell(BuySell buySell){
		this.buySell = buySell;
		westFoldControlPanel.setBackground((buySell == BuySell.BUY ? BUY_BG_COLOR : SELL_BG_COLOR));

	}

	/**
	 * Writes the side, the handler state under the "OrderHandler" subnode, the tradable code (only
	 * when one is selected, also registering its commodity and type for preloading at login) and
	 * whether the lots panel is open. loadContent reads the same keys.
	 */
	protected void saveContent(final Preferences node) throws BackingStoreException {
		super.saveContent(node);

		node.put("BuySell", buySell.toString());
		Tradable tradable = orderHandler.getSelectedTradable();
		Preferences subnode = node.node("OrderHandler");
		orderHandler.saveState(subnode);
		if (tradable != null) {
			SessionContext sessionContext = SessionContext.getSessionContext();
			sessionContext.preloadAtLogin(tradable.getCommodity(), tradable.getType());
			node.put("Tradable", tradable.getCode());
		}
		node.putBoolean("LotsPanel", westFoldControlPanel.isVisible());
	}

	/**
	 * The ref data manager is fetched before super.loadContent runs.
	 */
	protected void loadContent(final Preferences node) throws BackingStoreException {

		RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();
		super.loadContent(node);

		BuySell buySell = BuySell.BUY;
		String bs = node.get("BuySell", BuySell.BUY.toString());
		// Any stored value other than BUY's string becomes SELL, and a missing key falls back to
		// BUY.
		if (!bs.equals(BuySell.BUY.toString())) {
			buySell = BuySell.SELL;
		}

		setBuySell(buySell);
		Preferences subnode = node.node("OrderHandler");
		orderHandler.loadState(subnode);

		// Preloading will be done at initial login
		String tradableCode = node.get("Tradable", null);
		if (tradableCode != null) {
			Tradable tradable = mgr.getTradableFromCode(tradableCode);
			setTradable(tradable);
		}
		// Uses doClick rather than setVisible so that the icon change, the pack and the shift of
		// the window happen just as for a user click.
		if (node.getBoolean("LotsPanel", false)) {
			westExpandButton.doClick();
		}

	}

	/**
	 * A null tradable is allowed and gives an empty window name.
	 */
	protected void setTradable(Tradable tradable){
		orderHandler.setSelectedTradable(tradable);
		setWindowName((tradable != null) ? tradable.getFullDisplayName() : "");
	}

	/**
	 * The button panel is built first because it assigns southPanel and rfqButton, which setColour
	 * and refreshRFQEnableState use. orderHandler must already be set here, since the lots
	 * listener, spinner and account widget are bound to it.
	 */
	private void buildGUI(){

		setLayout(new BorderLayout(3, 3));

		JPanel buttonPanel = createButtonPanel();

		JPanel westPanel = new JPanel(new BorderLayout());
		// The lots panel sits in a fold-out strip on the west side. It starts hidden, and its
		// toggle button is on the strip's east edge.
		westExpandButton = new WestPanelAction().addTo(westPanel, BorderLayout.EAST);
		westFoldControlPanel = new JPanel(new BorderLayout(3, 3));
		westFoldControlPanel.setVisible(false);
		westFoldControlPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		lotsPanel = new LotsPanel();
		// Pushes lots chosen in the lots panel into orderHandler.
		lotsPanelPropertyChangeListener = new LotsPanel.OrderHandlerLotsPropertyListener(orderHandler);
		lotsPanel.addPropertyChangeListener(lotsPanelPropertyChangeListener);
		westFoldControlPanel.add(lotsPanel, BorderLayout.NORTH);
		westPanel.add(westFoldControlPanel);
		add(westPanel, BorderLayout.WEST);

		northPanel = new JPanel(new GridBagLayout());

		//	Define a GridBagConstraints.
		GridBagConstraints gbc = new GridBagConstraints(

				0, //gridx
				0, //gridy
				1, //gridwidth
				0, //gridheight
				1.0, //weightx
				1.0, //weighty
				GridBagConstraints.FIRST_LINE_START, //anchor
				GridBagConstraints.BOTH, //fill
				new Insets(1, 0, 1, 1), //insets
				0, //ipadx
				0 //ipady
		);

		volumeSpinner = new LotsSpinnerWithBigButtons("Volume",new Font("Dialog", Font.BOLD, 16), orderHandler, true);
		volumeSpinner.setEditFont(new Font("Dialog",Font.BOLD,24));
		volumeSpinner.setButtonSize(new Dimension(70,40));

		// gridheight 0 is GridBagConstraints.REMAINDER, so the spinner fills column 0 down through
		// every row the radio buttons use.
		northPanel.add(volumeSpinner, gbc);

		// The Buy radio has no text; its label is added as a separate JLabel in the same cell with
		// a 30-pixel left inset, so it sits just right of the button.
		buyRadioButton = new JRadioButton("");
		buyRadioButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The action runs only if the radio is selected after the click. It recolours the
				// ticket, re-enables the volume checkbox, applies that checkbox to the lots
				// controls, and refreshes the RFQ button.
				if (((JRadioButton)e.getSource()).isSelected()) {
					westFoldControlPanel.setBackground(BUY_BG_COLOR);
					setColour(BUY_BG_COLOR,BUY_FG_COLOR);
					volumeChkBox.setEnabled(true);
					enableLotsSelection(volumeChkBox.isSelected());
					refreshRFQEnableState();
				}
			}
		});
		sellRadioButton = new JRadioButton(bundle.getString("RFQTicketSellOption"));
		sellRadioButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (((JRadioButton)e.getSource()).isSelected()) {
					westFoldControlPanel.setBackground(SELL_BG_COLOR);
					setColour(SELL_BG_COLOR,SELL_FG_COLOR);
					volumeChkBox.setEnabled(true);
					enableLotsSelection(volumeChkBox.isSelected());
					refreshRFQEnableState();
				}
			}
		});
		bothRadioButton = new JRadioButton(bundle.getString("RFQTicketBothOption"));
		bothRadioButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (((JRadioButton)e.getSource()).isSelected()) {
					westFoldControlPanel.setBackground(null);
					setColour(null,null);
					volumeChkBox.setEnabled(true);
					enableLotsSelection(volumeChkBox.isSelected());
					refreshRFQEnableState();
				}
			}
		});
		tradableRadioButton = new JRadioButton(bundle.getString("RFQTicketTradableOption"));
		tradableRadioButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (((JRadioButton)e.getSource()).isSelected()) {
					westFoldControlPanel.setBackground(null);
					setColour(null,null);
					// Tradable forces volume on and locks the checkbox, matching
					// refreshRFQEnableState, which needs lots above 0 when this option is chosen.
					volumeChkBox.setSelected(true);
					volumeChkBox.setEnabled(false);
					enableLotsSelection(volumeChkBox.isSelected());
					refreshRFQEnableState();
				}
			}
		});
		volumeChkBox = new JCheckBox(bundle.getString("RFQTicketVolumeOption"));
		volumeChkBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Turns the spinner and lots panel on or off together; it does not re-run
				// refreshRFQEnableState.
				if (((JCheckBox)e.getSource()).isSelected()) {
					enableLotsSelection(true);
				}
				else{
					enableLotsSelection(false);
				}
			}
		});

		// setSelected fires no ActionEvent, so this does not run the listener above; the lots
		// controls keep their default enabled state.
		volumeChkBox.setSelected(true);


		ButtonGroup bg = new ButtonGroup();
		bg.add(buyRadioButton);
		bg.add(sellRadioButton);
		bg.add(bothRadioButton);
		bg.add(tradableRadioButton);
		// The radios go in column 1, one row each, with gridheight reset to 1.
		gbc.gridx++;
		gbc.gridheight = 1;
		buyRadioButton.setOpaque(false); // To show the background colour behind the radio button
		gbc.insets = new Insets(0,8,0,0);
		northPanel.add(buyRadioButton,gbc);

		gbc.insets = new Insets(0,30,0,0);
		northPanel.add(new JLabel(bundle.getString("RFQTicketBuyOption")),gbc);

		gbc.insets = new Insets(0,8,0,0);
		gbc.gridy++;
		northPanel.add(sellRadioButton,gbc);
		gbc.gridy++;
		northPanel.add(bothRadioButton,gbc);
		gbc.gridy++;
		northPanel.add(tradableRadioButton,gbc);


		mainPanel = new JPanel(new BorderLayout(3, 3));
		mainPanel.add(northPanel,BorderLayout.CENTER);
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);
		add(mainPanel,BorderLayout.CENTER);

		// setSelected does not fire the Buy listener, so the lines after it apply that listener's
		// effects by hand.
		buyRadioButton.setSelected(true);
		westFoldControlPanel.setBackground(BUY_BG_COLOR);
		setColour(BUY_BG_COLOR,BUY_FG_COLOR);
		volumeChkBox.setEnabled(true);
		volumeChkBox.setSelected(true);


		packWindow();


		// Registers the ticket itself as the drop target for tradables dragged from elsewhere.
		new DropTarget(this, new DropTargetListenerImpl());
	}

	/**
	 * Account widget at row 0 and Cancel at row 1 in column 0; RFQ spans both rows in column 1.
	 */
	protected JPanel createButtonPanel() {
		southPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(
				0, //gridx
				0, //gridy
				1, //gridwidth
				1, //gridheight
				1.0, //weightx
				1.0, //weighty
				GridBagConstraints.FIRST_LINE_START, //anchor
				GridBagConstraints.BOTH, //fill
				new Insets(1, 0, 1, 1), //insets
				0, //ipadx
				0 //ipady
		);
		accountSelectionWidget = new AccountSelectionWidget(null,"",orderHandler);
		southPanel.add(accountSelectionWidget, gbc);
		gbc.gridy++;
		cancelButton = new CancelAction().addTo(southPanel, gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 2;
		gbc.insets = new Insets(1,1,1,1);
		rfqButton = new RFQAction().addTo(southPanel, gbc);
		rfqButton.setFont(FontManager.getDefaultFontByStyleAndSize((Utils.getAllowsBoldFonts() ? Font.BOLD : Font.PLAIN),40));
		PatsButton.patsifyButton(rfqButton, null);

		return southPanel;
	}

	/**
	 * With no active desktop the ticket is neither placed nor given a window listener. The screen
	 * comes from the selected window's location, or from null when no window is selected. On first
	 * use of a screen its start point is the screen's top-left corner.
	 */
	private void placeWindow(){
		Desktop activeDesktop = DesktopController.getInstance().getActiveDesktop();
		if (activeDesktop != null) {
			ManagedWindow parent = activeDesktop.getSelectedWindow();
			int screen = GuiUtils.getScreenNumberForPoint(parent == null ? null : parent.getWindowLocation());
			final Rectangle screenBounds = GuiUtils.getScreenBoundsForScreenNumber(screen);
			Point location = lastLocation[screen];
			if (location == null) {
				location = new Point(screenBounds.x, screenBounds.y);
				lastLocation[screen] = location;

			}
			// A copy is given to the window, while the stored Point itself goes to the listener,
			// which moves it on for the next ticket.
			setWindowLocation(new Point(location));
			addWindowListener(new WindowListenerImpl(screenBounds,location));
		}
	}

	// 	 Utility Methods

	private void setColour(Color backGround,Color foreGround){

		// Only the direct children of northPanel are recoloured, then the three panels and the
		// ticket; null returns them to their default look.
		Component[] components = northPanel.getComponents();
		for (Component component : components) {
			component.setBackground(backGround);
			component.setForeground(foreGround);
		}

		northPanel.setBackground(backGround);
		southPanel.setBackground(backGround);
		mainPanel.setBackground(backGround);
		setBackground(backGround);


		// Runs after the loop, so the Buy radio's foreground stays black whatever the side.
		buyRadioButton.setForeground(Color.BLACK);
	}

	/**
	 * Example: with a tradable and account set and lots 0, the button is disabled while Tradable
	 * is chosen but enabled while Buy is chosen.
	 */
	private void refreshRFQEnableState() {
		if (rfqButton == null) return; // the account widget sets the account before the button is built
		rfqButton.setEnabled(
				orderHandler.getSelectedTradable() != null &&
						orderHandler.getSelectedAccount() != null &&
						(orderHandler.getLots() > 0 || !tradableRadioButton.isSelected())
		);

	}

	private void enableLotsSelection(boolean enable) {

		volumeSpinner.setEnabled(enable);
		lotsPanel.setEnabled(enable);

	}

	public String getHelpId() {
		return "RFQTradeTicket";
	}

	// 	 Main entry point

	public static void showRFQWindow(TraderAccount account, Tradable tradable, int volume){
		// Steps run in order: build, show, add the tradable (CME only), set the volume, then the
		// account. Last, the ticket is added to the active desktop, and a desktop is created and
		// made active if none exists.
		RFQTradeTicket rfqTradeTicket = new RFQTradeTicket();
		rfqTradeTicket.setVisible(true);
		rfqTradeTicket.addTradable(tradable);
		rfqTradeTicket.volumeSpinner.setValue(volume);
		rfqTradeTicket.orderHandler.setSelectedAccount(account);
		DesktopController desktopController = DesktopController.getInstance();
		Desktop activeDesk = desktopController.getActiveDesktop();
		if (activeDesk == null) {
			activeDesk = desktopController.createDesktop();
			desktopController.setActiveDesktop(activeDesk);
		}

		activeDesk.setActive(true);
		activeDesk.addWindow(rfqTradeTicket);
	}

	protected final class CancelAction extends BasicAction {

		public CancelAction() {
			super(ticketBundle.getString("Cancel"));
		}

		public void actionPerformed(ActionEvent e) {
			// Closes the ticket without sending anything.
			close(false);
		}
	}

	protected class RFQAction extends BasicAction {

		public RFQAction() {
			super(bundle.getString("RFQTicketRFQButton"));
		}

		public void actionPerformed(ActionEvent e) {
			// Both and Tradable both map to TWO_SIDED, and the tradable-only choice is passed
			// separately as a flag. Volume is 0 when the volume box is unchecked. The ticket
			// closes only when rfqCME throws no OrderException; otherwise it stays open under an
			// error dialog.
			boolean success = true;
			try {
				BuySell buySell;
				if(buyRadioButton.isSelected()) {
					buySell = BuySell.BUY;
				}
				else if (sellRadioButton.isSelected()) {
					buySell = BuySell.SELL;
				}
				else {
					buySell = BuySell.TWO_SIDED;
				}
				int volume = volumeChkBox.isSelected() ? volumeSpinner.getValue().intValue() : 0;
				orderHandler.rfqCME(buySell, tradableRadioButton.isSelected(), volume);
			} catch (OrderException ex) {
				success = false;
				Component comp = GuiUtils.getTopLevelComponent(RFQTradeTicket.this);
				DialogPane.showMessageDialog(comp, new String[]{bundle.getString("PlaceOrderError"), ex.getLocalizedMessage()}, bundle.getString("OrderErrorTitle"), JOptionPane.ERROR_MESSAGE);
			}
			if (success) {
				RFQTradeTicket.this.close(false);
			}
		}

		private void buyOrSellOrders(BuySell buySell) throws OrderException {
			orderHandler.setAutoLots(false);
			Tradable tradable = orderHandler.getSelectedTradable();
			TraderAccount account = orderHandler.getSelectedAccount();
			int volume = volumeChkBox.isSelected() ? volumeSpinner.getValue().intValue() : 0;
			OrderManager orderManager = SessionContext.getSessionContext().getSession().getOrderManager();
			Exchange e = tradable.getExchange();
			OrderType rfqType = e.getOrderType(15);
			if (account != null) {
				OrderSpecification spec = new OrderSpecification(buySell, tradable, account, rfqType, null, null, volume, false, 0, null, "RFQ");
				if (spec != null) {
					orderManager.placeOrder(spec);
				}
			}
		}
	}

	/**
	 * The icon is picked from the state before the toggle. Opening the strip moves the window left
	 * by the strip's width and closing it moves the window back, so the main part stays put on
	 * screen. Example: at x=100 with a 150-pixel strip, opening gives x=-50, which is clamped to
	 * 0.
	 */
	private final class WestPanelAction extends BasicAction {
		public WestPanelAction() {
			putValue(SMALL_ICON, WEST_FOLDING_LEFT_ARROW);
		}

		public void actionPerformed(ActionEvent e) {
			AbstractButton button = (AbstractButton)e.getSource();

			if (westFoldControlPanel.isVisible()) {
				button.setIcon(WEST_FOLDING_LEFT_ARROW);
			} else {
				button.setIcon(WEST_FOLDING_RIGHT_ARROW);
			}
			westFoldControlPanel.setVisible(!westFoldControlPanel.isVisible());
			packWindow();

			// The strip's width is read after packWindow has laid the window out again.
			Dimension d = westFoldControlPanel.getSize();
			Point p = getWindowLocation();
			if (westFoldControlPanel.isVisible()) {
				p.x -= d.width;
			} else {
				p.x += d.width;
			}
			if (p.x < 0) {
				p.x = 0;
			}
			setWindowLocation(p);
		}

		/**
		 * Clears the action's text so only the arrow icon shows, and narrows the left and right
		 * margins to 1 pixel.
		 */
		public AbstractButton addTo(Container comp, Object constraint) {
			AbstractButton button = super.addTo(comp, constraint);
			button.setText("");
			Insets tmpInsets = button.getMargin();
			tmpInsets.left = 1;
			tmpInsets.right = 1;
			button.setMargin(tmpInsets);
			return button;
		}
	}

	private final class DropTargetListenerImpl implements DropTargetListener {
		public void dragEnter(DropTargetDragEvent dtde) {
		}

		public void dragOver(DropTargetDragEvent dtde) {
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}

		public void dragExit(DropTargetEvent dte) {
		}

		public void drop(DropTargetDropEvent event) {
			// The drop is accepted as a copy before its content is checked. Only the first
			// tradable in the list is used. A tradable with no exchange or a non-CME exchange
			// raises an exception that is logged as a warning, and dropComplete(true) is still
			// reported.
			event.acceptDrop(DnDConstants.ACTION_COPY);
			Transferable transferable = event.getTransferable();
			DataFlavor d = TradableListTransferable.PATS_TRADABLE_FLAVOUR;

			try {
				ArrayList tradables = (ArrayList) transferable.getTransferData(d);
				if (tradables.size() > 0){
					Tradable tradable = (Tradable) tradables.get(0);
					// Only accept CME tradables

					Exchange exchange = tradable.getExchange();
					if(exchange != null && exchange.getExchangeBehaviour()==Exchange.ExchangeBehaviour.CME){
						addTradable(tradable);
					}
					else {
						throw new Exception("Exchange does not support RFQ");
					}
				}
			} catch (Exception ex) {
				logger.warn("Drop failed ", ex);
			}
			event.dropComplete(true);
		}
	}

	/**
	 * Runs once, on the first open, and then removes itself. It moves the shared start point one
	 * window width to the right; if that does not fit on the screen, it moves to the next row at
	 * the left edge, and if that also does not fit, back to the top-left. Example: a 300x200
	 * ticket at 0,0 on a 1920x1080 screen leaves the next start at 300,0.
	 */
	private class WindowListenerImpl extends WindowAdapter {
		private Rectangle screenBounds;
		private Point location;

		public WindowListenerImpl(Rectangle screenBounds, Point location) {
			this.screenBounds = screenBounds;
			this.location = location;
		}

		public void windowOpened(WindowEvent e) {
			Rectangle windowBounds = getWindowBounds();
			windowBounds.x += windowBounds.width;
			if (!screenBounds.contains(windowBounds)) {
				windowBounds.y += windowBounds.height;
				windowBounds.x = screenBounds.x;
				if (!screenBounds.contains(windowBounds)) {
					windowBounds.x = screenBounds.x;
					windowBounds.y = screenBounds.y;
				}
			}
			// This Point is the same object held in lastLocation, so the change becomes the next
			// ticket's start point on this screen.
			location.setLocation(windowBounds.x, windowBounds.y);

			if (westPanelExpanded) {
				westExpandButton.doClick();
			}

			requestFocus();
			removeWindowListener(this);

		}
	}


}
