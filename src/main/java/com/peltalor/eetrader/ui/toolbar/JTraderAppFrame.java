/*
 * Builds the small fixed-size main window of the trader client: a bottom tool bar with link
 * status, a Links popup, a Tools popup and window-arrangement buttons, above a tiled-background
 * panel holding the logo, the desktop view and About/Settings/Exit buttons. Menu selections flow
 * through one item listener. It maps a menu text either to a tool name, which ToolBarModel
 * resolves and activates into a ManagedWindow placed on the active desktop, or to a web link
 * opened through the Windows URL handler. The frame shares the DesktopController instance and
 * listens to it, so the tile and minimize buttons follow how many windows the active desktop
 * holds. Exit, Save and Error Report are left to a listener registered later through
 * addActionListeners.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.Session;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.LinkStatusPanel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.util.LaunchReportsTask;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.DesktopControllerEvent;
import com.peltalor.swingext.desktop.DesktopControllerListener;
import com.peltalor.swingext.desktop.DesktopView;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.SystemPropertyReader;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.font.ScreenAdapter;
import com.peltalor.util.help.HelpManager;
import com.peltalor.util.help.HelpProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The main frame of the Trader application. Contains a task tool bar,
 * a workspace desktop where all child windows are arranged, and a
 * panel on the right side with about, settings and exit buttons.
 */
public class JTraderAppFrame extends JFrame {
	private static final long serialVersionUID = -6322437072154293793L;

	private static final ResourceBundle desktopBundle = ResourceBundle.getBundle("com.peltalor.swingext.desktop.desktop_resources");
	/**
	 * desktopBundle supplies the tile icons and resBundle all labels and titles;
	 * ResourceBundle.getString throws MissingResourceException for an absent key, so a missing
	 * label makes construction fail.
	 */
	private static final ResourceBundle resBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * Names of JNLP properties read through SystemPropertyReader: links holds extra Links menu
	 * entries, and disable-pats-link suppresses the built-in vendor entry, which is shown by
	 * default.
	 */
	protected static final String PARAM_LINKS = "links";
	protected static final String PARAM_DISABLE_PATS_LINK = "disable-pats-link";
	protected static final boolean DISABLE_PATS_LINK = false;
	
	private static final ResourceBundle systemBundle = ResourceBundle.getBundle("com.peltalor.generalgui.system");
	/**
	 * Read once at class load and joined into the frame title.
	 */
	private static final String VERSION_STRING = systemBundle.getString("com.peltalor.generalgui.system.version");
	private static final String BUILD_STRING = systemBundle.getString("com.peltalor.generalgui.system.buildnumber");
	public static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();
	/**
	 * Fixed frame size, about doubled on 4K screens; the frame cannot be resized, and
	 * getAvailableSpace uses its height to find the top edge of the tiling area.
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1200, 270) : new Dimension(635, 135);
	
	/**
	 * Field initializers run before the constructor body, so these listeners already exist when
	 * buildJtraderMenuBarGUI attaches them.
	 */
	private final JtraderFrameButtonListener buttonListener = new JtraderFrameButtonListener();
	private final JtraderFrameMenuMouseListener mouseListener = new JtraderFrameMenuMouseListener();
	private final JtraderFrameMenuItemListener menuItemListener = new JtraderFrameMenuItemListener();

	/**
	 * Controller that owns the desktops; this frame hands it windows and also listens to it for
	 * action commands and desktop state changes.
	 */
	private DesktopController jt_desktopController = DesktopController.getJTInstance();

	/**
	 * A PRISMnet Session object, populated after the user has logged in, from
	 * which session-related information may be retrieved.
	 */
	private Session session = SessionContext.getSessionContext().getSession();

	private JToolBar toolBar = null;
	private JPopupMenu linksPopup = null;
	private JPopupMenu toolsPopup = null;
	/**
	 * Maps a Links menu name to its target link, filled only by addLinks; the item listener uses
	 * it to turn a clicked name back into its link.
	 */
	private Map<String, String> linksMap = null;

