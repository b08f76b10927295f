/*
 * Builds and runs the application's top-level windows around a desktop controller. The constructor
 * starts a SwingWorker: its background step reads the user preference nodes and restores tool
 * state, and its done() step runs on the event thread. That step builds either a JTrader frame or
 * a dockable SDI tool bar plus this MDI frame, then restores desktops, attaches a session listener
 * and adds a tray icon. Menu items and the tray popup send action command strings to one
 * MenuActionListener, which is also handed to the JTrader frame, and setMode moves the same menus
 * and buttons between the MDI menu bar and the SDI start popup. Exit runs through canExit, which
 * warns about working orders, and killApp, which asks whether to save, closes the GUI on the event
 * thread and lets a one-second timer close the session and end the process; the static
 * isClosingDown and guiClosed flags carry state between those steps.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderType;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.Session;
import com.peltalor.api.SessionEvent;
import com.peltalor.api.SessionListener;
import com.peltalor.api.Tradable;
import com.peltalor.core.bep.BEPOrder;
import com.peltalor.eetrader.ui.auditmanager.AuditWindowPane;
import com.peltalor.eetrader.ui.message.AlertManager;
import com.peltalor.eetrader.ui.message.ConnectionStateMessage;
import com.peltalor.eetrader.ui.message.MessageBar;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.eetrader.ui.message.StandardMessageBarFilter;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.jwt.JWTDockableToolBar;
import com.peltalor.generalgui.profile.ProfileManager;
import com.peltalor.generalgui.ui.comp.LinkHandler;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.HotkeyController;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.generalgui.util.FillAlerts;
import com.peltalor.generalgui.util.OrderFillAlerts;
import com.peltalor.generalgui.util.PTATrayIcon;
import com.peltalor.login.LoginHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.DesktopControllerEvent;
import com.peltalor.swingext.desktop.DesktopControllerListener;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.MessageHandler;
import com.peltalor.util.audit.AuditWriter;
import com.peltalor.util.config.Config;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.help.HelpManager;
import com.peltalor.util.help.HelpProvider;
import com.peltalor.util.logging.Debug;
import com.peltalor.util.logging.LoggingUtils;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.FontUIResource;

import org.apache.log4j.Logger;

/**
 * The class is itself the MDI frame. As a DesktopControllerListener it rebuilds the desktop
 * selector buttons when desktops change, and as a PropertyChangeListener on the tool bar model it
 * rebuilds the SDI tool bar. Its help id is used for the tool bar root pane and the message bar.
 */
public class AppFrame extends JFrame implements DesktopControllerListener, PropertyChangeListener, HelpProvider {

    private static final long serialVersionUID = 4402714045890769166L;
    private static final Logger logger = Logger.getLogger(AppFrame.class);

    // Resource bundle

    private ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.eetrader.ui.toolbar.desktop");
    /**
     * uiBundle supplies every menu label, mnemonic and dialog text used here, while bundle above
     * holds the DesktopWindow.N.name and .class pairs read by setDefinedWindows and is passed to
     * each desktop selector button. Both load as field initialisers, so a missing bundle makes
     * construction fail with MissingResourceException.
     */
    private ResourceBundle uiBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    // The MDI command
    private static final String C_MDI = "C_MDI";
    // The SDI command
    private static final String C_SDI = "C_SDI";
    // The help command
    private static final String C_HELP = "C_HELP";
    // The exit command
    public static final String C_EXIT = "C_EXIT";
    // The settings command
    private static final String C_SETTINGS = "C_SETTINGS";
    // Show text command
    private static final String C_TEXT = "C_TEXT";
    
    // Desktop specific commands

    // new desktop command
    private static final String C_NEW_DESKTOP = "C_NEW_DESKTOP";
    // close Desktop command
    private static final String C_KILL_DESKTOP = "C_KILL_DESKTOP";
    // rename Desktop command
    private static final String C_RENAME_DESKTOP = "C_RENAME_DESKTOP";
    // new desktop manager command
    private static final String C_DESK_MAN = "C_DESK_MAN";
    // Error reporting command
    public static final String C_ERROR_REPORT = "C_ERROR_REPORT";
    // Audit reporting command
    private static final String C_AUDIT = "C_AUDIT";
    // Save preferences command
    public static final String C_SAVE_PREFERENCES = "C_SAVE";
    // function key ID's
    private static final String F3_ID = "F3";
    private static final String F4_ID = "F4";
    private static final String F5_ID = "F5";

    // Default window size parameters
    private static final float DEFAULT_HEIGHT_RATIO = 0.70f;
    private static final float DEFAULT_WIDTH_RATIO = 0.70f;

    // User Settings node identifiers
    private static final String DESKTOP_SETTINGS_NODE = "desktop";
    /**
     * Package-visible, unlike the other node names, so code in this package can open the same
     * session node under the user node.
     */
    static final String SESSION_SETTINGS_NODE = "session_preload";
    private static final String REF_DATA_NODE = "reference_data";
    /**
     * trading_tools holds one child per tool, named by the tool's name, plus the main_toolbar and
     * errorReport children. Because saveAll removes and recreates trading_tools, all three kinds
     * of child are written again on every save.
     */
    private static final String TOOL_SETTINGS_NODE = "trading_tools";
    private static final String TOOL_BAR_NODE = "main_toolbar";
    private static final String ERROR_REPORT_NODE = "errorReport";

    /**
     * Static and checked inside the synchronized killApp, so after the first call every later exit
     * request returns at once. It goes back to false only when the user chooses not to continue
     * after order cancellation fails.
     */
    private static boolean isClosingDown = false;
    /**
     * Set by closeGUI on the event thread and read by the shutdown Timer thread, which is why it
     * is volatile. killApp also sets it when scheduling closeGUI throws, so the timer still gets a
     * chance to close the session.
     */
    private static volatile boolean guiClosed = false;
    // Desktop Controller
    private DesktopController desktopController;
    // Toolbar model
    private ToolBarModel model;
    /**
     * Groups the desktop selector buttons so that selecting one deselects the others.
     * insertDesktopButtonsIntoToolbar adds each new button to it.
     */
    private ButtonGroup desktopButtons = new ButtonGroup();
    private AppToolBar appToolBar;
    /**
     * One listener is shared by the File, Desktop and Help menus, the settings, exit and icon/text
     * items, the tray popup and the JTrader frame. It dispatches on the action command string set
     * by createMenuItem.
     */
    private MenuActionListener mal = new MenuActionListener();
    // Current desktop type, 1 for MDI or 0 for SDI
    private int mode = 0;
    /**
     * The floating tool bar window used on the SDI path. It is also the parent for the exit dialog
     * and the target of the raise and lower hotkeys. It is created only by buildComponents, so it
     * stays null on the JTrader path, which is why saveAll, closeGUI and canExit test it before
     * use.
     */
    private JWTDockableToolBar sdiFrame;

    // start button
    private JButton startButton;
    /**
     * Popup shown beneath startButton. setMode fills it with only settings, icon/text and exit in
     * MDI mode, and with every menu in SDI mode.
     */
    private JPopupMenu startMenu;

    // Menu items at top level
    // for MDI application
    private JMenuBar menuBar;

    // File menu
    private JMenu fileMenu;

    /**
     * These menu items are created once and then added to menuBar or startMenu by setMode. A Swing
     * component has one parent, so adding an item to one container takes it out of the other.
     */
    private JMenuItem settingsMenuItem;
    // Exit application
    private JMenuItem exitMenuItem;
    // Desktop menu
    private JMenu desktopMenu;
    // Help menu
    private JMenu helpMenu;

    private JMenuItem dingoMenuItem;

    // current task count display
    private JLabel taskCountLabel = new JLabel();
    /**
     * Maps a window id to a class name, both read from the desktop bundle, and is handed to the
     * desktop controller. doSettings reads the SETTINGS entry back through the controller and
     * loads that class reflectively.
     */
    private Hashtable<String, String> definedWindows = new Hashtable<String, String>();
    /**
     * Holds the error report options. They are restored from and saved to the errorReport node,
     * and saveErrorReport fills in the settings file, log folders and copy location just before
     * sending.
     */
    private ErrorReport errorReport = new ErrorReport();
    /**
     * Both alert objects are created by registerAlerts only when the session has an order manager,
     * so either field can be null. closeGUI disposes fillAlerts only when it is set.
     */
    FillAlerts fillAlerts;
    OrderFillAlerts orderfillAlerts;
    /**
     * Set only on the JTrader path. setDesktopState and the tray icon listener use it in place of
     * sdiFrame when that path is active.
     */
    JTraderAppFrame jtFrame;
    /**
     * Kept in a field so killApp can remove exactly this listener from the session before the
     * shutdown timer closes the session.
     */
    private AppFrameSessionListener appFrameSessionListener;
    /**
     * Its selected state decides whether tool and desktop buttons show text along with their
     * icons. buildComponents replaces this instance with one wired to C_TEXT, and packAndPlace
     * syncs it from the saved tool bar state.
     */
    private JCheckBoxMenuItem textIconMenuItem = new JCheckBoxMenuItem("Icon And Text");

    /**
     * Read once when the frame is created. Together with isJTraderToolbar it chooses the JTrader
     * frame over the SDI/MDI frames in showToolBar, setMode and the tray listener.
     */
    boolean isTrader = SessionContext.getSessionContext().isJTrader();
    /**
     * Set in showToolBar to the inverse of the general settings' tool bar flag; it stays false
     * until then.
     */
    boolean isJTraderToolbar = false;
    // User Settings nodes
    private Preferences sessionNode;

    /**
     * This and the neighbouring preference nodes are opened by loadPreferences on the worker
     * thread and read by showToolBar once the worker has finished. saveAll opens its own nodes
     * rather than using these fields.
     */
    private Preferences refDataNode;

    private Preferences toolsSettingsNode;

    private Preferences toolBarNode;

    private Preferences reportNode;

    private LoginHandler loginHandler;

