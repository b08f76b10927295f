package com.peltalor.login;

import com.peltalor.api.CommodityDisplay;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceFeedFactory;
import com.peltalor.api.PriceServerDetails;
import com.peltalor.api.Session;
import com.peltalor.api.SessionEvent;
import com.peltalor.api.SessionListener;
import com.peltalor.api.StartupParams;
import com.peltalor.api.japi.JOrderManager;
import com.peltalor.api.japi.JSession;
import com.peltalor.api.pdd.PDDFactory;
import com.peltalor.eetrader.ui.toolbar.LoadLatestVersion;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;
import com.peltalor.generalgui.ui.comp.JTabbedIconPane;
import com.peltalor.generalgui.ui.comp.LinkButton;
import com.peltalor.generalgui.ui.comp.LinkStatusPanel;
import com.peltalor.generalgui.ui.comp.LogoPanel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.NonCollapsingLabel;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.util.ResourceBundleUtil;
import com.peltalor.util.SystemPropertyReader;
import com.peltalor.util.TimeZoneConverter;
import com.peltalor.util.Utils;
import com.peltalor.util.audit.AuditWriter;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.help.HelpManager;
import com.peltalor.util.help.OracleHelpManager;
import com.peltalor.util.help.PTAHelpSet;
import com.peltalor.util.interconnect.Bus;
import com.peltalor.util.license.PatsLicense;
import com.peltalor.util.logging.LoggingUtils;
import com.peltalor.util.resourcebundle.TranslationsBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/*
 * login handler
 * shows the login window, loads and saves the login preferences,
 * handles the login disclaimers and builds the startup params for the session.
 */
public class LoginHandler implements ActionListener, Runnable,SessionListener {
    // the price feed to be used to manage price connection. 
    private PriceFeed pricefeed;
	
    // a logger
    private static final Logger logger = Logger.getLogger( LoginHandler.class );
	
    // secure connection flag.
    private static final int SSL = 1;
	
    // Terminal type1.
    public static final int TYPE1 = 1;
	
    // Terminal type2.
    public static final int TYPE2 = 0;
	
    // whether a pre-defined environment is selected.
    private boolean isSystemConfiguration;
	
    /** Default STAS handshake interval in seconds.
     */
    public static final int DEFAULT_STAS_HANDSHAKE_INTERVAL = 5;
	
    /** Default STAS handshake timeout in seconds.
     */
    public static final int DEFAULT_STAS_HANDSHAKE_TIMEOUT = 15;
	
    /**
     * Default PDD handshake interval in seconds.
     */
    public static final int DEFAULT_PDD_HANDSHAKE_INTERVAL = 5;
	
    /**
     * Default PDD handshake timeout in seconds.
     */
    public static final int DEFAULT_PDD_HANDSHAKE_TIMEOUT = 15;

    /** Application Id for ProMark.
     */
    private static final String PROMARK_APPLICATION_ID = "PATSPRO"; 

    /** Application Id for JTrader.
     */
    private static final String JTRADER_APPLICATION_ID = "PATSGUI";
	
    /** Setting name of user name.
     */
    public static final String USER_NAME_SETTING = "userName";
	
    /** Setting name of logout action.
     */
    public static final String ON_LOGOUT_SETTING = "onLogout";
	
    //stores server names under a single node here.
    public static final String SERVER_NAMES_NODE = "servers";
	
    //price server names under a single node here.
    public static final String PRICE_SERVER_NAMES_NODE = "price";
	
    /** Setting name of server.
     */
    public static final String SERVER_NAME_SETTING = "server";
	
/*
 * price feed IP
 */
    public static final String FEED_IP_SETTING = "priceFeedIP";
	
    /*
     * price feed port number.
     */
    public static final String FEED_PORT_SETTING = "priceFeedPort";
	
    //setting name of the selected price feed.
    public static final String FEED_SELECTED_SETTINGS = "priceFeedSelected";
	
    // setting name of the price feed adapter.
    public static final String FEED_ADAPTER = "priceFeedAdapter";
	
    // setting name of the price feed password.
    public static final String FEED_PASSWORD = "priceFeedPasswd";
	
    //setting name of the price feed count.
    public static final String FEED_COUNT = "priceFeedCount";
	
    //setting name of the selected price feed.
    public static final String FEED_SELECTED = "priceFeedSelected";
	
    public static final String FEED_SELECTED_SERVER = "selectedServer";
	
    /** Setting name of reports required setting.
     */
    public static final String REPORTS_REQUIRED_SETTING = "reportsRequired";
	
    /** Setting name of auto login state.
     */
    private static final String AUTO_LOGIN_SETTING = "autoLogin";
	
    /** Setting name of auto login delay.
     */
    private static final String AUTO_LOGIN_DELAY_SETTING = "autoLoginDelay";
	
    //login environment attached to the property.
    public static final String ENVIRONMENT_PROPERTY = "eventProperty";

    public static final String HELP_SET_PROPERTY = "HelpSetUrl";

    /** Resource bundle shared by GUI elements.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );
	
    /** Resource bundle shared by API elements.
     */
    private static ResourceBundle apiBundle = ResourceBundle.getBundle( "com.peltalor.api.api_resources" );

    //the resource bundle used for pre defined configs
    private static ResourceBundle loginConfigurationBundle = null ;

    //contains the list of pre-defined login configs loaded; empty if none have been defined.
    private static Vector<StartupParamsContainer> loginConfigurations = new Vector<StartupParamsContainer>() ;

    //property naming the bundle of pre-defined login configs.
    private static final String LOGIN_CONF_PROPERTY ="loginConfigurations";

    /** Colour to indicate that something is wrong.
     */
    public static final Color UNACCEPTABLE_COLOR = new Color( 255, 255, 180 );
	
    /** Flag to indicate login succeeded.
     */
    protected boolean succeeded;
	
    /** The login action.
     */
    protected BasicAction loginAction;
	
    /** The login button, must also be visible to enable it after
     *  failed login attempt.
     */
    protected JButton loginButton;
	
    /** The cancel action.
     */
    protected CancelAction cancelAction;
	
    /** The stop action, which can be used to interrupt an auto login.
     */
    protected BasicAction stopAction;
	
    /** Node for saving user's login settings.
     */
    protected Preferences userSettingsNode;
	
    /** Node for saving the system-wide login settings.
     */
    protected Preferences systemSettingsNode;
	
    /** Node for loading the system-wide auto login settings.
     */
    protected Preferences systemLoginNode;
	