	private JButton linksButton;
	private JButton toolsButton;
	private JButton newButton;
	private JButton tileHorizontalButton;
	private JButton tileVerticalButton;
	// Minimize button for all windows
	private JButton minimizeAllButton;
	private JButton aboutButton;
	private JButton settingsButton;
	private JButton exitButton;

	private JMenuItem errorReportMenuItem = null;
	private JMenuItem saveMenuItem = null;
	
	/**
	 * Maps a localized menu title to the tool name ToolBarModel knows; a JMenuItem without its own
	 * action command reports its text, so this lookup is how a click finds its tool.
	 */
	private final Map<String, String> toolNameMap = new HashMap<String, String>();
	
	private final String chartsTitle = resBundle.getString("ChartsTitle");
	private final String messageWindowTitle = resBundle.getString("MessageWindowTitle");
	private final String listticketTitle = resBundle.getString("ListTickerTitle");
	private final String scrollTicketTile = resBundle.getString("ScrollTickerTitle");
	private final String strategyManagerTitle = resBundle.getString("StrategyManagerTabTitle");
	private final String selectorTile = resBundle.getString("JTrader_Selector");
	private final String bulkOrderTitle = resBundle.getString("BulkOrderTabTitle");
	private final String fillMessagesTitle = resBundle.getString("FillMessages");
	private final String webServerTitle = resBundle.getString("WebServerTabTitle");
	private final String prismTemplateTitle = resBundle.getString("PrismTemplateManagerTabTitle");
	private final String prismMonitorTitle = resBundle.getString("PrismMonitorTabTitle");
	private final String bepTemplateTitle = resBundle.getString("BEPTemplateManager_short");
	private final String webReportTabTitle = resBundle.getString("WebReportsTabTitle");
	
	private final String saveMenuItemTitle = resBundle.getString("SaveMenuItem");

	// Titles of the minimize/restore all button
	private final String minimizeAllTitle = resBundle.getString("MinimizeAll");
	/**
	 * Both titles are also compared against the minimize button's text to tell which state that
	 * toggle is in.
	 */
	private final String restoreAllTitle = resBundle.getString("RestoreAll");
	private final String errorReportMenuItemTitle = resBundle.getString("ErrorReportMenuItem");

	// Disables the tile and minimize buttons when the last window is closed
	private WindowAdapter winAdapter = new WindowAdapter() {

		@Override
		public void windowClosed(WindowEvent e) {
			// The count is compared with one, not zero: a count of 1 at this point disables the
			// buttons and 2 keeps them enabled.
			enableOrDisableButtons(getActiveDesktop().getWindowCount() > 1);
		}
	};

	/**
	 * Constructs the main trader frame.
	 */
	public JTraderAppFrame() {
		super();
		setResizable( false );
		setSize(WINDOW_SIZE);

		// Fills the title-to-tool map the menu item listener looks up; the menus are built next.
		populateToolNameMap();
		setIconImage(Branding.getFrameIcon().getImage());

		buildJtraderMenuBarGUI();
	}
	
	private void populateToolNameMap() {
		toolNameMap.put(chartsTitle, "Charts");
		toolNameMap.put(messageWindowTitle, "Message");
		toolNameMap.put(listticketTitle, "ListTicker");
		toolNameMap.put(scrollTicketTile, "ScrollTicker");
		toolNameMap.put(strategyManagerTitle, "StrategyManager");
		toolNameMap.put(selectorTile, "Selector");
		toolNameMap.put(bulkOrderTitle, "BulkOrder");
		toolNameMap.put(fillMessagesTitle, "Fills");
		toolNameMap.put(webServerTitle, "WebServer");
		toolNameMap.put(prismTemplateTitle, "PrismTemplateManager");
		toolNameMap.put(prismMonitorTitle, "PrismMonitor");
		toolNameMap.put(bepTemplateTitle, "BEPTemplateManager");	    
	}