    /**
     * Taken from the tool bar model in the constructor and consumed by the single pass in
     * loadPreferences. A second pass over the same enumeration would find no elements.
     */
    private Enumeration tools;

    /**
     * Read from the useJTToolBar key, defaulting to true; showToolBar then writes false to that
     * key, so later starts read false.
     */
    private boolean isFirstLogin;
    
    /**
     * Loads the preferences and builds the GUI in the background.
     **/
    public AppFrame(LoginHandler loginHandler) {
        // load preference here
        this.loginHandler = loginHandler;
        // The model's enumeration is captured here on the constructing thread, but it is walked
        // later on the SwingWorker thread.
        tools = ToolBarModel.getInstance().elements();
        LoadGUIWorker loadGUIWorker = new LoadGUIWorker();
        // execute returns immediately, so the constructor finishes before any window exists. The
        // windows are built in done() on the event thread, after the background load completes.
        loadGUIWorker.execute();
    }

    /**
     * Runs on the SwingWorker thread. It opens the user nodes, restores each tool from its own
     * child of trading_tools, replaces the tree icons and restores the error report settings. A
     * BackingStoreException at any step skips all the remaining steps and is only logged.
     */
    private void loadPreferences() {
        try {
            Preferences userNode = Config.getUserNode();
            sessionNode = userNode.node(SESSION_SETTINGS_NODE);
            refDataNode = userNode.node(REF_DATA_NODE);
            toolsSettingsNode = userNode.node(TOOL_SETTINGS_NODE);
            toolBarNode = toolsSettingsNode.node(TOOL_BAR_NODE);
            isFirstLogin = userNode.getBoolean("useJTToolBar", true);
            while (tools.hasMoreElements()) {
                Tool tool = (Tool) tools.nextElement();
                // Tool.11 is passed over entirely here: it is neither initialised nor given saved
                // state.
                if (tool.getToolName().equals("Tool.11")) {
                    continue;
                }
                Preferences toolNode = toolsSettingsNode.node(tool.getToolName());
                // Trading tools are initialised before their saved state is applied. Other tool
                // types only get loadState.
                if (tool instanceof TradingTool) {
                    ((TradingTool) tool).initialise();
                }
                tool.loadState(toolNode);
            }

            // Changing UIDefaults affects every JTree created afterwards in the application, not
            // just the trees in this frame.
            UIDefaults defaults = UIManager.getDefaults();
            defaults.put("Tree.expandedIcon", ImageManager.getLocalizedImageIcon(uiBundle, "CloseNode_image"));
            defaults.put("Tree.collapsedIcon", ImageManager.getLocalizedImageIcon(uiBundle, "OpenNode_image"));

            reportNode = toolsSettingsNode.node(ERROR_REPORT_NODE);
            errorReport.loadState(reportNode);
        } catch (BackingStoreException e) {
            logger.error("Unable to load desktop state.", e);
        }
    }