    /** Component for displaying modal dialogs.
     */
    protected DialogPane dialogPane;
	
    /** Tabbed pane to hold login tab, and settings tabs.
     */
    protected JTabbedPane tabbedPane;
	
    /** Panel for entering/viewing login details.
     */
    protected LoginDetailsPanel loginDetailsPanel;
	
    /** Panel for entering server details.
     */
    protected ServerDetailsPanel serverDetailsPanel;
	
    /** Panel for entering/viewing price feed details.
     */
    protected PriceFeedDetailsPanel priceFeedDetailsPanel;
	
    /** Panel for entering/viewing advanced login details.
     */
    protected AdvancedPanel advancedPanel;
	
    /** Panel for viewing information about versions.
     */
    protected AboutPanel aboutPanel;
	
    /** Whether we are currently logging in.
     */
    protected boolean loginInProgress;
	
    /** Label for feedback.
     */
    private NonCollapsingLabel infoLabel;
	
    /** Label for progress messages.
     */
    private NonCollapsingLabel progressLabel;
	
    /** The frame.
     */
    private JFrame loginWindow;
	
    /** The timer for the auto-login delay.
     */
    private Timer loginDelayTimer;
	
    /** Whether we are logging in automatically.
     */
    private boolean autoLogin;
	
    /** Delay, in seconds, before the auto login is implemented.
     */
    private int autoLoginDelay;
	
    /** The list of price feeds.
     */
    private List<PriceFeedFactory> priceFeeds;
	
    /** Flag indicating whether the window has been closed or the
     *  login attempt aborted.
     */
    private boolean windowClosed;
	
    /** Currently selected environment.
     */
    private StartupParamsContainer environment ;

    /** Default trade settings.
     */
    public static final boolean DEFAULT_TRADE_SETTINGS = false;
	
    /** Icon for connection checking thread to indicate a valid connection.
     */
    private static final Icon AVAILABLE_CONN_ICON = LinkStatusPanel.linkImages[3];
	
    /** Icon for connection checking thread to indicate a invalid connection.
     */
    private static final Icon UN_AVAILABLE_CONN_ICON = LinkStatusPanel.linkImages[4];
	
    /** Connection checking thread for server tab.
     */
    private PddConnectionThread serverThread;
	
    /** Connection checking thread for price tab.
     */
    private PddConnectionThread priceThread;

    /** is this login screen for the stand alone client version
     */
    private boolean isStandalone = false;
	
    /**
     * Constructor.
     */
    public LoginHandler(List<PriceFeedFactory> priceFeeds,boolean isStandalone) {
	//create the user settings node
	userSettingsNode = Config.getLoginNode();;

	//create the system settings node
	systemSettingsNode = Config.getSystemNode();

	//get the system login node
	systemLoginNode = Config.getLoginNode();
	
	//set the price feeds
	this.priceFeeds = priceFeeds;
	
	this.isStandalone = isStandalone;
	
	String bundleName = SystemPropertyReader.getJNLPProperty( LOGIN_CONF_PROPERTY,LOGIN_CONF_PROPERTY) ;
	//check to see if pre-defined configs of application exist.
	if(bundleName != null) {
	    try {
		loginConfigurationBundle = ResourceBundleUtil.getBundle(bundleName) ;
		loadLoginStuff();
	    } catch(MissingResourceException mre) {
		//no bundle no pre defined configs.
		logger.warn("could not load log in configurations",mre);
	    }
	}
    }
	
    public boolean isStandaloneVersion(){
    	return isStandalone;
    }
    
    /** Forced logout.
     */
    public void forcedLogout(final String reason ){
	if ( loginInProgress) {
	    JOptionPane.showMessageDialog( null,new String[] {bundle.getString("ForcedLogout"),
							      MessageFormat.format(bundle.getString("ForcedLogoutReason"),reason)},
					   "Alert",JOptionPane.ERROR_MESSAGE);
	    logger.error("Doing forced log-out due to: " + reason);
	    //release the log lock file
	    LoggingUtils.getInstance().releaseLockFile();
	    System.exit(1);
	}
    }
	
    /** Gets the current environment.
     */
    public StartupParamsContainer getEnvironment() {
	return environment;
    }
	
    /** Sets the current environment.
     */
    public void setEnvironment( StartupParamsContainer newEnvironment) {
	if (!Config.isDemo() && 
	    (((environment == null) && (newEnvironment != null)) ||
	     ((environment != null) && (newEnvironment == null)) ||
	     ((environment != newEnvironment) && !environment.equals( newEnvironment)))) {
	    environment = newEnvironment;
	    Bus.getAccessor().post( ENVIRONMENT_PROPERTY, environment);
	}
	isSystemConfiguration = (newEnvironment != null);
    }
	
    public boolean isSystemConfiguration() {
	return isSystemConfiguration;
    }
	
    /** Entry in the environment drop down.
     */
    public class StartupParamsContainer {
	/** Startup parameters.
	 */
	public StartupParams params;
		
	/** Name of container.
	 */
	public String name;

	/**
	 * price feeds for this application
	 */
	public ArrayList<PriceServerDetails> priceFeeds;
		
	/** Loads the startup parameters for the given index.
	 */
	public void load( int index) {
	    // Load the name.
	    name = loginConfigurationBundle.getString( "environment." + index + ".name");
			
	    // Set up parameters.
	    params = new StartupParams();
			
	    //now try and load in the list of servers.
	    params.servers = new ArrayList<String>();
			
	    int i = 0;
	    try {
		while( true) {
		    String server = loginConfigurationBundle.getString( "environment." + index + "." + SERVER_NAME_SETTING + "." + i);
		    params.servers.add( server);
		    i++;
		}
	    } catch( MissingResourceException mre) {
		// all servers loaded.
	    }
	    //load in the price feeds.
	    priceFeeds = new ArrayList<PriceServerDetails>();
	    i=0;
	    while(true) {
		try {
		    String ip = loginConfigurationBundle.getString("environment." + 
								   index + "." + FEED_IP_SETTING+"." + i );
		    String port =loginConfigurationBundle.getString("environment." + 
								 index + "." + FEED_PORT_SETTING+"."+i);
		    
		    PriceServerDetails priceFeedServer = new PriceServerDetails(ip,port);
		    
		    priceFeeds.add(priceFeedServer);
		    i++;
		} catch(MissingResourceException mre) {
		    //all price feeds loaded.
		    break;
		}
	    }
				
	    // Try and find out whether to use SSL or not for stas.
	    try {
		params.useSecureConnection = loginConfigurationBundle.getString( "environment." + index + ".server.SSL").equalsIgnoreCase( "true");
	    } catch( MissingResourceException mre) {
		params.useSecureConnection = false;
	    }
	    
	    // Try and find out whether to use SSL or not for pdd.
	    try {
		params.usePddSecureConnection = loginConfigurationBundle.getString( "environment." + index + ".priceFeed.SSL").equalsIgnoreCase( "true");
	    } catch( MissingResourceException mre) {
		params.usePddSecureConnection = false;
	    }
		
	    //now try and load in the list of report servers
	    i = 0;
	    try {
		while( true) {
		    String reportServer = loginConfigurationBundle.getString( "environment." + index + ".report." + i);
		    params.reportServers.add( reportServer);
		    i++;
		}
	    } catch( MissingResourceException mre) {
		// all report servers loaded.
	    }
	}
	