	/**
	 * Builds the tool bar, its popup menus and the main background panel.
	 */
	private void buildJtraderMenuBarGUI() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setOpaque(false);
		linksPopup = new JPopupMenu();
		toolsPopup = new JPopupMenu();
		linksMap = new HashMap<String, String>();

		linksButton = new JButton(resBundle.getString("Links"));
		linksButton.setIcon(ImageManager.getLocalizedImageIcon(resBundle, "Popdown_image"));
		// Fills linksPopup and linksMap from JNLP properties before any click can reach them.
		addLinks();
		// Both popups open on mouse press through JtraderFrameMenuMouseListener, not on the
		// button's action event.
		linksButton.addMouseListener(mouseListener);
		linksButton.setBorderPainted( false );

		toolsButton = new JButton(resBundle.getString("Tools"));
		toolsButton.setIcon(ImageManager.getLocalizedImageIcon(resBundle, "Popdown_image"));
		toolsButton.addMouseListener(mouseListener);
		toolsButton.setBorderPainted( false );

		// Features are checked by number against the session; PRISM items and the web server item
		// are left out entirely when unsupported, while the other gated items stay visible but
		// disabled.
		boolean prismEnabled = session.isFeatureSupported(4); 
        
		if (prismEnabled) {
		    JMenuItem menuItem = new JMenuItem(bepTemplateTitle);
            toolsPopup.add(menuItem);
            menuItem.addActionListener(menuItemListener);
        }
		
		JMenuItem bulkOrderMenuItem = new JMenuItem(bulkOrderTitle);
		bulkOrderMenuItem.setEnabled(session.isFeatureSupported(33));
		toolsPopup.add(bulkOrderMenuItem);
		bulkOrderMenuItem.addActionListener( menuItemListener );
		
		JMenuItem chartsMenuItem = new JMenuItem(chartsTitle);
		toolsPopup.add(chartsMenuItem);
		// Enabled only if ToolBarModel has a Charts tool that reports itself enabled.
		chartsMenuItem.setEnabled(isToolEnabled("Charts"));
		chartsMenuItem.addActionListener( menuItemListener );
		
		if (session.isFeatureSupported(27)) {
			JMenuItem miPrism = new JMenuItem(webServerTitle);
			toolsPopup.add(miPrism);
			miPrism.addActionListener( menuItemListener );
		}
		
		JMenuItem fillsMenuItem = new JMenuItem(fillMessagesTitle);
		toolsPopup.add(fillsMenuItem);
		fillsMenuItem.addActionListener( menuItemListener );

		JMenuItem ltMenuItem = new JMenuItem(listticketTitle);
		ltMenuItem.setEnabled(session.isFeatureSupported(30));
		toolsPopup.add(ltMenuItem);
		ltMenuItem.addActionListener( menuItemListener );
		
		JMenuItem msgMenuItem = new JMenuItem(messageWindowTitle);
        toolsPopup.add(msgMenuItem);
		msgMenuItem.addActionListener( menuItemListener );
		
		if (prismEnabled) {
		    JMenuItem menuItem = new JMenuItem(prismMonitorTitle);
            toolsPopup.add(menuItem);
            menuItem.addActionListener(menuItemListener);
            menuItem = new JMenuItem(prismTemplateTitle);
            toolsPopup.add(menuItem);
            menuItem.addActionListener(menuItemListener);
        }
		
		JMenuItem stMenuItem = new JMenuItem(scrollTicketTile);
		stMenuItem.setEnabled(session.isFeatureSupported(30));
        toolsPopup.add(stMenuItem);
		stMenuItem.addActionListener( menuItemListener );
		
		JMenuItem selectorMenuItem = new JMenuItem(selectorTile);
		toolsPopup.add(selectorMenuItem);
		selectorMenuItem.addActionListener( menuItemListener );
		