    /**
     * Called from done() on the event thread once preferences are loaded. It picks the JTrader
     * frame or the SDI tool bar and restores reference data and session state. It then applies the
     * controller's mode and the saved desktops, sets the icons, attaches the session listener,
     * disposes the login handler and adds the tray icon. A failure while building the UI ends the
     * process with status 4; failures in the later steps are logged and startup carries on.
     */
    private void showToolBar() {
        try {
            try {
                // build component
                // load login properties
                loginHandler.getLoginName();
                // Writing false here means the next loadPreferences reads false into isFirstLogin.
                Config.getUserNode().putBoolean("useJTToolBar", false);

                // The JTrader frame is chosen only when the general tool bar setting is off and
                // the session is a JTrader one. For example, setting off and isTrader true takes
                // the first branch, while setting off and isTrader false falls through to the SDI
                // branch.
                isJTraderToolbar = !GUISettings.getGeneralSettings().isToolBarEnabled();
                if (isJTraderToolbar && isTrader) {
                    desktopController = DesktopController.getJTInstance();
                    desktopController.setIsJTraderToolBar(isJTraderToolbar && isTrader);
                    // setDefinedWindows hands its map to desktopController, so it has to run after
                    // the controller is chosen on the line above.
                    setDefinedWindows();
                    // Fonts are replaced before JTraderAppFrame is constructed, so its components
                    // are created with the new default font.
                    setJTDefaultFont();
                    jtFrame = new JTraderAppFrame();
                    jtFrame.addActionListeners(mal);
                    jtFrame.setIconImage(Branding.getFrameIcon().getImage());
                    jtFrame.setVisible(true);
                    // Closing the JTrader frame goes straight to killApp, without the canExit
                    // working-order check that AppFrameWindowListener performs for the other
                    // frames.
                    jtFrame.addWindowListener(new WindowAdapter() {

                        @Override
                        public void windowClosing(WindowEvent e) {
                            killApp();
                        }
                    });
                    loadHotkeys();
                    registerAlerts();
                } else {
                    // buildComponents creates sdiFrame, startButton and the menus, which
                    // loadState, loadToolbar and later setMode all need, so it must come first on
                    // this path.
                    desktopController = DesktopController.getInstance();
                    desktopController.setIsJTraderToolBar(isJTraderToolbar && isTrader);
                    buildComponents();
                    sdiFrame.loadState(toolBarNode);
                    loadToolbar();
                }

                // Reference data and session state are restored only when the session has a
                // reference data manager.
                if (SessionContext.getSessionContext().getSession().getRefDataManager() != null) {
                    SessionContext.getSessionContext().getSession().getRefDataManager().loadState(refDataNode);
                    SessionContext.getSessionContext().loadState(sessionNode);
                }
                // build alert manager
                AlertManager.initialize(this);

                // build GUI to either SDI or MDI mode
                if (!isJTraderToolbar || !isTrader)
                    buildGUI();
            } catch (Exception e) {
                logger.error("Unable to build user interface.", e);
                System.exit(4);
            }

            // Applies the mode the controller holds before the desktops load. setDesktopState may
            // load a different saved mode, and the check that follows applies it a second time.
            setMode(desktopController.getMode(), isJTraderToolbar && isTrader);

            // find the currently opened window and load it
            try {
                // Restores saved desktops from the desktop node. A failure is logged and startup
                // continues with whatever desktops the controller already holds.
                setDesktopState();

            } catch (Exception e) {
                logger.error("Unable to load desktop state.", e);
            }
            if (desktopController.getMode() != mode) // the mode the desktops were saved in
                setMode(desktopController.getMode(), isJTraderToolbar && isTrader);
            // Set frame and desktop icons
            LocalImageIcon frameIcon = Branding.getFrameIcon();
            // The branding frame icon becomes the default for new desktops and windows as well as
            // this frame's own icon.
            Image frameImage = frameIcon.getImage();
            Desktop.setDefaultDesktopIcon(frameImage);
            Desktop.setDefaultWindowIcon(frameIcon);
            setIconImage(frameImage);
            appFrameSessionListener = new AppFrameSessionListener();
            SessionContext.getSessionContext().getSession().addSessionListener(appFrameSessionListener);
            // The login handler is disposed here, and done() also calls closeLogin in its finally
            // block whether or not startup succeeded.
            loginHandler.dispose();
            try {
                // A tray failure is logged separately so that it cannot stop startup. Without a
                // tray icon, displaySystemTrayMessage simply shows nothing.
                setupSystemTray();
            } catch (Exception ex) {
                logger.error("Error initialising system tray icon.", ex);
            }
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Splits startup across two threads: doInBackground loads preferences off the event thread,
     * and done() builds the windows on the event thread afterwards.
     */
    final class LoadGUIWorker extends SwingWorker<String, String> {
        @Override
        protected String doInBackground() throws Exception {
            AppFrame.this.loadPreferences();
            return "Loaded";
        }

        @Override
        protected void done() {
            try {
                // get() rethrows anything that escaped doInBackground as an ExecutionException, so
                // showToolBar runs only when the preference load finished without one.
                super.get();
                AppFrame.this.showToolBar();
                // Session state is loaded in a later event, after the windows built by showToolBar
                // exist.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            SessionContext.getSessionContext().getSession().loadState(Config.getUserNode());
                        } catch (BackingStoreException e) {
                            Debug.FULLERROR("Unable to load user preferences", e);
                        }
                    }

                });
                // Runs after showToolBar, so on the SDI path sdiFrame has already been built when
                // it is registered with the controller.
                AppFrame.this.desktopController.registerToolBar(AppFrame.this.sdiFrame);
            } catch (InterruptedException e) {
                AppFrame.logger.error(e);
                e.printStackTrace();
            } catch (ExecutionException e) {
                AppFrame.logger.error(e);
                e.printStackTrace();
            } finally {
                loginHandler.closeLogin();
            }

        }
    }

    /**
     * These accessors return the nodes opened by loadPreferences; they return null until the
     * worker has run.
     */
    public Preferences getSessionNode() {
        return sessionNode;
    }

    public void setSessionNode(Preferences sessionNode) {
        this.sessionNode = sessionNode;
    }

    public Preferences getRefDataNode() {
        return refDataNode;
    }

    public void setRefDataNode(Preferences refDataNode) {
        this.refDataNode = refDataNode;
    }

    public Preferences getToolsSettingsNode() {
        return toolsSettingsNode;
    }

    public void setToolsSettingsNode(Preferences toolsSettingsNode) {
        this.toolsSettingsNode = toolsSettingsNode;
    }

    public Preferences getToolBarNode() {
        return toolBarNode;
    }

    public void setToolBarNode(Preferences toolBarNode) {
        this.toolBarNode = toolBarNode;
    }

    public Preferences getReportNode() {
        return reportNode;
    }

    public void setReportNode(Preferences reportNode) {
        this.reportNode = reportNode;
    }

    /**
     * Walks every key in the UIManager defaults and replaces each FontUIResource value with the
     * configured display font, so every component type created afterwards shares that one font.
     * Values of any other type are left unchanged.
     */
    public void setJTDefaultFont() {
        Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value != null && value instanceof FontUIResource) {
                UIManager.put(key, GUISettings.getDisplaySettings().getDefaultFont());
            }
        }
    }

    private boolean isLoadFinished() {
        return true;
    }

    /**
     * Build other GUI components.
     * 
     * @throws Exception
     *             Thrown if there was a problem building the sub-components.
     **/
    private void buildComponents() throws Exception {

        // Builds the SDI pieces in this order: the dockable horizontal tool bar, the start button
        // and popup, the defined windows, hotkeys, the tool bar model listeners and finally the
        // menus. setMode places these menus later, and loadToolbar fills the tool bar.
        sdiFrame = new JWTDockableToolBar(JToolBar.HORIZONTAL);
        sdiFrame.setRollover(true);

        startButton = new StartMenuButton();
        startMenu = new JPopupMenu();
        setDefinedWindows();

        loadHotkeys();

        model = ToolBarModel.getInstance();
        // A change to the toolbar property, or any tool added to the model, calls propertyChange
        // and rebuilds the whole tool bar. Removals and content changes get no listener here.
        model.addPropertyChangeListener("toolbar", this);
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                propertyChange(null);
            }

            public void intervalRemoved(ListDataEvent e) {
            }

            public void contentsChanged(ListDataEvent e) {
            }
        });

        // The menu bar starts empty; only the MDI branch of setMode fills it and buildGUI attaches
        // it to this frame.
        menuBar = new JMenuBar();

        fileMenu = createFileMenu();
        settingsMenuItem = createSettingsMenu();
        textIconMenuItem = createIconTextMenuItem();
        desktopMenu = createDesktopMenu();
        helpMenu = createHelpMenu();
        exitMenuItem = createExitMenu();
        registerAlerts();

    }

    /**
     * Registers the actions that raise and lower the tool bar under the names hideToolbar and
     * showToolbar, then loads the user's own hotkey bindings. Numpad keys 0 to 9 are then bound
     * permanently with action commands NUMPAD0 to NUMPAD9, which NumberAction strips back to
     * digits.
     */
    private void loadHotkeys() {
        HotkeyController hkc = HotkeyController.getInstance();
        hkc.addAction("hideToolbar", new LowerToolbarToBottomKeyAction());
        hkc.addAction("showToolbar", new RaiseToolbarToFrontKeyAction());
        hkc.loadUserDefinedHotkeys();
        // one shared action so that consecutive key presses build up a number
        NumberAction numberAction = new NumberAction();
        hkc.addPermanentHotkeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, 0), NUMPAD_PREFIX + "0", numberAction);
        hkc.addPermanentHotkeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, 0), NUMPAD_PREFIX + "1", numberAction);
        hkc.addPermanentHotkeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, 0), NUMPAD_PREFIX + "2", numberAction);
        hkc.addPermanentHotkeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, 0), NUMPAD_PREFIX + "3", numberAction);
        hkc.addPermanentHotkeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, 0), NUMPAD_PREFIX + "4", numberAction);
        hkc.addPermanentHotkeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, 0), NUMPAD_PREFIX + "5", numberAction);
        hkc.addPermanentHotkeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, 0), NUMPAD_PREFIX + "6", numberAction);
        hkc.addPermanentHotkeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, 0), NUMPAD_PREFIX + "7", numberAction);
        hkc.addPermanentHotkeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, 0), NUMPAD_PREFIX + "8", numberAction);
        hkc.addPermanentHotkeyAction(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, 0), NUMPAD_PREFIX + "9", numberAction);

    }

    /**
     * Reads DesktopWindow.0, DesktopWindow.1 and so on from the desktop bundle. getString throws
     * MissingResourceException at the first index with no entry, and that ends the loop normally.
     * For example, with entries 0 and 1 present, index 2 throws and two windows are registered.
     * The map is handed to the controller even if reading stopped on some other error.
     */
    private void setDefinedWindows() {
        // Load selected defined windows and tools and save them in desktop
        try {
            int i = 0;
            while (true) {
                String key = "DesktopWindow." + i + ".name";
                String winID = bundle.getString(key);

                key = "DesktopWindow." + i + ".class";
                String winClass = bundle.getString(key);

                if (winID == null || winClass == null)
                    break;

                // A repeated window id replaces the class stored earlier under that id.
                definedWindows.put(winID, winClass);
                i++;
            }
        } catch (MissingResourceException mre) {
            // done
            ;
        } catch (Exception e) {
            logger.error("AppFrame.buildComponents: " + e.getMessage());
        }
        desktopController.setDefinedWindows(definedWindows);
    }

    /**
     * Called once on each startup path: directly on the JTrader path and from buildComponents on
     * the SDI path. Both fields stay null when the session has no order manager.
     */
    private void registerAlerts() {
        if (SessionContext.getSessionContext().getSession().getOrderManager() != null) {
            fillAlerts = new FillAlerts(SessionContext.getSessionContext().getSession());
            orderfillAlerts = new OrderFillAlerts(SessionContext.getSessionContext().getSession());
        }
    }

    /**
     * Used only on the SDI/MDI path. Both frames ignore the window close button and leave closing
     * to AppFrameWindowListener, which asks canExit before calling killApp, so a declined exit
     * leaves every window open. The MDI frame holds the controller's desktop pane in its centre;
     * setMode adds the tool bar and message bar around it.
     */
    private void buildGUI() throws Exception {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        sdiFrame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        AppFrameWindowListener afwl = new AppFrameWindowListener();
        sdiFrame.addWindowListener(afwl);
        addWindowListener(afwl);
        desktopController.addDesktopControllerListener(this);
        String productName = Branding.getProductName();
        setTitle(productName);
        sdiFrame.setTitle(productName);
        Dimension screenSize = GuiUtils.getScreenSize();
        // For example, a 1920x1080 screen gives a 1344x756 frame placed at (288, 162), which
        // centres it.
        setSize((int) (screenSize.width * DEFAULT_WIDTH_RATIO), (int) (screenSize.height * DEFAULT_HEIGHT_RATIO));
        setLocation((screenSize.width / 2 - getWidth() / 2), (screenSize.height / 2 - getHeight() / 2));
        getContentPane().add(desktopController.getDesktopPane(), BorderLayout.CENTER);
        setJMenuBar(menuBar);

        // register the help id's
        HelpManager helper = SessionContext.getSessionContext().getHelpManager();
        if (helper != null) {
            // Help is enabled only when the session context provides a help manager.
            helper.enableHelpForComponent(sdiFrame.getRootPane(), getHelpId());
        }

    }

    /** ******************** Desktop handling ********************** */

    private void setDesktopState() throws Exception {
        // Nothing is restored when the user node is null. The JTrader frame updates are queued to
        // run after loadState returns, and its buttons are enabled only when the active desktop
        // holds at least one window.
        Preferences userNode = Config.getUserNode();
        if (userNode != null) {
            Preferences desktopNode = userNode.node(DESKTOP_SETTINGS_NODE);
            desktopController.loadState(desktopNode);
            EventQueue.invokeLater(new Runnable() {

                public void run() {

                    if (AppFrame.this.jtFrame != null) {
                        AppFrame.this.jtFrame.addWindowListeners();
                        AppFrame.this.jtFrame.enableOrDisableButtons(AppFrame.this.jtFrame.getActiveDesktop().getWindowCount() > 0);
                    }

                }
            });
        }
    }

    /**
     * Each label and its mnemonic come from a uiBundle pair such as FileMenu and FileMenuMnc, and
     * only the first character of the mnemonic string is used. Every item sends its command to
     * mal.
     */
    private JMenu createFileMenu() {
        JMenu menu = new JMenu(uiBundle.getString("FileMenu"));

        menu.setMnemonic(uiBundle.getString("FileMenuMnc").charAt(0));
        menu.add(createMenuItem(uiBundle.getString("SaveMenuItem"), uiBundle.getString("SaveMenuItemMnc").charAt(0), C_SAVE_PREFERENCES, mal));

        menu.add(createMenuItem(uiBundle.getString("ErrorReportMenuItem"), uiBundle.getString("ErrorReportMenuItemMnc").charAt(0), C_ERROR_REPORT,
                mal));
        menu.add(createMenuItem(uiBundle.getString("AuditMenuItem"), uiBundle.getString("AuditMenuItemMnc").charAt(0), C_AUDIT, mal));

        return menu;
    }

    /**
     * The About item sends C_HELP, which MenuActionListener maps to doAbout.
     */
    private JMenu createHelpMenu() {
        JMenu menu = new JMenu(uiBundle.getString("HelpMenu"));

        menu.setMnemonic(uiBundle.getString("HelpMenuMnc").charAt(0));
        menu.add(createMenuItem(uiBundle.getString("AboutMenuItem"), uiBundle.getString("AboutMenuItemMnc").charAt(0), C_HELP, mal));

        return menu;
    }

    /**
     * The item is built with no command or listener. It takes the first action the LinkHandler
     * builds for the branding feedback link, and has no action at all when the handler returns
     * none.
     */
    private JMenuItem createFeedBackMenu() {
        JMenuItem menu = createMenuItem(uiBundle.getString("FeedBackMenu"), uiBundle.getString("FeedBackMenuMnc").charAt(0), null, null);

        // add the appropriate link
        LinkHandler handler = new LinkHandler(new String[] { Branding.getFeedBackLink() });
        BasicAction[] actions = handler.getActions();
        if (actions.length > 0) {
            menu.setAction(actions[0]);
        }
        return menu;
    }

    /**
     * Groups desktop manager, new, close and rename desktop, and the MDI and SDI switches, which
     * MenuActionListener maps to setMode(1) and setMode(0).
     */
    private JMenu createDesktopMenu() {
        JMenu menu = new JMenu(uiBundle.getString("DesktopMenuItem"));

        menu.setMnemonic(uiBundle.getString("DesktopMenuItemMnc").charAt(0));
        menu.add(createMenuItem(uiBundle.getString("DesktopManagerMenuItem"), uiBundle.getString("DesktopManagerMenuItemMnc").charAt(0), C_DESK_MAN,
                mal));
        menu.addSeparator();
        menu.add(createMenuItem(uiBundle.getString("NewDesktopMenuItem"), uiBundle.getString("NewDesktopMenuItemMnc").charAt(0), C_NEW_DESKTOP, mal));
        menu.add(createMenuItem(uiBundle.getString("CloseDesktopMenuItem"), uiBundle.getString("CloseDesktopMenuItemMnc").charAt(0), C_KILL_DESKTOP,
                mal));
        menu.add(createMenuItem(uiBundle.getString("RenameDesktopMenuItem"), uiBundle.getString("RenameDesktopMenuItemMnc").charAt(0),
                C_RENAME_DESKTOP, mal));
        menu.addSeparator();
        menu.add(createMenuItem(uiBundle.getString("MDIMenuItem"), uiBundle.getString("MDIMenuItemMnc").charAt(0), C_MDI, mal));
        menu.add(createMenuItem(uiBundle.getString("SDIMenuItem"), uiBundle.getString("SDIMenuItemMnc").charAt(0), C_SDI, mal));

        return menu;
    }

    private JMenuItem createSettingsMenu() {
        return createMenuItem(uiBundle.getString("SettingsMenuItem"), uiBundle.getString("SettingsMenuItemMnc").charAt(0), C_SETTINGS, mal);
    }

    private JMenuItem createExitMenu() {
        return createMenuItem(uiBundle.getString("ExitMenuItem"), uiBundle.getString("ExitMenuItemMnc").charAt(0), C_EXIT, mal);
    }

    /**
     * Uses the T key as its mnemonic instead of a bundle value.
     */
    private JCheckBoxMenuItem createIconTextMenuItem() {
        return createCheckMenuItem(uiBundle.getString("IconTextItem"), KeyEvent.VK_T, C_TEXT, mal);
    }

    // Helper method to create menu items
    private JMenuItem createMenuItem(String text, int mnemonic, String actionCommand, ActionListener actionListener) {
        // A null command or listener is skipped, so an item can be built bare and given an action
        // afterwards, as createFeedBackMenu does.
        JMenuItem item = new JMenuItem(text);
        item.setMnemonic(mnemonic);

        if (actionCommand != null)
            item.setActionCommand(actionCommand);
        if (actionListener != null)
            item.addActionListener(actionListener);

        return item;
    }

    // Helper method to create menu items
    private JCheckBoxMenuItem createCheckMenuItem(String text, int mnemonic, String actionCommand, ActionListener actionListener) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(text);
        item.setMnemonic(mnemonic);

        if (actionCommand != null)
            item.setActionCommand(actionCommand);
        if (actionListener != null)
            item.addActionListener(actionListener);

        return item;
    }

    // Helper method to create menu items
    private JMenuItem createAWTMenuItem(String text, int mnemonic, String actionCommand, ActionListener actionListener) {
        // Same as createMenuItem but sets no mnemonic, even though one is passed; the tray popup
        // is built with it.
        JMenuItem item = new JMenuItem(text);

        if (actionCommand != null)
            item.setActionCommand(actionCommand);
        if (actionListener != null)
            item.addActionListener(actionListener);

        return item;
    }

    /**
     * Adds one tray icon whose popup offers the desktop manager, settings, exit and about, all
     * routed through mal; left clicks go to SystemTrayIconMouseListener. closeGUI removes every
     * tray icon, and displaySystemTrayMessage uses the first one. When the tray is unsupported
     * only an error is logged.
     */
    private void setupSystemTray() {
        if (SystemTray.isSupported()) {
            // create a popup menu
            JPopupMenu trayPopupMenu = new JPopupMenu();
            trayPopupMenu.add(createAWTMenuItem(uiBundle.getString("DesktopManagerMenuItem"), uiBundle.getString("DesktopManagerMenuItemMnc")
                    .charAt(0), C_DESK_MAN, mal));
            trayPopupMenu.add(createAWTMenuItem(uiBundle.getString("SettingsMenuItem"), uiBundle.getString("SettingsMenuItemMnc").charAt(0),
                    C_SETTINGS, mal));
            trayPopupMenu.addSeparator();
            trayPopupMenu.add(createAWTMenuItem(uiBundle.getString("ExitMenuItem"), uiBundle.getString("ExitMenuItemMnc").charAt(0), C_EXIT, mal));
            trayPopupMenu.add(createAWTMenuItem(uiBundle.getString("AboutMenuItem"), uiBundle.getString("AboutMenuItemMnc").charAt(0), C_HELP, mal));
            // get the SystemTray instance
            final SystemTray tray = SystemTray.getSystemTray();

            PTATrayIcon trayIcon = new PTATrayIcon(Branding.getFrameIcon().getImage(), trayPopupMenu);

            trayIcon.setImageAutoSize(true);
            trayIcon.addMouseListener(new SystemTrayIconMouseListener());
            try {
                // SystemTray.add throws AWTException when the desktop cannot provide a tray, and
                // that case is logged the same way as an unsupported tray.
                tray.add(trayIcon);
            } catch (AWTException e) {
                logger.error("System Tray is not supported on this platform.", e);
            }

        } else {
            logger.error("System Tray is not supported on this platform.");
        }
    }

    /** ********************** Public methods *********************** */
    public void setMode(int mode) {
        // Menu commands use this form, which always takes the non-JTrader branch of setMode.
        setMode(mode, false);
    }

    /**
     * Set mode MDI or SDI
     * 
     * @param mode
     *            1 for MDI or 0 for SDI
     */
    public void setMode(int mode, boolean isJTraderToolbar) {
        // Only 0 and 1 are accepted; any other value throws before any state is changed.
        if (mode != 0 && mode != 1) {
            throw new IllegalArgumentException("AppFrame.setMode: Invalid " + "desktop type identifier: " + mode);
        }

        this.mode = mode;

        // A new message bar is built on every call, with a filter that treats every tradable as
        // relevant.
        MessageBar messageBar = new MessageBar(new StandardMessageBarFilter(this) {
            public boolean isTradableRelevant(Tradable tradable) {
                return true;
            }
        });
        messageBar.registerHelpButton(getHelpId());

        // On the JTrader path no frames or menus are rearranged; only the controller's mode is
        // updated at the end.
        if (!isJTraderToolbar) {

            // MDI mode
            if (mode == 1) {
                sdiFrame.setVisible(false);

                if (appToolBar != null)
                    getContentPane().remove(appToolBar);
                appToolBar = new AppToolBar(); // the tool buttons move from the hidden tool bar
                appToolBar.setOpaque(true);

                menuBar.removeAll(); // the menus of an earlier switch
                menuBar.add(fileMenu);
                menuBar.add(desktopMenu);
                // In MDI mode the menu bar holds File, Desktop, the controller's window menu and
                // Help, while the start popup keeps settings, icon/text and exit. Because a
                // component has one parent, adding these items takes them out of wherever the
                // previous mode put them.
                menuBar.add(desktopController.getWindowMenu());
                startMenu.add(settingsMenuItem);
                startMenu.add(textIconMenuItem);
                menuBar.add(helpMenu);
                startMenu.addSeparator();
                startMenu.add(exitMenuItem);

                getContentPane().add(appToolBar, BorderLayout.NORTH);
                getContentPane().add(messageBar, BorderLayout.SOUTH);

                setVisible(true);
            } else {
                // In SDI mode the MDI frame is hidden and the start popup takes every menu, so the
                // floating tool bar becomes the only place the menus can be reached.
                setVisible(false);
                startMenu.removeAll(); // what an earlier switch left
                startMenu.add(fileMenu);
                startMenu.add(desktopMenu);
                startMenu.add(desktopController.getWindowMenu());
                startMenu.add(settingsMenuItem);
                startMenu.add(textIconMenuItem);
                startMenu.add(helpMenu);
                startMenu.addSeparator();
                startMenu.add(exitMenuItem);

                if (appToolBar != null)
                    propertyChange(null); // the tool buttons come back from the MDI tool bar
                sdiFrame.add(messageBar, BorderLayout.SOUTH);
                // Packs the tool bar and restores or centres its position before it is shown.
                packAndPlace();
            }
        }
        // The controller is told the new mode last, after the frames have been arranged.
        desktopController.setMode(mode);
    }

    // A wrapper for desktop manager
    private void doAbout() {
        // Opens an About window on the active desktop, first creating a desktop and making it
        // active if none is active. doDeskMan, doSettings and doAudit use the same fallback.
        Desktop activeDesk = desktopController.getActiveDesktop();

        // if no desktops are active create a new one
        if (activeDesk == null) {
            activeDesk = desktopController.createDesktop();
            desktopController.setActiveDesktop(activeDesk);
        }
        activeDesk.setActive(true);
        activeDesk.addWindow(new AboutFrame());
    }

    // A wrapper for desktop manager
    private void doDeskMan() {
        // Shows the single desktop manager frame and returns it to the normal state when it is
        // iconified or maximised, then makes sure an active desktop exists.
        DesktopManagementFrame deskMan = DesktopManagementFrame.getInstance();

        // Display the desktop manager
        deskMan.setVisible(true);

        if (deskMan.getExtendedState() != JFrame.NORMAL)
            deskMan.setExtendedState(JFrame.NORMAL);

        Desktop activeDesk = desktopController.getActiveDesktop();

        // if no desktops are active create a new one
        if (activeDesk == null) {
            activeDesk = desktopController.createDesktop();
            desktopController.setActiveDesktop(activeDesk);
        }

        activeDesk.setActive(true);
    }

    // A wrapper to open settings dialog
    private void doSettings() {
        // Check required session classes initialised
      if (!isLoadFinished()) {
            return;
        }
        // Looks up the class name stored under SETTINGS, calls its static no-argument getInstance
        // reflectively and adds the window it returns to the active desktop. A missing SETTINGS
        // entry makes Class.forName fail on null, and that failure lands in the same
        // alert-and-return path as any other failure here.
        Hashtable ht = desktopController.getDefinedWindows();
        ManagedWindow win = null;
        
        try {
        	Class clazz = Class.forName(((String)ht.get("SETTINGS")));
        	// getDeclaredMethod finds only methods declared on that class itself, so an inherited
        	// getInstance is not found here.
        	Method method = clazz.getDeclaredMethod("getInstance");
            win = (ManagedWindow)method.invoke(null);
        } catch (Exception e) {
            MessageHandler.alert("Unable to open settings: "  + e.getMessage(), ProMarkMessageSubTypes.INTERNAL_ERROR.toString(), 3);
            logger.error("Unable to open settings dialog", e);
            return;
        }
        
        // A getInstance that returns null also ends with an internal-error alert and no window.
        if (win == null) {
            MessageHandler.alert("Unable to open settings.", ProMarkMessageSubTypes.INTERNAL_ERROR.toString(), 3);
            return;
        }

        Desktop activeDesk = desktopController.getActiveDesktop();
        // if no desktops are active create a new one
        if (activeDesk == null) {
            activeDesk = desktopController.createDesktop();
            desktopController.setActiveDesktop(activeDesk);
        }
        activeDesk.setActive(true);
        activeDesk.addWindow(win);
    }

    /**
     * In MDI mode appToolBar is revalidated after the desktop is created; in SDI mode nothing else
     * is done here.
     */
    private void doNewDesktop() {
        desktopController.createDesktop();
        if (mode != 0)
            appToolBar.validate();
    }

    private void doRenameDesktop() {
        // A cancelled dialog returns null and an empty name is ignored, so only a non-empty name
        // renames the active desktop.
        String name = JOptionPane.showInputDialog(this, "Desktop name", "Rename Desktop", JOptionPane.QUESTION_MESSAGE);
        if (name != null && name.length() > 0)
            desktopController.renameDesktop(desktopController.getActiveDesktop(), name);
    }

    private void doKillDesktop() {
        // With one desktop or none the user is warned and nothing closes, so the last desktop
        // cannot be closed from this command.
        if (desktopController.getDesktopCount() <= 1) {
            JOptionPane.showMessageDialog(this, "Cannot close only desktop", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        desktopController.closeDesktop(desktopController.getActiveDesktop());
    }

    /** ****************** Public utility methods ********************** */
    public static Preferences getToolNode() {
        // Static, so it needs no AppFrame instance; it opens the trading_tools node again on each
        // call.
        Preferences userNode = Config.getUserNode();
        Preferences toolsSettingsNode = userNode.node(TOOL_SETTINGS_NODE);
        return toolsSettingsNode;
    }

    /* Save all settings */
    private synchronized void saveAll() throws BackingStoreException {
        // Rewrites the settings nodes from scratch: trading_tools and desktop are removed and
        // recreated first, so entries for tools that are disabled or gone do not survive. Removing
        // trading_tools also drops main_toolbar and errorReport, which are written again below.
        // Synchronized, so saves from doSave's thread, saveErrorReport's thread and closeGUI run
        // one at a time.
        Preferences userNode = Config.getUserNode();
        Preferences desktopNode = userNode.node(DESKTOP_SETTINGS_NODE);
        Preferences toolsSettingsNode = userNode.node(TOOL_SETTINGS_NODE);
        toolsSettingsNode.removeNode();
        toolsSettingsNode = userNode.node(TOOL_SETTINGS_NODE);

        desktopNode.removeNode();
        desktopNode = userNode.node(DESKTOP_SETTINGS_NODE);

        // When the save-alerts setting is off, price alarm settings are cleared before the desktop
        // state is saved.
        if (!GUISettings.getGeneralSettings().getSaveAlerts()) {
            PriceAlarm.clearPriceAlarmSettings();
        }
        desktopController.saveState(desktopNode);

        desktopNode.flush();

        Preferences sessionNode = userNode.node(SESSION_SETTINGS_NODE);

        SessionContext.getSessionContext().saveState(sessionNode);

        Preferences refDataNode = userNode.node(REF_DATA_NODE);

        // save toolbars
        if (sdiFrame != null) {
            // The tool bar state is saved only on the SDI path, where sdiFrame exists.
            Preferences toolBar = toolsSettingsNode.node(TOOL_BAR_NODE);
            sdiFrame.saveState(toolBar);
        }

        if (SessionContext.getSessionContext().getSession().getRefDataManager() != null) {
            SessionContext.getSessionContext().getSession().getRefDataManager().saveState(refDataNode);
        }

        sessionNode.flush();
        userNode.flush();

        // Only enabled tools write their state. Because trading_tools was just recreated, any
        // state a disabled tool had before is gone after this save.
        Enumeration tools = ToolBarModel.getInstance().elements();
        while (tools.hasMoreElements()) {
            Tool tool = (Tool) tools.nextElement();
            if (tool.isEnabled()) {
                Preferences toolNode = toolsSettingsNode.node(tool.getToolName());
                tool.saveState(toolNode);
            }
        }

        Preferences reportNode = toolsSettingsNode.node(ERROR_REPORT_NODE);
        errorReport.saveState(reportNode);
    }

    // Cleanly close down the application
    private synchronized void killApp() {

        // Both canExit paths, the JTrader window close and forced logout all lead here. The static
        // flag makes every call after the first return at once, unless the user cancels below.
        if (isClosingDown) {
            return;
        }

        isClosingDown = true;

        // Stop the audit write
        AuditWriter.closeEncryptOutputStream();

        // cancel orders on exit if this option is turned on
        try {
            // If cancelling working orders throws, the user is asked whether to keep exiting.
            // Answering No resets isClosingDown and leaves the application running, and any other
            // answer continues the shutdown.
            if (SessionContext.getSessionContext().getSession().getOrderManager() != null) {
                SessionContext.getSessionContext().getSession().getOrderManager().cancelWorkingOnExit();
            }
        } catch (Exception e) {
            logger.error("Error cancelling orders on exit", e);
            String errorMsg = uiBundle.getString("ErrorCancellingOnExit");
            String title = uiBundle.getString("ErrorTitle");
            int result = JOptionPane.showConfirmDialog(this, errorMsg, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
            // if the user chose not to continue exiting
            if (result == JOptionPane.NO_OPTION) {
                // return the app to normal
                isClosingDown = false;
                return;
            }
        }

        // then save profile (the orders are pulled whatever the answer)
        int yesNo = DialogPane.showConfirmDialog(this, uiBundle.getString("ConfirmProfileSave"), "", JOptionPane.YES_NO_OPTION);
        // Declining or closing the save dialog exits at once with status 0, which skips closeGUI,
        // the preference save and the session close below.
        if (yesNo == JOptionPane.NO_OPTION || yesNo == JOptionPane.CLOSED_OPTION) {
            System.exit(0);
        }

        try {
            // closeGUI works on Swing components, so it runs on the event thread: directly when
            // already there, otherwise queued.
            if (SwingUtilities.isEventDispatchThread()) {
                closeGUI();
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        closeGUI();
                    }
                });
            }
        } catch (Throwable ex) {
            logger.error("Error during application shutdown.", ex);
            // guiClosed is forced true here so the timer does not wait for a GUI close that will
            // not happen; it still waits for background tasks or the tick limit.
            guiClosed = true;
        }

        logger.warn("Starting shutdown timer thread");
        // The session is captured once so the timer thread works on the same session the listener
        // is removed from.
        final Session s = SessionContext.getSessionContext().getSession();

        // remove the session listener
        s.removeSessionListener(appFrameSessionListener);

        // Polls every second starting now. The session is closed and the process exits once
        // guiClosed is set and no background tasks remain, or on the 32nd tick, about 31 seconds
        // in, when count exceeds 30. For example, with the GUI closed and two tasks still running,
        // it waits until the count drops to zero. System.exit runs in the finally block even if
        // closing the session throws.
        new Timer().schedule(new TimerTask() {

            int count = 0;

            public void run() {
                if ((guiClosed && s.getBackgroundTaskCount() <= 0) || count > 30) {

                    try {
                        logger.warn("Closing Session");
                        s.close();
                        logger.warn("Stopping the timer");
                        cancel();
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    } finally {
                        logger.warn("Exiting the application");
                        MessageLogger.closeLogs();
                        LoggingUtils.getInstance().releaseLockFile();
                        System.exit(0);
                    }
                }
                count++;
            }
        }, 0, 1000);
    }

    private void closeGUI() {

        // if the alerts are not null, dispose
        if (fillAlerts != null) {
            // Runs on the event thread. The steps go in this order: dispose fill alerts, save
            // preferences, close the active desktop's windows, hide the desktop manager, tool bar
            // and this frame, remove tray icons, export preferences, and finally set guiClosed for
            // the shutdown timer. The save, tray and export steps each catch their own exceptions
            // so the later steps still run.
            fillAlerts.dispose();
        }

        try {

            logger.warn("Saving preferences");
            saveAll();
        } catch (Exception e) {
            logger.error("Error saving preferences.", e);
        }

        // Close and save windows
        Desktop desktop = DesktopController.getInstance().getActiveDesktop();
        // Only the active desktop's windows are closed here, using the desktop from
        // DesktopController.getInstance.
        if (desktop != null) {
            logger.warn("Closing all windows");
            desktop.closeAll();
        } else {
            logger.warn("Error closing and saving windows");
        }
        // Close desktop manager
        DesktopManagementFrame.getInstance().setVisible(false);
        // Close tool bar
        if (sdiFrame != null) {
            sdiFrame.setVisible(false);
        } else {
            logger.warn("Error closing Toolbar");
        }
        setVisible(false);

        try {
            logger.warn("Closing System tray");
            if (SystemTray.isSupported()) {
                TrayIcon[] trayIconArray = SystemTray.getSystemTray().getTrayIcons();
                if (trayIconArray != null) {
                    for (TrayIcon trayIcon : trayIconArray) {
                        SystemTray.getSystemTray().remove(trayIcon);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Error closing System tray", e);
        }

        try {
            logger.warn("Exporting preferences");
            // exportPreferences handles its own errors; the BackingStoreException caught here can
            // only come from flushing the product node.
            exportPreferences();
            Config.getProductNode().flush();
        } catch (BackingStoreException e) {
            logger.error("Error exporting preferences");
        }
        // Setting this last means the shutdown timer never closes the session while closeGUI is
        // still saving or exporting.
        guiClosed = true;

    }

    private void exportPreferences() {
        // Nothing is exported when the XML preferences factory is configured. Otherwise the login
        // node, the system node and every user node under the current user node's parent are
        // exported as XML. The property defaults to an empty string, so an unset property leads to
        // the export.
        String preferencesFactory = System.getProperty("java.util.prefs.PreferencesFactory", "");
        if (!preferencesFactory.equals("com.peltalor.util.config.XMLPreferencesFactory")) {
            // Export the login settings
            Preferences loginNode = Config.getLoginNode();
            Preferences systemNode = Config.getSystemNode();
            try {
                // Product settings
                File loginSettingsFile = Config.getLoginSettingsFile();
                FileOutputStream loginSettingsStream = new FileOutputStream(loginSettingsFile);
                loginNode.exportSubtree(loginSettingsStream);
                loginSettingsStream.flush();
                loginSettingsStream.close();

                File systemSettingsFile = Config.getSystemSettingsFile();
                FileOutputStream systemSettingsStream = new FileOutputStream(systemSettingsFile);
                systemNode.exportSubtree(systemSettingsStream);
                systemSettingsStream.flush();
                systemSettingsStream.close();

                // Export each user's settings next to the login settings
                Preferences allUsersNode = Config.getUserNode().parent();
                if (allUsersNode != null) {
                    String[] users = allUsersNode.childrenNames();
                    for (String user : users) {
                        // Each user goes to a file named after the node in the folder of the login
                        // settings file; for example a child node named u1 is written to u1.xml.
                        // Any failure stops the remaining exports and is only logged.
                        File userSettingsFile = new File(Config.getLoginSettingsFile().getParentFile(), user + ".xml");
                        FileOutputStream userSettingsStream = new FileOutputStream(userSettingsFile);
                        Preferences userNode = allUsersNode.node(user);
                        userNode.exportSubtree(userSettingsStream);
                        userSettingsStream.flush();
                        userSettingsStream.close();
                    }
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    // Ask the user to confirm exit if there are working orders
    private boolean canExit() {
        // Returns true without asking when there is no order manager or no working orders.
        // Otherwise it counts synthetic, OCO, inactive and state-2 orders, and asks the user only
        // if working orders remain once the state-2 orders are subtracted. Any answer other than
        // Yes returns false.
        boolean result = true;

        OrderManager orderManager = SessionContext.getSessionContext().getSession().getOrderManager();
        if (orderManager != null) {

            ListModel workingOrders = orderManager.getWorkingOrders();
            if (workingOrders.getSize() > 0) {

                int numberWorkingOrders = workingOrders.getSize();
                int numberInactiveOrders = 0;
                int numberSyntheticOrders = 0;
                int numberSentOrders = 0;
                int numberOfOCOOrders = 0;

                // Check to see how many synthetic, inactive or local orders are
                // working
                try {

                    for (int i = 0; i < workingOrders.getSize(); i++) {
                        Order order = ((Order) workingOrders.getElementAt(i));
                        OrderType oType = order.getOrderType();
                        // Synthetic orders count only when they are BEPOrder or PrismOrder
                        // instances.
                        if (oType != null && oType.isSynthetic() && ((order instanceof BEPOrder) || (order instanceof PrismOrder))) {
                            numberSyntheticOrders++;

                        }
                        // The OCO count is kept independently, so a single order can be counted as
                        // both synthetic and OCO.
                        if (oType != null && oType.isOCO()) {
                            numberOfOCOOrders++;
                        }
                        OrderInfo orderInfo = order.getOrderInfo();
                        if (orderInfo != null) {
                            // Inactive and state-2 are exclusive: an order counted as locally
                            // inactive is never also counted in numberSentOrders.
                            if (orderInfo.isLocalInactive()) {
                                numberInactiveOrders++;
                            } else if (orderInfo.getOrderState() == 2) {
                                numberSentOrders++;
                            }
                        }
                    }
                } catch (Exception ex) {

                    // A failure partway through keeps the counts gathered so far, and the dialog
                    // is still built from them.
                    logger.error("Exit error - checking working orders", ex);
                }

                // Show a warning dialog with the number of orders and the
                // number of which are local and inactive

                // sent orders are not counted as working orders in the exit
                // warning
                numberWorkingOrders -= numberSentOrders;

                // For example, 5 working orders of which 2 have state 2 and 1 is synthetic give
                // MultiOrder with 3, then IncOneSyntheticOrder, WillBeCancelled, MultiSentOrder
                // with 2 and ConfirmExit. If both of 2 working orders have state 2 the count drops
                // to 0, no dialog is shown and true is returned.
                if (numberWorkingOrders > 0) {

                    StringBuilder message = new StringBuilder(150);

                    if (numberWorkingOrders == 1) {
                        message.append(uiBundle.getString("OneOrder"));
                    } else {
                        message.append(MessageFormat.format(uiBundle.getString("MultiOrder"), numberWorkingOrders));
                    }

                    if (numberSyntheticOrders > 0) {
                        if (numberSyntheticOrders == 1) {
                            message.append(uiBundle.getString("IncOneSyntheticOrder"));
                        } else {
                            message.append(MessageFormat.format(uiBundle.getString("IncMultiSyntheticOrder"), numberSyntheticOrders));
                        }
                    }

                    // Each OCO line is followed straight away by its own WillBeCancelled text.
                    if (numberOfOCOOrders > 0) {
                        if (numberOfOCOOrders == 1) {
                            message.append(uiBundle.getString("IncOneOCOOrder"));
                            message.append(uiBundle.getString("WillBeCancelled"));
                        } else {
                            message.append(MessageFormat.format(uiBundle.getString("IncMultiOCOOrder"), numberOfOCOOrders));
                            message.append(uiBundle.getString("WillBeCancelled"));
                        }
                    }

                    

                    if (numberInactiveOrders > 0) {
                        if (numberInactiveOrders == 1) {
                            // The And variants are used when a synthetic count has already been
                            // appended, and the Inc variants otherwise.
                            message.append(uiBundle
                                    .getString(numberSyntheticOrders > 0 ? "AndOneInactiveOrder" : "IncOneInactiveOrder"));
                        } else {
                            message.append(MessageFormat.format(
                                    uiBundle.getString(numberSyntheticOrders > 0 ? "AndMultiInactiveOrder" : "IncMultiInactiveOrder"),
                                    numberInactiveOrders));
                        }
                    }

                    if (numberSyntheticOrders > 0 || numberInactiveOrders > 0) {
                        message.append(uiBundle.getString("WillBeCancelled"));
                    }

                    if (numberSentOrders > 0) {
                        if (numberSentOrders == 1) {
                            message.append(uiBundle.getString("OneSentOrder"));
                        } else {
                            message.append(MessageFormat.format(uiBundle.getString("MultiSentOrder"), numberSentOrders));
                        }
                    }

                    message.append(uiBundle.getString("ConfirmExit"));

                    // The dialog is parented on the tool bar on the SDI path and on this frame
                    // when sdiFrame is null.
                    Component parent = sdiFrame;
                    if (parent == null) {
                        parent = this;
                    }

                    int selectedOption = DialogPane.showConfirmDialog(parent, message.toString(), uiBundle.getString("CloseTitle"), JOptionPane.YES_NO_OPTION);

                    // Closing the dialog, as well as answering No, returns false.
                    if (selectedOption != JOptionPane.YES_OPTION) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    public void clearToolbar() {
        sdiFrame.clear();
    }

    /**
     * Adds the start button and then every tool button to sdiFrame. propertyChange calls
     * clearToolbar first, so the tool bar is empty when this runs.
     */
    public void loadToolbar() {
        // Set color and layout.

        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);

        JPanel bPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bPanel.setOpaque(false);
        sdiFrame.add(startButton);

        panel.add(bPanel, BorderLayout.CENTER);
        panel.add(taskCountLabel, BorderLayout.SOUTH);

        loadToolButtons();
    }

    /**
     * Each model entry that is a Tool supplies its own button, bound to the desktop controller;
     * any other entry is logged and skipped. When icon-and-text is selected, trading tool buttons
     * show both. The tool bar is packed after all buttons are added.
     */
    public void loadToolButtons() {
        for (Object tool : model.getToolBarTools()) {
            AbstractButton button = (AbstractButton) null;

            if (tool instanceof Tool) {
                button = ((Tool) tool).getToolBarButton(desktopController);
                if (textIconMenuItem.isSelected() && button instanceof TradingToolButton) {
                    ((TradingToolButton) button).setIconAndText(true);
                }
            } else {
                logger.warn("Unknown object.  Cannot add to toolbar: " + tool.getClass().getName());
            }

            if (button != null) {
                button.setOpaque(false);
                sdiFrame.add(button);
            }
        }
        sdiFrame.setOrientation((sdiFrame.getOrientation()));
        sdiFrame.pack();
    }

    private void packAndPlace() {
        // the layout of the flow tool bar needs to be refreshed
        // to display scroll panes.
        sdiFrame.setVisible(false);
        sdiFrame.pack();
        Preferences userNode = Config.getUserNode();
        Preferences toolsSettingsNode = userNode.node(TOOL_SETTINGS_NODE);
        Preferences toolBar = toolsSettingsNode.node(TOOL_BAR_NODE);
        // The saved tool bar state is loaded, and the icon/text item synced from it, only when a
        // main_toolbar node exists. Otherwise, or when checking fails, the finally block centres
        // the tool bar at the top of the screen. For example, a 600-wide tool bar on a 1920-wide
        // screen is placed at x 660, y 0.
        boolean savedStateLoaded = false;
        try {
            if (toolsSettingsNode.nodeExists(TOOL_BAR_NODE)) {
                sdiFrame.loadState(toolBar);
                boolean iconText = sdiFrame.isIconText();
                textIconMenuItem.setSelected(iconText);
                savedStateLoaded = true;
            }

        } catch (BackingStoreException e) {
            logger.error("Failed load toolbar setttings.", e);
        } finally {
            if (!savedStateLoaded) {
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                sdiFrame.setLocation(d.width / 2 - sdiFrame.getWidth() / 2, 0);
            }
        }

        sdiFrame.adjustDisplayedButtons();
        sdiFrame.setVisible(true);
    }

    /**
     * Removes the existing DesktopSelectorButtons and adds one per desktop, selecting the one that
     * matches the active desktop. Buttons are added only when there are two or more desktops, so
     * with a single desktop the old buttons are removed and none replace them. Every change is
     * made on sdiFrame, whatever tool bar is passed in.
     */
    void insertDesktopButtonsIntoToolbar(JToolBar toolbar) {
        Component[] components = sdiFrame.getComponents();
        for (Component component : components) {
            // Remove any existing desktop selector buttons.
            if (component instanceof DesktopSelectorButton) {
                sdiFrame.remove(component);
            }
        }
        sdiFrame.getToolBar().validate();

        // Insert the desktop buttons.
        int desktopCount = desktopController.getDesktopCount();
        if (desktopCount == 0) {
            // Note that a default desktop is always created.
            desktopController.createDesktop();
            desktopCount = 1;
        }

        Desktop[] desktops = desktopController.getDesktopArray();
        if (desktops.length > 1) {
            for (int i = 0; i < desktops.length; i++) {
                DesktopSelectorButton btn = new DesktopSelectorButton(desktops[i], bundle, i, this.textIconMenuItem.isSelected());
                btn.setOpaque(false);
                sdiFrame.add(btn);
                desktopButtons.add(btn);
                if (desktops[i] == desktopController.getActiveDesktop()) {
                    btn.setSelected(true);
                }
            }
            sdiFrame.validate();
        }
        sdiFrame.pack();
    }

    // Respond to generated DesktopControllerEvents
    public void stateChanged(DesktopControllerEvent desktopControllerEvent) {
        // Event types 0 to 3 all rebuild the desktop buttons; any other type is ignored.
        switch (desktopControllerEvent.getType()) {
        case 0: // the active desktop changed: its button is shown selected
        case 1:
            insertDesktopButtonsIntoToolbar(appToolBar);
            break;

        case 2:
            insertDesktopButtonsIntoToolbar(appToolBar);
            break;

        case 3:
            insertDesktopButtonsIntoToolbar(appToolBar);
            break;

        default:
            break;
        }
    }

    /**
     * Attached to the session in showToolBar and removed by killApp. It reports connection state
     * on each change, shows a tray message on connection events that carry a message, and shows
     * the background task count when debug logging is on.
     */
    public class AppFrameSessionListener implements SessionListener {
        private int lastStatus = 0;

        public void forcedLogout(String reason) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {

                    // The dialog and killApp run on the event thread. killApp is called without
                    // canExit here, so working orders get no extra confirmation on a forced
                    // logout.
                    JOptionPane.showMessageDialog(AppFrame.this.sdiFrame,
                            new String[] { AppFrame.this.uiBundle.getString("ForcedLogout"),
                                    MessageFormat.format(AppFrame.this.uiBundle.getString("ForcedLogoutReason"), reason) }, "Alert",
                            JOptionPane.ERROR_MESSAGE);
                    killApp();
                }
            });
        }

        public void stateChanged(final SessionEvent evt) {
            Session session = SessionContext.getSessionContext().getSession();

            PriceFeed pricefeed = session.getPriceFeed();

            // Connection state is reported whenever the session state is not 3, or a price feed
            // exists and its link state is not 3. A session without a price feed therefore depends
            // on session state alone.
            if (session.getSessionState() != 3 || (pricefeed != null && pricefeed.getLinkState() != 3)) {
                ConnectionStateMessage.reportConnectionState();

            }

            // connection event
            if (evt.getType() == 0) {
                if (evt.getMessage() != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                displaySystemTrayMessage(uiBundle.getString("ConnectionDisconnectPopupTitle"), evt.getMessage(),
                                        TrayIcon.MessageType.WARNING);
                            } catch (Exception ex) {
                                logger.error("Error displaying tray message", ex);
                            }
                        }
                    });
                }
                lastStatus = evt.getSessionState();
            // background task event
            } else if (evt.getType() == 1) {
                // The task count label is updated only when debug logging is on, and the count is
                // read from the session that sent the event.
                if (logger.isDebugEnabled()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Session session = (Session) evt.getSource();
                            int c = session.getBackgroundTaskCount();
                            if (c == 0) {
                                taskCountLabel.setText("");
                            } else {
                                taskCountLabel.setText(Integer.toString(c));
                            }
                            
                        }
                    });
                }
            }
        }
        
        /**
         * Shows the message on the first tray icon, and does nothing when the tray is unsupported
         * or holds no icon.
         */
        private void displaySystemTrayMessage(String title, String message, TrayIcon.MessageType messageType) {
            if (SystemTray.isSupported()) {
                TrayIcon[] trayIconArray = SystemTray.getSystemTray().getTrayIcons();
                if (trayIconArray != null && trayIconArray.length > 0 && trayIconArray[0] != null) {
                    trayIconArray[0].displayMessage(title, message, messageType);
                }
            }
        }
    }

    /**
     * Bound to the showToolbar hotkey; it brings the tool bar to the front and out of the
     * iconified state.
     */
    public class RaiseToolbarToFrontKeyAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {

            sdiFrame.toFront();
            sdiFrame.setState(JFrame.NORMAL);
        }
    }

    /**
     * Collects numpad digits into a number and sets it on the active desktop's selected window
     * after each key. The Swing timer, with this action as its listener, fires one second after
     * the last key and clears the buffer, so digits typed more than a second apart start a new
     * number.
     */
    public class NumberAction extends AbstractAction {

        private javax.swing.Timer timer = new javax.swing.Timer(1000, this);

        private String numberString = "";

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == timer) {
                numberString = "";
            } else {
                numberString += e.getActionCommand();
                timer.restart();
                // For example, pressing 1 then 2 within a second builds NUMPAD1NUMPAD2, which
                // strips to 12, and the selected window gets 12. A sixth digit pushes the length
                // past 5, so no number is set until the timer clears the buffer.
                String number = numberString.replace(NUMPAD_PREFIX, "");
                if (number.length() <= 5) {
                    int i = Integer.parseInt(number);
                    ManagedWindow w = DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
                    if (w != null) {
                        w.setNumber(i);
                    }
                }

            }
        }

    }

    /**
     * Prefix of the permanent numpad hotkey commands; NumberAction removes it to get the digits
     * back.
     */
    private String NUMPAD_PREFIX = "NUMPAD";

    /**
     * Bound to the hideToolbar hotkey. It restores the tool bar to the normal state before sending
     * it behind other windows, and does nothing on the JTrader path, where sdiFrame is null.
     */
    public class LowerToolbarToBottomKeyAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            if (sdiFrame != null) {
                sdiFrame.setState(JFrame.NORMAL);
                sdiFrame.toBack();
            }
        }
    }

    /**
     * A flat button showing the menu image overlaid with the start button name from uiBundle;
     * clicking it opens startMenu beneath it.
     */
    private class StartMenuButton extends JButton {

        public StartMenuButton() {
            super();

            setIcon(new OverLayedIcon(ImageManager.getImageIcon(GuiUtils.loadURL(uiBundle.getString("Menu_image"))), uiBundle
                    .getString("StartMenuButtonName")));
            setRolloverEnabled(true);
            setFocusPainted(false);
            setOpaque(false);
            setBorderPainted(false);
            setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
            setAlignmentX(Component.CENTER_ALIGNMENT);

            addActionListener(new StartButtonActionListener());
        }

    }

    public class StartButtonActionListener implements ActionListener {
        boolean showing = false;

        public void actionPerformed(ActionEvent e) {
            // The popup opens just below the button's lower edge, whatever state the toggle is in.
            startMenu.show(startButton, 0, startButton.getHeight());
            showing = !showing;
        }

    }

    /*
     * Save Prefs to specified file.
     */
    private void saveToFile(OutputStream output) {
        // Saves all settings, syncs the user node and writes its subtree as XML to output, closing
        // the stream on success. Preferences or I/O failures show a message and are logged.
        try {
            // save
            saveAll();
            Preferences userNode = Config.getUserNode();
            userNode.sync();
            userNode.exportSubtree(output);
            output.flush();
            output.close();
        } catch (BackingStoreException e) {
            DialogPane.showMessageDialog(this, "Error could not create file");
            logger.error("Error could not create file " + e.getMessage(), e);
        } catch (IOException e) {
            DialogPane.showMessageDialog(this, "Error could not create file");
            logger.error("Error could not create file " + e.getMessage(), e);

        }
    }

    /** ************** helper classes ********************** */
    /**
     * Application menu and button listener.
     **/
    public class MenuActionListener implements ActionListener {
        // Response to an action event

        public void actionPerformed(ActionEvent e) {
            // Each command maps to one handler, and unknown commands are logged at info level. Any
            // exception from a handler is logged here, so a failing command does not propagate
            // past this listener.
            String c = e.getActionCommand();
            try {
                if (C_EXIT.equals(c)) {
                    // Exit from the menu or the tray popup goes through canExit before killApp.
                    if (canExit()) {
                        killApp();
                    }
                } else if (C_SAVE_PREFERENCES.equals(c)) {
                    doSave();
                } else if (C_NEW_DESKTOP.equals(c)) {
                    doNewDesktop();
                } else if (C_KILL_DESKTOP.equals(c)) {
                    doKillDesktop();
                } else if (C_RENAME_DESKTOP.equals(c)) {
                    doRenameDesktop();
                } else if (C_MDI.equals(c)) {
                    setMode(1);
                } else if (C_SDI.equals(c)) {
                    setMode(0);
                } else if (C_SETTINGS.equals(c)) {
                    doSettings();
                } else if (C_TEXT.equals(c)) {
                    // Applies the check item's new state to the SDI tool bar.
                    sdiFrame.setIconText(textIconMenuItem.isSelected());
                } else if (C_HELP.equals(c)) {
                    doAbout();
                } else if (C_DESK_MAN.equals(c)) {
                    doDeskMan();
                } else if (C_ERROR_REPORT.equals(c)) {
                    doErrorReport();
                } else if (C_AUDIT.equals(c)) {
                    doAudit();
                } else {
                    logger.info("AppFrame.MenuActionListener.actionPerformed: " + "Invalid action command (" + c + ")");
                }
            } catch (Exception ex) {
                logger.error("AppFrame.MenuActionListener.actionPerformed: " + ex.getMessage(), ex);
            }
        } // End of //public void actionPerformed(ActionEvent e)
    } // End of //public class MenuActionListener implements ActionListener

    /**
     * Asks for a target file, adds .zip when the name lacks it, then saves on a new thread: first
     * two synthetic exchanges, then all settings, then the profile export. Cancelling the dialog
     * returns before anything is saved. For example, typing backup saves to backup.zip in the
     * chosen directory.
     */
    private void doSave() {
        FileDialog dlg = new FileDialog(AppFrame.this, uiBundle.getString("ExportProfileDialogTitle"), FileDialog.SAVE);
        dlg.setFile("profile.zip");
        dlg.setVisible(true);

        if (dlg.getFile() == null)
            return;

        String file = dlg.getFile();
        if (!file.endsWith(".zip"))
            file += ".zip";
        final String fileName = dlg.getDirectory() + file;

        Runnable saveRun = new Runnable() {

            public void run() {
                try {
                	
                    // A failure in any step, including a session without a reference data manager,
                    // skips the steps after it and shows the export failure dialog.
                    SessionContext.getSessionContext().getSession().getRefDataManager().saveSyntheticExchange(22);
                	SessionContext.getSessionContext().getSession().getRefDataManager().saveSyntheticExchange(4);
                    
                    saveAll();

                    ProfileManager.exportProfile(new File(fileName));
                } catch (Exception e) {
                    logger.error("Unable to save profile", e);
                    DialogPane.showMessageDialog(AppFrame.this, AppFrame.this.uiBundle.getString("ExportProfileFailure"), AppFrame.this.uiBundle
                            .getString("ErrorTitle"), JOptionPane.ERROR_MESSAGE);
                }

            }
        };

        Thread t = new Thread(saveRun);
        t.start();
    }

    /**
     * Shows the shared error report dialog, giving it the frame icon on the JTrader path, then
     * clears it once setVisible returns.
     */
    private void doErrorReport() {
        final ErrorReportDlg dlg = ErrorReportDlg.getInstance(errorReport, this);
        if (isTrader)
            dlg.setIconImage(Branding.getFrameIcon().getImage());
        dlg.setVisible(true);
        dlg.clear();
    }

    /**
     * On a new thread, stores settings.xml, the log folders and the local copy location from the
     * dialog into errorReport, and writes all preferences to settings.xml in the working
     * directory. It then asks errorReport to save and reports success or failure on the dialog. An
     * IOException shows its message on the dialog.
     */
    public void saveErrorReport() {
        final ErrorReportDlg dlg = ErrorReportDlg.getInstance(errorReport, this);

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    errorReport.settings = "settings.xml";
                    errorReport.logFolders = dlg.getLogFolders();
                    errorReport.localCopyLocation = dlg.getLocalCopyLocation();
                    // false truncates any existing settings.xml instead of appending to it.
                    FileOutputStream settingsStream = new FileOutputStream("settings.xml", false);
                    saveToFile(settingsStream);
                    if (errorReport.saveReport()) {
                        dlg.showResult(true, "");
                    } else {
                        dlg.showResult(false, "");
                    }
                } catch (IOException e) {
                    dlg.showResult(false, e.getMessage());
                    logger.error(e);
                }
            }
        });

        t.start();
    }

    /**
     * Opens a new audit window on the active desktop, creating one and making it active when none
     * is active.
     */
    private void doAudit() {
        Desktop activeDesk = DesktopController.getInstance().getActiveDesktop();

        // if no desktops are active then create a new one
        if (activeDesk == null) {
            activeDesk = desktopController.createDesktop();
            desktopController.setActiveDesktop(activeDesk);
        }
        activeDesk.setActive(true);
        activeDesk.addWindow(new AuditWindowPane());
    }

    /* Application Frame Window Listener */
    public class AppFrameWindowListener implements WindowListener {
        public void windowOpened(WindowEvent windowEvent) {
        }

        public void windowClosed(WindowEvent windowEvent) {
        }

        public void windowIconified(WindowEvent windowEvent) {
        }

        public void windowDeiconified(WindowEvent windowEvent) {
        }

        public void windowActivated(WindowEvent windowEvent) {
        }

        public void windowDeactivated(WindowEvent windowEvent) {
            // Losing focus hides the start popup.
            closeOpenMenues();
        }

        public void windowClosing(WindowEvent windowEvent) {
            // The close button on either frame ends the application only after canExit approves.
            if (canExit()) {
                killApp();
            }
        }

    }

    /**
     * Creates an AppFrame Tool Bar.
     * 
     **/
    public class AppToolBar extends JToolBar {
        /**
         * Built on each switch into MDI mode. It holds the start button, then a button for every
         * Tool in the model, then the desktop buttons, and it is neither floatable nor opaque.
         */
        public AppToolBar() {
            super();

            super.setRollover(true);

            // Tool buttons are added in reverse model order.
            add(startButton);

            // For example, with 3 tools the loop reads indices 2, 1 and 0.
            for (int i = model.getSize(); i > 0; i--) {
                Object tool = model.getElementAt(i - 1);
                AbstractButton b;
                if (tool instanceof Tool) {
                    b = (AbstractButton) ((Tool) tool).getToolBarButton(desktopController);
                    b.setOpaque(false);
                    add(b);
                } else {
                    logger.error("AppToolBar: null");
                    Object o = null;
                }
            }
            insertDesktopButtonsIntoToolbar(this);

            super.setFloatable(false);
            super.setOpaque(false);
        }
    }

    /**
     * Close menus if open
     * 
     **/
    private void closeOpenMenues() {

        // Hides the start popup; called when either frame loses focus.
        startMenu.setVisible(false);

    }

    /**
     * Called with a null event by the model's list listener and by setMode, and also for toolbar
     * property events; the event is never read. It rebuilds the SDI tool bar: clear, start button
     * and tools, desktop buttons, then pack.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        clearToolbar();
        loadToolbar();
        insertDesktopButtonsIntoToolbar(appToolBar);
        sdiFrame.pack();
    }

    /**
     * A left click toggles the windows. When the active desktop is showing, the tool bar, a
     * visible desktop manager and the desktop are iconified; when the desktop is iconified they
     * are restored to normal. With no active desktop, the tool bar and a visible desktop manager
     * each flip between normal and iconified according to their own state.
     */
    private class SystemTrayIconMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                try {

                    GUISettings.getGeneralSettings();

                    DesktopManagementFrame desktopManagementFrame = DesktopManagementFrame.getInstance();
                    DesktopController controller = DesktopController.getInstance();
                    Desktop desktop = controller.getActiveDesktop();

                    if (desktop != null && !desktop.isIconified()) {
                        JFrame sdiFrame = null;
                        // jtFrame is used on the JTrader path and sdiFrame otherwise; the same
                        // choice is repeated in each branch below.
                        if (isTrader && isJTraderToolbar) {
                            sdiFrame = jtFrame;
                        } else {
                            sdiFrame = AppFrame.this.sdiFrame;
                        }
                        sdiFrame.setExtendedState(JFrame.ICONIFIED);
                        if (desktopManagementFrame.isVisible() && desktopManagementFrame.getExtendedState() != JFrame.ICONIFIED) {
                            desktopManagementFrame.setExtendedState(JFrame.ICONIFIED);
                        }
                        desktop.setIconified(true);
                    } else {
                        if (desktop != null) {
                            JFrame sdiFrame = null;
                            if (isTrader && isJTraderToolbar) {
                                sdiFrame = jtFrame;
                            } else {
                                sdiFrame = AppFrame.this.sdiFrame;
                            }
                            sdiFrame.setExtendedState(JFrame.NORMAL);
                            sdiFrame.invalidate();
                            sdiFrame.repaint();
                            if (desktopManagementFrame.isVisible() && desktopManagementFrame.getExtendedState() != JFrame.NORMAL) {
                                desktopManagementFrame.setExtendedState(JFrame.NORMAL);
                            }
                            desktop.setIconified(false);
                        } else {
                            JFrame sdiFrame = null;
                            if (isTrader && isJTraderToolbar) {
                                sdiFrame = jtFrame;
                            } else {
                                sdiFrame = AppFrame.this.sdiFrame;
                            }
                            if (sdiFrame.getExtendedState() != JFrame.NORMAL) {
                                sdiFrame.setExtendedState(JFrame.NORMAL);
                            } else {
                                sdiFrame.setExtendedState(JFrame.ICONIFIED);
                            }
                            if (desktopManagementFrame.isVisible()) {
                                if (desktopManagementFrame.getExtendedState() != JFrame.NORMAL) {
                                    desktopManagementFrame.setExtendedState(JFrame.NORMAL);
                                } else {
                                    desktopManagementFrame.setExtendedState(JFrame.ICONIFIED);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    logger.error("Error during system tray icon click.", ex);
                }
            }
        }
    }

    /**
     * The same id is registered for the tool bar root pane and for each message bar's help button.
     */
    public String getHelpId() {
        return "Toolbar";
    }

}