	public String toString() {
	    return name;
	}
    }
    
    /** checks if there are predefined conf points for the app in question
     */
    public boolean isPreConfigured() {
	return loginConfigurations != null? true : false ;
    }

    public Vector<StartupParamsContainer> getLoginConfigurations() {
	return loginConfigurations ;
    }

    private void loadLoginStuff() {
	// Load environments until one is missing.
	int i = 0;
	try {
	    while( true) {
		StartupParamsContainer startupParamsContainer = new StartupParamsContainer();
		startupParamsContainer.load( i++);
		loginConfigurations.add(startupParamsContainer) ;
	    }
	} catch( MissingResourceException ex) {
	    // Nothing to do.
	}
    }
	
    /** Shows the login dailog and returns the okay flag.
     */
    public boolean doLogin() {
	// Set flags.
	succeeded = false;
			
	try {
	    //create help manager and set in session context first
	    //as all gui will need that.
	    setHelpManagerInSessioContext();

	    // Set frame title.
	    String prodname = Branding.getProductName();
	    if( prodname != null && DemoContext.INSTANCE.isDemo()) { prodname += " [DEMO] "; }
	    loginWindow = new JFrame( prodname);
	    loginWindow.setIconImage(Branding.getFrameIcon().getImage());

	    JPanel mainPanel = createMainPanel();
		
	    // Set the content area.
	    loginWindow.getContentPane().add(mainPanel);

	    // Close when window is closed. Not using DISPOSE_ON_CLOSE and
	    //  the dispose method removes the window.
	    WindowAdapter listener = new WindowAdapter() {
		    public void windowOpened( WindowEvent evt) {
			Component comp = loginDetailsPanel.getInitialFocusComponent();
			if ( comp != null ) {
			    comp.requestFocus();
			}
			//notify that the initialization is done 
			Bus.getAccessor().post("INITIALIZATION_DONE");
		    }
		    public void windowClosing( WindowEvent e) {
			windowClosed = true;
			//close encrypted audit file.
			AuditWriter.closeEncryptOutputStream();
						
			synchronized(LoginHandler.this) {
			    LoginHandler.this.notify();
			}
			e.getWindow().removeWindowListener( this);
			e.getWindow().dispose();
		    }
		};
		
	    loginWindow.addWindowListener( listener);
	    if ( autoLogin) {
		enableComponents( false);
	    }
		
	    // Size.
	    resizeDialog();
	    loginWindow.setResizable(false);
		
	    // Center on display and show.
	    DesktopUtils.centerWindow(loginWindow);
	    loginWindow.setVisible( true);

	    //make sure login button is default for enter key mapping
	    setLoginButtonToDefault();
		
	    //load latest version
	    LoadLatestVersion.getInstance().load(loginWindow);

	    // Wait until the window has closed.
	    synchronized( LoginHandler.this){
		while( !windowClosed){
		    try {
			LoginHandler.this.wait(100);
		    } catch (InterruptedException e) {
			//not much to do.
			logger.error("Interrupted while waiting for windowClosed.", e);
		    }
		}
	    }
	    // Update settings.
	    updateSettings();
	} catch (final Throwable t) {
	    t.printStackTrace();
	    logger.error("Login Exception ",t);
			
	    // Show a dialog for the exception.
	    DialogPane.showMessageDialog( null, bundle.getString("LoginException"), bundle.getString("LoginFailedTitle"), JOptionPane.ERROR_MESSAGE);
            
	    // Set flag.
	    succeeded = false;
	}
	
	return succeeded;
    }

    public JPanel createMainPanel(){
	// Create the action.
	loginAction = new LoginAction();
		
	// Create the login panel.
	JPanel loginPanel = createLoginPanel();
		
	// Create the buttons.
	JPanel buttonPanel = new JPanel( new GridLayout( 1, 0, 5, 0));
	loginButton = new JButton( loginAction);
	loginButton.setMnemonic( bundle.getString("LoginMnemonic").charAt(0));
	buttonPanel.add( loginButton);
		
	// Create the stop button as necessary.
	if ( isComplete()){
	    // Check for auto login.
	    autoLogin = systemLoginNode.getBoolean( AUTO_LOGIN_SETTING, false);
	    autoLoginDelay = systemLoginNode.getInt( AUTO_LOGIN_DELAY_SETTING, 0);
	    if ( autoLogin) {
		// Create action.
		loginDelayTimer = new Timer( 1000, this);
		loginDelayTimer.setRepeats( true);
		loginDelayTimer.start();
		stopAction = new StopAction();

		// Create the buttons.
		JButton stopButton = new JButton( stopAction);
		stopButton.setMnemonic( bundle.getString("StopMnemonic").charAt(0));
		buttonPanel.add( stopButton);
	    }
	}
		
	// Create cancel action and button.
	cancelAction = new CancelAction();
	JButton cancelButton = new JButton( cancelAction);
	Icon cancelIcon = ImageManager.getLocalizedCancelIcon();
	cancelButton.setIcon( ImageManager.createDisabledIcon(cancelIcon));
	cancelButton.setRolloverIcon( cancelIcon);
	cancelButton.setMnemonic( bundle.getString("LoginCancelMnemonic").charAt(0));
	buttonPanel.add( cancelButton);
		
	//Create a panel to contain our added panels
	JPanel mainPanel = new JPanel(new BorderLayout());
	mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	mainPanel.add(loginPanel);

	//Create a panel to keep buttons centered in the bottom of the dialog
	JPanel lowerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
	//Add the buttons
	lowerPanel.add(buttonPanel);

	//Add the buttons at the bottom of the main panel
	mainPanel.add(lowerPanel, BorderLayout.SOUTH);
	return mainPanel;
    }