		JMenuItem scMenuItem = new JMenuItem(strategyManagerTitle);
		scMenuItem.setEnabled(session.isFeatureSupported(9));
		toolsPopup.add(scMenuItem);
		scMenuItem.addActionListener( menuItemListener );
		
		boolean globalTrading = Boolean.valueOf( "false" );
		if( globalTrading ) {
			JMenuItem webReports = new JMenuItem(webReportTabTitle);
			webReports.setEnabled( session.isGlobalTrading() );
			toolsPopup.add( webReports );
			webReports.addActionListener( menuItemListener );
		}
		
		// add separator and New Options submenu to Tools menu:
		toolsPopup.addSeparator();

		saveMenuItem = new JMenuItem(saveMenuItemTitle);
		// Action commands let the outside listener added by addActionListeners tell Save, Error
		// Report and Exit apart.
		saveMenuItem.setActionCommand("C_SAVE");
		saveMenuItem.addActionListener(menuItemListener);
		
		errorReportMenuItem = new JMenuItem(errorReportMenuItemTitle);
		errorReportMenuItem.setActionCommand("C_ERROR_REPORT");

		// The controller supplies the Options submenu; Save and Error Report are appended to its
		// end.
		JMenu optionsMenu = jt_desktopController.getOptionsMenu(true);
		optionsMenu.add(saveMenuItem);
		optionsMenu.add(errorReportMenuItem);
		
		toolsPopup.add(optionsMenu);
		scMenuItem.addActionListener( menuItemListener );
		// end Toolpop creation

		newButton = new JButton(resBundle.getString("NewWindowTool"));
		newButton.setIcon(ImageManager.getLocalizedImageIcon(resBundle, "JTNewWindow"));
		newButton.addActionListener(buttonListener);
        newButton.setBorderPainted( false );

		tileHorizontalButton = new JButton(resBundle.getString("TileHorizontal"));
		tileHorizontalButton.setIcon(ImageManager.getLocalizedImageIcon(desktopBundle, "HTile_image"));
		tileHorizontalButton.addActionListener(buttonListener);
        tileHorizontalButton.setBorderPainted( false );
        // Tile and minimize buttons start disabled and are enabled once a window is placed on the
        // active desktop.
        tileHorizontalButton.setEnabled( false );

		tileVerticalButton = new JButton(resBundle.getString("TileVertical"));
		tileVerticalButton.setIcon(ImageManager.getLocalizedImageIcon(desktopBundle, "VTile_image"));
		tileVerticalButton.addActionListener(buttonListener);
        tileVerticalButton.setBorderPainted( false );
        tileVerticalButton.setEnabled( false );
		
		// Minimize/restore all windows button
		minimizeAllButton = new JButton(minimizeAllTitle);
		minimizeAllButton.addActionListener(buttonListener);
		minimizeAllButton.setBorderPainted( false );
		minimizeAllButton.setEnabled( false );

		LinkStatusPanel linkStatusPanel = new LinkStatusPanel(session, resBundle.getString("Host"), resBundle.getString("PriceFeed"));

		linkStatusPanel.setBorder(new EmptyBorder(0, 10, 0, 5));

		toolBar.add(linkStatusPanel);
		toolBar.add(linksButton);
		toolBar.add(toolsButton);
		toolBar.add(newButton);
		toolBar.add(tileHorizontalButton);
		toolBar.add(tileVerticalButton);
		toolBar.add(minimizeAllButton);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		// Three rows and one column: About, Settings and Exit stacked with one-pixel gaps.
		buttonPanel.setLayout( new GridLayout( 3, 1, 1, 1 ) );

		aboutButton = new JButton(resBundle.getString("About"), ImageManager.getLocalizedImageIcon( resBundle, "JTSMQuest" ) );
		aboutButton.setMargin(new Insets( 1, 1, 1, 1 ) );
		aboutButton.addActionListener(buttonListener);

		settingsButton = new JButton( resBundle.getString("Settings"), ImageManager.getLocalizedImageIcon( resBundle, "JTSettings" ) );
		settingsButton.setMargin(new Insets( 1, 1, 1, 1 ) );
		settingsButton.addActionListener(buttonListener);

		exitButton = new JButton(resBundle.getString("Exit"));
		// Exit gets no listener here; it acts only once addActionListeners has been called.
		exitButton.setActionCommand("C_EXIT");
		exitButton.setMargin(new Insets( 1, 1, 1, 1 ) );

		buttonPanel.add(aboutButton);
		buttonPanel.add(settingsButton);
		buttonPanel.add(exitButton);
		buttonPanel.setBorder( new EmptyBorder( 5, 2, 1, 2 ) );
		
		// Product name, version and build number separated by two spaces, with [DEMO] appended in
		// demo mode.
		String title = Branding.getProductName() + "  " + VERSION_STRING
		+ "  " + BUILD_STRING;
		
		if (DemoContext.INSTANCE.isDemo()) {
            title += " [DEMO] ";
        } 
		
		setTitle(title);

		final JPanelWithBackground panelWithBg = new JPanelWithBackground(Branding.getBackgroundImage().getImage() , this );

		HelpManager manager = SessionContext.getSessionContext().getHelpManager();
		// Help is optional: without a help manager the background panel is simply not registered
		// for help.
		if (manager != null) {
			manager.enableHelpForComponent( panelWithBg, panelWithBg.getHelpId());
		}

		panelWithBg.setBorder( new EmptyBorder( 2, 12, 8, 2 ) );
		panelWithBg.setLayout( new BorderLayout( 5, 5 ) );

		JLabel imgLabel = new JLabel(Branding.getJTraderLogoImage());
		imgLabel.setOpaque(false);
		panelWithBg.add( imgLabel, BorderLayout.WEST );

		// Creates the desktop view (window area)
		DesktopView desktopView = DesktopView.getInstance(jt_desktopController);
		// The controller's action events reach the same button listener, which reacts to its
		// CreateNewWindow and CloseNewWindow commands.
		jt_desktopController.addActionListener(buttonListener);
		jt_desktopController.addDesktopControllerListener(new DesktopControllerListener() {
			@Override
			public void stateChanged( DesktopControllerEvent evt) {
				switch ( evt.getType() ) {
					// Only type 0 with a desktop is handled: winAdapter is re-attached to every
					// window of the active desktop, and the buttons follow whether it holds any
					// window.
					case 0:
						if ( evt.getDesktop() != null ) {

							// Track window closes so the buttons can be disabled
							addWindowListeners();
							enableOrDisableButtons(getActiveDesktop().getWindowCount() > 0);

						}
						break;
					default:
						break;
				}
			}
		});
		desktopView.setBorder( new EmptyBorder( 0, 80, 0, 15 ) );
		desktopView.setOpaque( false );
		desktopView.setForeground( Branding.getMainScreenForeground());
		desktopView.setSelectedBackground( Color.yellow );
		desktopView.setSelectedForeground( Color.black );
		desktopView.setVisible(true);
		
		
		panelWithBg.add( desktopView, BorderLayout.CENTER );
		panelWithBg.add( buttonPanel, BorderLayout.EAST );