    public void closeLogin() {
	if(loginWindow != null) {
	    loginWindow.dispose();
	    loginWindow = null;
	}
    }

    public void reloadAllBundlesRelatedToLocaleChange(){
	// Resource bundle shared by GUI elements.
	bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );

	// Resource bundle shared by API elements.
	apiBundle = ResourceBundle.getBundle( "com.peltalor.api.api_resources" );

	com.peltalor.api.japi.JSession.reloadBundle();

	PDDFactory.reloadBundle();

	GuiUtils.reloadBundle();

	LinkStatusPanel.reloadBundle();

	TimeZoneConverter.reloadBundle();

	CommodityDisplay.reloadBundle();

	OrderInfo.reloadBundle();

	JOrderManager.reloadBundle();
    	
	LoginDetailsPanel.reloadBundle();
    	    
	ServerDetailsPanel.reloadBundle();    	    
    	    
	PriceFeedDetailsPanel.reloadBundle();
    	    
	AdvancedPanel.reloadBundle();
    	    
	AboutPanel.reloadBundle();

	TranslationsBundle.setTranslations(ResourceBundleUtil.getBundle("languages.translations"));
    }

    private void resetLoginConfigVector() {
	loginConfigurations = new Vector<StartupParamsContainer>();
	//create the loginstuff
	if (loginConfigurationBundle != null) {
	    loadLoginStuff();
	}
    }

    private void disableHelpForLoginComponents() {
	HelpManager helpManager=SessionContext.getSessionContext().getHelpManager();
	helpManager.disableHelpForComponent(loginDetailsPanel);
	helpManager.disableHelpForComponent(serverDetailsPanel);
	helpManager.disableHelpForComponent(priceFeedDetailsPanel);
	helpManager.disableHelpForComponent(advancedPanel);
	helpManager.disableHelpForComponent(aboutPanel);
    }

    /**
     * recreates the entire login window for the new locale
     * rather than just the individual panes.
     */
    public void repaintAndValidateLoginWindow(Locale newLocale) {
	if(loginWindow != null) {
	    // disable help for ui components in login window.
	    disableHelpForLoginComponents();
	    //save the current settings.
	    updateSettings();
			
	    // need to reload the bundles here
	    ResourceBundle.clearCache();

	    //set the locale here.
	    Locale.setDefault(newLocale);

	    // recreate the help manager with the new locale 
	    setHelpManagerInSessioContext();

	    //recreate the login configurations.
	    resetLoginConfigVector();

	    //re-load all the bundles here for the application
	    reloadAllBundlesRelatedToLocaleChange();

	    //stop connection thread as well
	    stopConnectionCheckingThread();
	
	    loginWindow.getContentPane().removeAll();
	    loginWindow.getContentPane().add(this.createMainPanel());
	    loginWindow.setResizable(true);
	    loginWindow.repaint();
	    loginWindow.revalidate();
	    loginWindow.pack();
	    loginWindow.setResizable(false);
	    setLoginButtonToDefault();
	    // Set the initial focus
	    requestInitialFocus();
	}
    }

    private void requestInitialFocus(){
	Component comp = loginDetailsPanel.getInitialFocusComponent();
	if ( comp != null ) {
	    comp.requestFocus();
	}
    }
	

    private void setLoginButtonToDefault(){
	JRootPane root = SwingUtilities.getRootPane( loginButton);
	if( root != null){
	    root.setDefaultButton( loginButton);  
	}
    }

    private void setHelpManagerInSessioContext(){
	String helpSetProp = System.getProperty(HELP_SET_PROPERTY);
	URL helpSetUrl = null;
	if ( helpSetProp != null && helpSetProp.length()> 0  ) {
	    try{
		helpSetUrl = new URL(System.getProperty(HELP_SET_PROPERTY));
	    } catch (MalformedURLException ex) {
		logger.error("exception when get url from given prop:"+helpSetProp,ex);
	    }
	}

	if (helpSetUrl != null ) {
	    SessionContext.getSessionContext().setHelpManager(new OracleHelpManager(helpSetUrl,Branding.getFrameIcon()));

	} else {
	    String helpFile = PTAHelpSet.getHelpSet();
	    SessionContext.getSessionContext().setHelpManager(new OracleHelpManager(helpFile,Branding.getFrameIcon()));
	}
    }
	
    /** Returns the user name used for login.
     */
    public String getLoginName() {
	if ( !succeeded) {
	    throw new IllegalStateException( "Cannot get user name when not logged in");
	}
	return loginDetailsPanel.getUserName();
    }
	
    /** Returns the action on logout.
     */
    public int getLogoutOrderAction() {
	if ( !succeeded) {
	    throw new IllegalStateException( "Cannot get logout order action when not logged in");
	}
	return advancedPanel.getLogoutAction();
    }
	
    /** Creates the login panel.
     */
    protected JPanel createLoginPanel() {
	// Create panel.
	JPanel loginPanel = new JPanel( new BorderLayout());
		
	//create the tabbed pane here and set it at the center
	tabbedPane  = new JTabbedIconPane();
	loginPanel.add( tabbedPane, BorderLayout.CENTER);
		
	//add the individual display tabs to it.
	addDisplayTabs();
		
	// Create information panel.
	JPanel lowerPanel = new JPanel( new BorderLayout());
	lowerPanel.add( Box.createVerticalStrut( 10), BorderLayout.NORTH);
	lowerPanel.add( new JSeparator( JSeparator.HORIZONTAL), BorderLayout.CENTER);
		
	JPanel infoPanel = new JPanel( new BorderLayout());
	infoLabel = new NonCollapsingLabel();
	infoLabel.setBorder( BorderFactory.createEmptyBorder( 5, 3, 4, 3));
	progressLabel = new NonCollapsingLabel();
	progressLabel.setBorder( BorderFactory.createEmptyBorder( 5, 3, 4, 3));
	infoPanel.add( infoLabel, BorderLayout.CENTER);
	infoPanel.add( progressLabel, BorderLayout.SOUTH);
		
	// Add a link button as necessary.
	if ( LinkButton.hasLinks()){
	    LinkButton linkButton = new LinkButton();
	    linkButton.setForeground(Color.black);
	    linkButton.setFont(linkButton.getFont().deriveFont(12f));
	    infoPanel.add( linkButton, BorderLayout.LINE_END);
	}
		
	lowerPanel.add( infoPanel, BorderLayout.SOUTH);
	loginPanel.add( lowerPanel, BorderLayout.SOUTH);
		
	// Update the state of the login action and the message.
	updateLoginActionState();
	setInfoMessage();
		
	return loginPanel;
    }
	
    /** Creates the image panel for the left.
     */
    protected JPanel createImagePanel() {
	return new LogoPanel();
    }
	
    /** Creates the login details panel.
     */
    protected LoginDetailsPanel createLoginDetailsPanel() {
	return new LoginDetailsPanel( this);
    }

    /** Creates the server details panel.
     */
    protected ServerDetailsPanel createServerDetailsPanel() {
	return new ServerDetailsPanel( this);
    }
		
    /** Creates the advanced panel.
     */
    protected AdvancedPanel createAdvancedPanel() {
	return new AdvancedPanel( this);
    }
	
    /** Creates the about panel.
     */
    protected AboutPanel createAboutPanel() {
	return new AboutPanel( this);
    }

    protected void addDisplayTabs(){
	// Set flag.
	boolean isDemo = DemoContext.INSTANCE.isDemo();

	// Add login tab.
	HelpManager helpManager=SessionContext.getSessionContext().getHelpManager();
	loginDetailsPanel = createLoginDetailsPanel();
	helpManager.enableHelpForComponent(loginDetailsPanel,loginDetailsPanel.getHelpId());
	tabbedPane.addTab( bundle.getString("Login"), loginDetailsPanel);

	// Add server tab.
	serverDetailsPanel = createServerDetailsPanel();
	helpManager.enableHelpForComponent(serverDetailsPanel,serverDetailsPanel.getHelpId());
	tabbedPane.addTab( bundle.getString("ServerTab"),isDemo ? AVAILABLE_CONN_ICON : UN_AVAILABLE_CONN_ICON, serverDetailsPanel);

	//add the price feed tab.
	priceFeedDetailsPanel = new PriceFeedDetailsPanel( this ,priceFeeds);
	helpManager.enableHelpForComponent(priceFeedDetailsPanel,priceFeedDetailsPanel.getHelpId());
	tabbedPane.addTab(bundle.getString("PriceFeedTab"),isDemo ? AVAILABLE_CONN_ICON : UN_AVAILABLE_CONN_ICON, priceFeedDetailsPanel);		
		
	// Add advanced tab.
	advancedPanel = createAdvancedPanel();
	helpManager.enableHelpForComponent(advancedPanel,advancedPanel.getHelpId());
	tabbedPane.addTab( bundle.getString("AdvancedTab"), advancedPanel);
	
	// Add about tab.
	aboutPanel = createAboutPanel();
	helpManager.enableHelpForComponent(aboutPanel,aboutPanel.getHelpId());
	tabbedPane.addTab( bundle.getString("AboutTab"), aboutPanel);

	// Start connection checking thread as necessary.
	if( !isDemo) {
	    startConnectionCheckingThread();
	}
    }
	
    /** Sets icon for the indicated tab.
     */
    public void setTabIcon( int index, boolean valid) {
	tabbedPane.setIconAt(index, valid ? AVAILABLE_CONN_ICON : UN_AVAILABLE_CONN_ICON);
    }

    private void startConnectionCheckingThread(){
	serverThread = new ServerConnectionThread(this);
	priceThread = new PddConnectionThread(this);
	serverThread.start();
	priceThread.start();
    }

    private void stopConnectionCheckingThread(){
	if( serverThread != null) {
	    serverThread.stopThread();
	}
	if( priceThread != null) {
	    priceThread.stopThread();
	}
    }
	
    /** Updates the settings panel tabs.
     */
    protected void updateSettings() {
	// Update settings.
	loginDetailsPanel.commitSettings();
	advancedPanel.commitSettings();
	if( !Config.isDemo()) {
	    serverDetailsPanel.commitSettings();
	    priceFeedDetailsPanel.commitSettings();
	}	
    }
	
    /** Enable/disable components for input.
     */
    protected void enableComponents( boolean cond) {
	loginDetailsPanel.enableComponents( cond);
	if( serverDetailsPanel != null) {
	    serverDetailsPanel.enableComponents( cond);
	}
	if( priceFeedDetailsPanel != null) {
	    priceFeedDetailsPanel.enableComponents( cond);
	}
	advancedPanel.enableComponents( cond);
	updateLoginActionState();
	cancelAction.setEnabled( cond);
    }

    /** Indicates whether all the fields are complete.
     */
    protected boolean isComplete() {
	if ( Config.isDemo()) {
	    return (loginDetailsPanel != null && loginDetailsPanel.isComplete() &&
		    advancedPanel != null && advancedPanel.isComplete());
	} else {
	    return (loginDetailsPanel != null && loginDetailsPanel.isComplete() &&
		    serverDetailsPanel != null && serverDetailsPanel.isComplete() &&
		    advancedPanel != null && advancedPanel.isComplete());
	}
    }
	
    /** Updates the login acction state.
     */
    protected void updateLoginActionState() {
		
	// Capture the current state.
	if ( loginAction.isEnabled() != getLoginActionState() || 
	     DemoContext.INSTANCE.isDemo()) { 

	    // Update message.
	    setInfoMessage( );
	}
    }
	
    /** Indicates whether the trade setting is ok.
     */
    private boolean isTradeSettingOk() {
	return (advancedPanel == null || advancedPanel.getTradeSettingStatus());
    }
	
    /** Indicates whether the connection is ok.
     */
    private boolean isConnectionOk() {
	return (serverThread == null || serverThread.isConnected());
    }
	
    /** Gets the current login action state. A login is enabled if it
     *  is complete, if the trade setting is acceptable, and if the
     *  server is acceptable.
     */
    private boolean getLoginActionState() {
	boolean loginEnabled = !loginInProgress && isComplete() && isTradeSettingOk() && isConnectionOk();
	loginAction.setEnabled( loginEnabled);
	return loginEnabled;
    }
	
    /** gets the license expiring days message
     */
    private String getExpiryMessage() 
    {
	String message = "";
	if( DemoContext.INSTANCE.isDemo()) 
	    {

		// Warn user about license expiry if applicable.
		PatsLicense license = DemoContext.INSTANCE.getPatsLicense();
		long days = license.getExpiryDays();
		boolean trial = license.isTrial();
		if ( days < 0) 
		    {
			message = trial ? bundle.getString( "TrialLicenseExpired") : bundle.getString( "LicenseExpired");
		    } 
		else if ( days > 0) 
		    {
			message = MessageFormat.format( trial ? bundle.getString( "TrialLicenseExpDays") : bundle.getString( "LicenseExpDays"), days);
		    } 
		else 
		    {
			message = trial ? bundle.getString( "TrialLicenseExpToday") : bundle.getString( "LicenseExpToday");
		    }
	    }
	return message;
    }

    /**
     * Sets the default icon and text.
     */ 
    protected void setInfoMessage( ){
	// Update message.
	if( infoLabel != null) {
	    infoLabel.setForeground( Color.black);
	    String text = getExpiryMessage();
				
	    // An expired licence blocks the login unless the demo password is used.
	    if( DemoContext.INSTANCE.isDemo() && DemoContext.INSTANCE.isExpired() && !loginDetailsPanel.isDemoPassword()) {
		infoLabel.setForeground( Color.red);
						
		// Disable login action.
		loginAction.setEnabled( false);
	    } else if ( loginInProgress ) {
		// Check for login in progress, auto login counting down, etc.
		text = bundle.getString( "LoginInProgress");
	    } else if ( autoLoginDelay > 1){
		text = MessageFormat.format( bundle.getString( "AutoLoginCountPlural"), Utils.internInt( autoLoginDelay));
	    } else if ( autoLoginDelay == 1){

		text = bundle.getString( "AutoLoginCountSingle");
	    }
	    else {
		// Check trade settings.
		if ( !isTradeSettingOk()){
		    text = bundle.getString( "EnterTradeSetting");
		    infoLabel.setText( text);
		    infoLabel.setForeground( Color.red);
		    return;
		}
		if( loginAction.isEnabled()) {
		    // Set text.
		    String tmpText = text;
		    text = bundle.getString( "PressLogin");
		    if ( tmpText.length() > 0) {
			// Display messages.
			infoLabel.setText( tmpText);
			progressLabel.setText( text);
			return;
		    }
		}
	    }

	    // Set message.
	    infoLabel.setText( text);
	}
    }
	
    /** Sets the default icon and text.
     */
    protected void setInfoMessage( String text) {
	// Update message.
	if( infoLabel != null) {
	    // If not logging in reset text to blank.
	    if ( !loginInProgress){
		text = "";
	    }

	    // Set message.
	    infoLabel.setText( text);
	}
    }

    /** Resizes the dialogue.
     */
    protected void resizeDialog() {
	if ( loginWindow != null) {
	    loginWindow.pack();
	}
    }
	
    /** Handles auto login click.
     */
    public void actionPerformed( ActionEvent evt) {
	// Check delay.
	autoLoginDelay--;
	setInfoMessage();
		
	// Perform login when delay has expired.
	if ( autoLoginDelay <= 0) {
	    performLogin();
	}
    }
	
    /** Performs the login.
     */
    protected boolean performLogin() {
    
    // Stop connection check.
    stopConnectionCheckingThread();
    
    // Stop editing.
    stopEditing();
	
	// Kill auto login count down.
	if (loginDelayTimer != null) {
	    loginDelayTimer.stop();
	    loginDelayTimer = null;
	}
	autoLogin = false;
	autoLoginDelay = 0;
		
	// Flag the login as in progress.
	loginInProgress = true;
	if( stopAction != null) {
	    stopAction.setEnabled( false);
	}
	setInfoMessage();
	enableComponents( false);
		
	/** On a separate thread perform the login.
	 */
	Thread thread = new Thread(this,"performLoginThread");
	thread.start();

	return true;
    }


    /**
     * Create the price feed if there is one..
     * @throws IOException 
     */
    private void setUpPriceFeed(StartupParams params) throws IOException {
        if(priceFeedDetailsPanel != null) {
	    PriceFeedFactory factory = priceFeedDetailsPanel.getSelectedPriceFeedFactory();
	    pricefeed = null;
	    if(factory != null) {
		pricefeed = factory.getPriceFeed();
		    
		//set up the price feed - create first.
		List<PriceServerDetails> servers = priceFeedDetailsPanel.getPriceFeedServers();
					
                PriceServerDetails.setHandshakeInterval( priceFeedDetailsPanel.getHandshakeInterval()*1000);
                PriceServerDetails.setHandshakeTimeout( priceFeedDetailsPanel.getHandshakeTimeout()*1000);
					
					
		if((pricefeed != null) && (servers.size() > 0)) {
		    //set up the logging first for this pricefeed.
		    pricefeed.setLogFile(params.priceLog);
		    //init it as well .. 
		    pricefeed.setupConnection(servers.toArray(new PriceServerDetails[servers.size()]));
		}
	    }
        }
    }

    /**
     * Make sure that the editors are saved accordingly
     */
    private void stopEditing() {
    	// Stop editor.
        if (priceFeedDetailsPanel != null) {
			priceFeedDetailsPanel.stopEditing();
		}
    	if( serverDetailsPanel != null) {
	    serverDetailsPanel.stopEditing();
	}
    }   
	
    /** Does the actual login.
     */
    public void run() {
	try {
	    Session session = SessionContext.getSessionContext().getSession();
					
	    // Set up this handler as a listener.
	    session.addSessionListener( this);
						
	    // Initialise the session.	
	    StartupParams params = getParams();
					
	    // Create price feed.
	    setUpPriceFeed(params);	
						
	    // Pass through the price feed to the session 
	    session.setPriceFeed(pricefeed);
						
	    Config.setUserName( params.userName);
						
	    //handle the PTA disclaimers
	    DisclaimerHandler disclaimerHandler = new DisclaimerHandler( this,params.userName);
	    if( disclaimerHandler.handlePATSDisclaimer()) {
	        if( disclaimerHandler.handleClientDisclaimer()) {
		    loadLoggerPreferences();
		    session.initialise( params,null);
		    //back up previous log file and use PTA.log as current log.
		    backUpPreviousLog("PTA");
						        
		    SessionContext.getSessionContext().setMessageLogger( new MessageLogger(getLog("PTA.log"),"promark"));
				        
		    ProMarkDingoLogger.logStartPromark();	        
		}
	    }
	} catch ( Throwable t ){
	    logger.error("exception when user trying to login:", t);
	    loginFailed( t.getMessage(), -1);
	}
    }
	
    /** Returns a parameter object filled out with all
     *  login information.
     */
    private StartupParams getParams() {
	// Create parameters.
	StartupParams params = new StartupParams();
		
	// Add user name and password.
	params.type = Config.getApplication();
	params.userName = loginDetailsPanel.getUserName();
	params.password = loginDetailsPanel.getPassword();
		
	//add on the server handshake values.
	if( serverDetailsPanel != null) {
	    params.useKeepAlives = (serverDetailsPanel.getHandshakeInterval() > 0);
	    params.handshakeInterval = serverDetailsPanel.getHandshakeInterval() ;
	    params.handshakeTimeout = serverDetailsPanel.getHandshakeTimeout();
	}
		
	//add on the price feed handshake values.
	if( priceFeedDetailsPanel != null) {
	    params.pddHandshakeInterval = priceFeedDetailsPanel.getHandshakeInterval();
	    params.pddHandshakeTimeout = priceFeedDetailsPanel.getHandshakeTimeout();
	}
	    
	// Add on action.
	params.disconnectMode = advancedPanel.getLogoutAction();
	
	params.newPassword = loginDetailsPanel.getNewPassword();
	params.oneTimePassword = loginDetailsPanel.getOTP();
		
	// Add in application ID.
	if ( SessionContext.getSessionContext().isJTrader()) {
	    params.applicationID = JTRADER_APPLICATION_ID;
	} else {
	    params.applicationID = PROMARK_APPLICATION_ID;
	}
		
	// Add application version.
	params.applicationVersion = AdvancedPanel.VERSION_STRING;	
		
	// Add in certificates if required.
	if ( serverDetailsPanel != null && serverDetailsPanel.isSsl()) {
	    // Use the local certificate by preference, else get default certificate.
	    params.loginCerts = SystemPropertyReader.getJNLPProperty( "com.peltalor.generalgui.system.certificate" );
	    if( params.loginCerts == null) {
	    	params.loginCerts = SystemPropertyReader.getJNLPProperty( "ssl-certificate", "Super TAS");
	    }
	    params.loginClientAuth = SystemPropertyReader.getJNLPProperty( "client-certificate", "");
			
	}
		
	// Add in report server flag.
	params.reportsRequested = advancedPanel.isReportsRequested();
		
	// Add in requested streams.
	params.stasLog = getStasLog();
	params.priceLog = getPriceLog();
		
	//now add in the list of servers here as well.
	if( Config.isDemo()) {
	    params.servers = new ArrayList<String>();
	} 
	else {
	    params.servers = serverDetailsPanel.getTotalServers();
	}
		
	// Add startup parameters for advanced settings.
	params.apim = advancedPanel.getTradeType();
	params.senderLocationID = advancedPanel.getTradeLocation();
	params.continiousTrading = "Y";
	params.optionRange = "Y";
		
	return params;
    }

    /*	----load the logging node config from the saved setting and then fill out the logger ready to go.
     */
    private void loadLoggerPreferences() {
	Preferences node = Config.getUserNode();
	if( node != null) {
	    node = node.node("session_preload");
	    node = node.node("logging");
	    try {   				
		//get all the keys for the node.
		String keys[] = node.keys();		
		//put in default logging settings if there are none.
		if(keys == null || keys.length == 0) {
		    node.putInt("promark",1);
		    node.putInt("japi",1);
		    node.putInt("priceFeed",0);
		    node.putInt("stas",1);
		}			
				
		if(node != null) {
		    MessageLogger.loadLoggers(node);        
		}
	    }catch(BackingStoreException e) {
		logger.error(e.getMessage(),e);
	    }
	}
    }

    /** Backs up prevous stas log file and returns the stream for the
     *  current one.
     */
    private OutputStream getStasLog() {
	backUpPreviousLog("comms");
	return getLog( "comms.log");
    }
	
    /** Backs up prevous price log file and returns the stream for the
     *  current one.
     */
    private OutputStream getPriceLog() {
	backUpPreviousLog("prices");
	return getLog( "prices.log");
    }
    
    /*	
     * This will backup the previous log with the specified name as 
     * [name].bak[count], 
     * where count is the number of the backup starting at 1.
     */
    private void backUpPreviousLog(String logName){
	File logDirectory = new File(LoggingUtils.getInstance().getLogDir());
	File[] files = logDirectory.listFiles();
	int bakFileCount = 1;
	//count what number of back up the new one will be
	if ( files != null && files.length > 0 ) {
	    for ( File f : files ) {
		if ( f.getName().contains(logName+".bak") ) {
		    bakFileCount ++;
		}
	    }
	}
		
	//rename previous log
	File previousLog = new File(logDirectory,logName+".log");
	File backupLog = new File(logDirectory,logName+".bak"+bakFileCount);
	previousLog.renameTo(backupLog);
    }

    /** Gets a log file.
     */
    private OutputStream getLog( String name) {
	// Remove old log files.
	LoggingUtils logUtil = LoggingUtils.getInstance();
	logUtil.removeOldLogs(5);

	// Open output stream.
	String fileName = logUtil.getLogFilePath(name);
	try{
	    return new FileOutputStream(fileName);
	} catch ( FileNotFoundException ex){
	    logger.error("Could not create log file " + fileName, ex);
	}
		
	// Could not create the output stream.
	return null;
    }
	
	
    /** Indicates that the state has changed.
     */
    public void stateChanged( SessionEvent evt) {
	int state = evt.getSessionState();
		
	//progress event.
	if( evt.getType() == 2 ) {
	    progress(evt.getMessage());
	}
		
	//warning event.
	if( evt.getType() == 3 ) {
	    loginWarning(evt.getMessage());
	}
		
	//if its a login failed event we need to tell the login that it failed now.
	if( evt.getType() == 4 ) {
	    loginFailed(evt.getMessage(),evt.getErrorCode());
	    return;
	}
		
	//only state changes are handled below.
	if( evt.getType() != 0 ) {
	    return;
	}

	// Set information status.
	if( state == 4 ) {
	    //need to tell login that it failed now.
	    loginFailed(evt.getMessage(),evt.getErrorCode());
		
	} else if( state == 6 ) {
	    //need to tell login that it failed now.
	    loginFailed(evt.getMessage(),evt.getErrorCode());
			
	} else if( state == 3 ) {
	    //display login message if there is one to display.
	    if (evt.getMessage() != null)  {
		displayLoginMessage(evt.getMessage());
	    }
	    loginSucceeded();
	}
    }
	
    public void progress(String progressMessage) {
	progressLabel.setText( progressMessage);
    }

    public void progressReadingPrefs() {
	String readingPrefsMsg = apiBundle.getString("ProgressReadingPrefs");
	progress(readingPrefsMsg);
    }
        
    public void progressOpeningApp() {
	String openingAppMsg = apiBundle.getString("ProgressOpeningApp");
	progress(openingAppMsg);
    }
	
    protected void displayLoginMessage( String loginMessage) {
	DialogPane.showMessageDialog( dialogPane, loginMessage);
    }

    protected void passwordChangeFailed(final String message) {
	//lets do all of this on the awt thread now.
	EventQueue.invokeLater(new Runnable(){
		public void run() {
		    String messages[] = new String[2];
		    messages[0] = bundle.getString("PasswordChangeFailed");
		    messages[1] = message == null ? bundle.getString( "PasswordChangeNoMessage"):
			message;
		    DialogPane.showMessageDialog( dialogPane, messages,bundle.getString( "PasswordChangeTitle"), JOptionPane.ERROR_MESSAGE);
		    }});		
    }
	
    protected void passwordChanged() {
	//lets do all of this on the awt thread now.
	EventQueue.invokeLater(new Runnable(){
		public void run() {
		    String messages[] = new String[2];
		    messages[0] = bundle.getString("PasswordChange");
		    DialogPane.showMessageDialog( dialogPane, messages, bundle.getString( "PasswordChangeTitle"), JOptionPane.ERROR_MESSAGE);
		}});

    }
	
    protected void loginWarning( final String message) {
	//lets do all of this on the awt thread.
	EventQueue.invokeLater(new Runnable(){
		public void run() {
		    //if the window was closed return.
		    if(windowClosed) {
			return;
		    }

    		    String messages[] = new String[1];
    		    messages[0] = message == null ? bundle.getString( "LoginNoMessage") : message;
    		    DialogPane.showMessageDialog( dialogPane, messages, "", JOptionPane.INFORMATION_MESSAGE);		    
		}});
    }
	
    protected void loginFailed( final String message, final int errorCode) {
	// Remove listener.
	Session session = SessionContext.getSessionContext().getSession();
	session.removeSessionListener( this);
		
	//lets do all of this on the awt thread.
	 EventQueue.invokeLater(new Runnable(){
	    public void run() {
		//if the window was closed return.
		if(windowClosed) {
		    return;
		}
					
		String messages[] = new String[2];
		messages[0] = bundle.getString("LoginFailed");	
		messages[1] = message == null ? bundle.getString( "LoginNoMessage") : message;
		//pop up the error dialog here.
		DialogPane.showMessageDialog( dialogPane, messages, bundle.getString( "LoginFailedTitle"), JOptionPane.ERROR_MESSAGE);
						
		// Reset flag.
		loginInProgress = false;
		setInfoMessage( message != null ? message : "");
						
		// Enable components.
		enableComponents( true);
		progressLabel.setText(""); 
	    }});
		
	// Start connection checking threads again.
	startConnectionCheckingThread();
    }
		
    protected void loginSucceeded() {
	// Prevent being called more than once.
	if( succeeded) {
	    return;
	}
	succeeded = true;
	windowClosed = true;
	synchronized(LoginHandler.this) {
	    LoginHandler.this.notify();
	}
    }
	
    public void dispose() {
	//remove own listener here.
	Session session = SessionContext.getSessionContext().getSession();	    
	session.removeSessionListener(this);
    }

    /** Reloads the login details preferences.
     */
    void reloadPreferences() {
	loginDetailsPanel.loadPreferences();
    }

    /** loads the old style preferences file 
     */
    public void loadOldStylePreferences(String fileName) throws IOException {
	FileInputStream is = new FileInputStream(fileName);
	ResourceBundle preferenceFile = new PropertyResourceBundle(is);
	Enumeration keys = preferenceFile.getKeys();
	while (keys.hasMoreElements()) {
	    String key = (String) keys.nextElement();
	    String value = preferenceFile.getString(key);
	    //turn the dotted key into a node path
	    key = key.replaceAll("\\.","/");
	    int lastSlash = key.lastIndexOf('/');
	    if (lastSlash != -1){
		String nodeName = key.substring(0,lastSlash);
		String keyName = key.substring(lastSlash+1,key.length());
				
		try {
		    Config.setUserName(getLoginName());
		} catch (BackingStoreException e) {
		    logger.error("Cannot load preferences",e);
		}
		Config.getUserNode().node(nodeName).put(keyName,value);
	    }
			
	}
    }
	
	
	
    /** Login action.
     */
    protected class LoginAction extends BasicAction {
	// Constructor.
	protected LoginAction() {
	    super( bundle.getString("Login"), null);
	    putValue( Action.SHORT_DESCRIPTION, bundle.getString("LoginButtonTip"));
	}

	public void actionPerformed( ActionEvent evt ){
	    performLogin();
	}
    }
	
    /** Stop action.
     */
    protected class StopAction extends BasicAction {
	// Constructor.
	protected StopAction() {
	    super( bundle.getString("Stop"), null);
	    putValue( Action.SHORT_DESCRIPTION, bundle.getString("StopButtonTip"));
	}
		
	public void actionPerformed( ActionEvent evt) {
	    // Disable.
	    setEnabled( false);
			
	    // Kill count down.
	    if( loginDelayTimer != null){
		loginDelayTimer.stop();
		loginDelayTimer = null;
		autoLogin = false;
		autoLoginDelay = 0;
				
		// Enable components.
		enableComponents( true);
	    }
			
	    // Set message.
	    setInfoMessage();
	}
    }
	
    /** Cancel action, to be used when trying to cancel an auto login.
     */
    protected class CancelAction extends BasicAction {
	// Constructor.
	public CancelAction() {
	    super( bundle.getString("LoginCancel"), null);
	}
		
	// Cancel the dialog by just closing the window.
	public void actionPerformed( ActionEvent e) {
	    // Set flags.
	    succeeded = false;
	    windowClosed = true;
	    //close encrypted ouput stream- if needed
	    AuditWriter.closeEncryptOutputStream();
	    // Close.
	    if ( loginWindow != null ) {			
		loginWindow.dispose();
		loginWindow = null;
	    }
			
	    // Continue.
	    synchronized( LoginHandler.this){
		LoginHandler.this.notify();
	    }
	}
    }
}