		// Tool bar at the bottom; the background panel fills the rest, with the logo on the left,
		// the desktop view in the middle and the button column on the right.
		getContentPane().add( toolBar, BorderLayout.SOUTH );
		getContentPane().add( panelWithBg, BorderLayout.CENTER );
		// Revalidating and repainting later on the event thread lets the layout take in every
		// component added above once construction has finished.
		SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                panelWithBg.revalidate();
                panelWithBg.repaint();
                repaint();
            }
        });
	}

	/**
	 * Builds the Links popup: an optional built-in vendor entry, then one entry per
	 * comma-separated item of the links JNLP property.
	 */
	private void addLinks() {
		if (!getBooleanDefault(PARAM_DISABLE_PATS_LINK, DISABLE_PATS_LINK)) {

			JMenuItem menuItem = new JMenuItem("Vendor Site");
			// The action command is the link itself, so the item listener opens it without a
			// linksMap lookup.
			menuItem.setActionCommand("http://www.tradingvendor.example");
			menuItem.addActionListener(menuItemListener);
			linksPopup.add(menuItem);
		}


		String paramLinks = SystemPropertyReader.getJNLPProperty(PARAM_LINKS);
		if (paramLinks != null) {

			String[] links = paramLinks.split(",");

			for(String s: links) {
				String [] items = s.split(":", 2); //separates name and link; the limit keeps any colons inside the link

				// For item A:B:C the name is A and the link B:C; an item with no colon is used as
				// both name and link.
				String menuName = "";
				if(items.length == 2) {
					linksMap.put(items[0], items[1]); //adds names + links
					menuName = items[0];
				} else {
					linksMap.put(s, s);
					menuName = s;
				}

				// The item text is the name, which is also its default action command and its
				// linksMap key.
				JMenuItem linkItem = new JMenuItem(menuName);
	            linksPopup.add(linkItem);
	            linkItem.addActionListener(menuItemListener);
			}
		}
	}

	/**
	 * Resolves the tool by name and places its window on the active desktop; an unknown name does
	 * nothing. The casts require the model to hold a TradingTool whose window is a
	 * HelpEnabledWindowPane.
	 */
	private void showTool(String toolName) {
		TradingTool tool = (TradingTool) ToolBarModel.getInstance().getTool(toolName);
		if (tool == null) {
			return;
		}

		// The window font is updated before the window is placed on the desktop.
		ManagedWindow mw = tool.activate();
		TradingToolUtil.updateWindowFont((HelpEnabledWindowPane) mw);
		activateManagedWindow(mw);
	}

	/**
	 * A window on another desktop is moved to the active one; otherwise, whether it is already on
	 * the active desktop or on none, it is added there. A null window is ignored.
	 */
	private void activateManagedWindow(ManagedWindow mw) {
		if (mw != null) {
			if (mw.getDesktop() != null && !mw.getDesktop().equals( getActiveDesktop() ) ) {
				jt_desktopController.moveWindow( mw, getActiveDesktop() );
			} else  {
				getActiveDesktop().addWindow(mw);
			}
			// Disables the buttons again when the window closes
			mw.addWindowListener(winAdapter);
			// Any shown window makes tiling and minimizing possible.
			enableOrDisableButtons(true);
		}
	}

	/**
	 * When the controller has no active desktop, creates one and sets it active instead of
	 * returning null.
	 */
	public Desktop getActiveDesktop() {
		Desktop selectedDeskTop = jt_desktopController.getActiveDesktop();
		if ( selectedDeskTop == null ) {
			selectedDeskTop = jt_desktopController.createDesktop();
			jt_desktopController.setActiveDesktop( selectedDeskTop );
		}
		return selectedDeskTop;
	}

	/**
	 * Hands Exit, Save and Error Report to an outside listener, which tells them apart by C_EXIT,
	 * C_SAVE and C_ERROR_REPORT; the components exist from construction on, so this can be called
	 * any time after.
	 */
	public void addActionListeners( ActionListener listener ) {
		exitButton.addActionListener(listener);
		saveMenuItem.addActionListener(listener);
		errorReportMenuItem.addActionListener(listener);
	}

	/**
	 * Keeps both tile buttons and the minimize button in step; the minimize button's text is left
	 * unchanged.
	 */
	public void enableOrDisableButtons(boolean isEnable) {
		tileHorizontalButton.setEnabled(isEnable);
		tileVerticalButton.setEnabled(isEnable);
		minimizeAllButton.setEnabled(isEnable);
		repaint();
	}

	/**
	 * Removing before adding keeps a single copy of winAdapter on each window even when this runs
	 * repeatedly.
	 */
	public void addWindowListeners() {
        Desktop activeDesktop = getActiveDesktop();
        ManagedWindow windows[] = activeDesktop.getWindowArray();

        for ( int i = 0; i < windows.length; i++ ) {
            windows[i].removeWindowListener(winAdapter);
            windows[i].addWindowListener(winAdapter);
        }
    }

	/**
	 * A simple {@link ActionListener} for handling menu item selection events.
	 */
	private class JtraderFrameMenuItemListener implements ActionListener { 
		@Override
		public void actionPerformed( ActionEvent e ) {
			// String.valueOf turns a null command into the text null, so command is never null for
			// the equals and trim calls below.
			String command = String.valueOf(e.getActionCommand());
			// A Links entry name is first translated to its link, so the same command can then be
			// tested as a tool title or a web link.
			if (linksMap.containsKey(command)) {
			    command = linksMap.get(command);
			}
			if (toolNameMap.containsKey(command)) {
				// Tool titles are checked first, before the web reports title and links.
				showTool(toolNameMap.get(command));
			} else if (webReportTabTitle.equals(command)) {
				Tool tool = ToolBarModel.getInstance().getTool("WebReports");
				
				Session session = SessionContext.getSessionContext().getSession();
				// Starts a LaunchReportsTask with the WebReports tool's URL and the session's user
				// name and password.
				LaunchReportsTask task = new LaunchReportsTask(tool.getRiskWebReprotsUrl(), session.getUserName(), session.getPassword());
				task.start();
            } else if (isWebLink(command)) {
				try {
					// Passes the trimmed link to the Windows URL handler through rundll32; a
					// failure to start the process is only printed.
					Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", command.trim() });
				} catch (IOException x) {
					x.printStackTrace();
				}
			}
		}
		
	}
	
	private class JtraderFrameMenuMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			if (e.getSource() == linksButton) {
				// The popup appears 1 pixel right of and 32 pixels below the pressed button's
				// top-left corner.
				linksPopup.show(e.getComponent(), 1, 32);
			}
			if (e.getSource() == toolsButton) {
				toolsPopup.show(e.getComponent(), 1, 32);
			}
		}
	}
	
	/**
	 * A simple {@link ActionListener} for handling tool bar selection events.
	 */
	private class JtraderFrameButtonListener implements ActionListener { 
		@Override
		public void actionPerformed( ActionEvent e ) {
			Object source =  e.getSource();
			String actionCommand =  e.getActionCommand();
			// CreateNewWindow comes from the desktop controller, which shares this listener, and
			// opens the same NewWindow tool as the New button.
			if( source == newButton || "CreateNewWindow".equalsIgnoreCase(actionCommand)) {
				showTool("NewWindow");
			} else if (source == tileHorizontalButton) {
				getActiveDesktop().horizontalTile( getAvailableSpace() );
			} else if( source == tileVerticalButton ) {
				getActiveDesktop().verticalTile( getAvailableSpace() );
			} 
			else if( source == minimizeAllButton ) {
			// Toggle keyed on the button text: with at least one window and the minimize label
			// showing, all windows are iconified and the label switches to restore; every other
			// press restores all and switches the label back.
			if( getActiveDesktop().getWindowCount() >=1 
					&& minimizeAllButton.getText().equalsIgnoreCase(minimizeAllTitle) ) {
				getActiveDesktop().iconifyAll();
				minimizeAllButton.setText(restoreAllTitle);
				minimizeAllButton.repaint();
			}
			else {
				getActiveDesktop().restoreAll();
				minimizeAllButton.setText(minimizeAllTitle);
				minimizeAllButton.repaint();
				}
			}
			else if (source == minimizeAllButton 
					&& minimizeAllButton.getText().equalsIgnoreCase(restoreAllTitle) 
					&&  getActiveDesktop().isIconified()){
				getActiveDesktop().restoreAll();
				minimizeAllButton.setText(minimizeAllTitle);
				minimizeAllButton.repaint();
			}
			else if( source == aboutButton ) {
				// Each press builds a new AboutFrame, while the settings window comes from
				// SettingsWindow.getInstance.
				AboutFrame aboutFrame = new AboutFrame();
				activateManagedWindow(aboutFrame);
			} else if( source == settingsButton ) {
				// the settings window (desktop window SETTINGS): this source has no "Settings" tool
				ManagedWindow window = com.peltalor.generalgui.ui.settings.SettingsWindow.getInstance();
				activateManagedWindow(window);
			}	
			// Checked whatever the source, since the controller sends this command; a count of 1
			// here disables the buttons and 2 keeps them enabled.
			if ("CloseNewWindow".equalsIgnoreCase(actionCommand)) {
			    enableOrDisableButtons(getActiveDesktop().getWindowCount() > 1);
			}
		}

		/**
		 * The tiling area starts just below the frame and spans the desktop's window area width.
		 * Example: frame top at y 0 with height 135 and a window area 1080 high give Rectangle(0,
		 * 135, width, 945).
		 */
		private Rectangle getAvailableSpace() {
			Point toolbarLocation = JTraderAppFrame.this.getLocationOnScreen();

			int y = toolbarLocation.y + JTraderAppFrame.this.getSize().height;
			int availableHeight = ( getActiveDesktop().getWindowAreaBounds().height - y );
			int availableWidth = getActiveDesktop().getWindowAreaBounds().width;

			Rectangle rectangle = new Rectangle( 0, y, availableWidth, availableHeight );
			return rectangle;
		}

	}


	/**
	 * A panel which draws an image tiled as a background.
	 */
	public class JPanelWithBackground extends JPanel implements HelpProvider {
		
		private static final long serialVersionUID = 8681201781768539000L;
	    private Image backgroundImage;
		
		public JPanelWithBackground(Image image, JFrame frame) {
			backgroundImage = image;
		}
		
		@Override
		public void paintComponent( Graphics g ) {
			super.paintComponent(g);

			int width = getWidth();
			int height = getHeight();
			int imageW = backgroundImage.getWidth( this );
			int imageH = backgroundImage.getHeight( this );

			// Tiles the image from the top-left corner in steps of its own size; a 635-wide panel
			// and a 200-wide image draw columns at x 0, 200, 400 and 600, the last clipped.
			for (int x = 0; x < width; x += imageW) {
				for (int y = 0; y < height; y += imageH) {
					g.drawImage( backgroundImage, x, y, this );
				}
			}

		}

		@Override
		public String getHelpId() {
			// Fixed help id under which the frame registers this panel with the help manager.
			return "PTAMainScreen";
		}
	}

	/**
	 * Reads a JNLP property as a boolean: the value is trimmed and upper-cased, so " true " gives
	 * true, while an absent property or any value other than TRUE or FALSE gives defValue.
	 */
	protected boolean getBooleanDefault(String name, boolean defValue) {
		String value = SystemPropertyReader.getJNLPProperty(name);
		if (value != null) {
			value = value.trim().toUpperCase();
			if ("TRUE".equals(value)) {
				return true;
			} else if ("FALSE".equals(value)) {
				return false;
			}
		}
		return defValue;
	}
	    
	/**
	 * Text that is not a valid URI, or that has no scheme, does not count as a web link.
	 */
	private boolean isWebLink(String target) {
		try {
			String scheme = new URI(target.trim()).getScheme();
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * False both when the model has no tool of that name and when the tool reports itself
	 * disabled.
	 */
	private boolean isToolEnabled(String toolName) {
		Tool tool = ToolBarModel.getInstance().getTool(toolName);
		if (tool != null && tool.isEnabled()) { // this source has no Charts tool
			return true;
		} else { 
			return false;
		}
		
	}	
}
