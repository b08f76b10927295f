/*
 * Boots the trading client. startUp copies launch settings into system properties, loads resource
 * strings and preferences, sets locale, branding and translations, creates the session and price
 * feed factories, then runs the login; if the login fails it exits, otherwise it queues the main
 * frame on the event thread. The static fields are shared state filled in a fixed order:
 * readArguments sets isStandalone, initialize fills the version and build strings, and the logger
 * is assigned in startUp. setLocale, logTheSystem, auditTheSystem and LoginHandler read these
 * later, so that order must be kept.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.ui.context.OrderExportContext;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.UserContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.MarketStatusAlarm;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.login.JTraderProfileMigration;
import com.peltalor.login.LoginHandler;
import com.peltalor.util.PeltalorApplicationID;
import com.peltalor.util.ResourceBundleUtil;
import com.peltalor.util.SystemPropertyReader;
import com.peltalor.util.TimeZoneConverter;
import com.peltalor.util.Utils;
import com.peltalor.util.audit.AuditWriter;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.font.ScreenAdapter;
import com.peltalor.util.logging.LoggingUtils;
import com.peltalor.util.resourcebundle.TranslationsBundle;

import java.awt.EventQueue;
import java.security.Security;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class Main {
	public static final String INITIALIZATION_DONE = "INITIALIZATION_DONE";
	public static final String LANGUAGE_PREFERENCE = "LANGUAGE_PREFERENCE";

	/**
	 * Null until initialize runs, so every lookup in startUp that goes through it must come after
	 * that call.
	 */
	private static ResourceBundle systemResources;
	private static String COPYRIGHT_STRING;
	private static String VERSION_STRING;
	private static String BUILD_STRING;
	private static String BUILD_JVM_STRING;
	/**
	 * Read once when the class loads and printed by logTheSystem next to the build JVM string.
	 */
	private static String RUNTIME_JVM_STRING = System.getProperty("java.version");
	private static final String SSL_TRUST_STORE_TYPE = "javax.net.ssl.trustStoreType";
	
	private static Logger logger;
	/**
	 * packing is four of these, so 80 dashes. Both are used only as separator lines in
	 * logTheSystem.
	 */
	private static final String halfPack = "--------------------";
	private static final String packing = halfPack + halfPack + halfPack + halfPack;
	private static final String ls = System.getProperty("line.separator");
	/**
	 * Filled by initialize and used only as the working directory line of the startup log.
	 */
	private static String PROMARK_DIRECTORY;
	private static final String LAUNCH_CONFIGURATIONS_FILENAME = "launchConfigurations"; 
	/**
	 * Set only by readArguments, when no arguments are given. It decides whether the stored
	 * language preference is used and is passed to LoginHandler.
	 */
	private static boolean isStandalone = false;
	
	/**
	 * Filled by the loop in startUp with one instance per configured class name, then handed to
	 * LoginHandler.
	 */
	private static List priceFeedFactories = new LinkedList();

	static {
		// This block runs once when the class is loaded, so both properties are in place before
		// main starts any AWT or network code.
		java.lang.System.setProperty("sun.awt.nopixfmt", "true");
		
		// Disable certificate revocation checking through OCSP (Online Certificate Status Protocol).
		Security.setProperty("deployment.security.validation.ocsp", "false");
    }
	
	public static void main(String[] args) throws Exception {
		
		// startUp returns once the frame is queued, so the handler below covers only later
		// failures; an exception thrown during startUp still propagates out of main.
		startUp(args);
	    
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				// If logging itself throws, the stack trace is printed instead, so the handler
				// never throws.
				try {
					logger.error("Uncaught exception", e);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Copies the trust store type from the JNLP property only when it is non-blank; otherwise any
	 * existing system property is left as it is.
	 */
	public static void setTrustStoreType() {
		String value = SystemPropertyReader.getJNLPProperty(SSL_TRUST_STORE_TYPE);
		if (value != null && value.trim().length() > 0)
			System.setProperty(SSL_TRUST_STORE_TYPE, value);
	}
	
	/**
	 * The stored language is applied only in standalone mode and only when it is non-empty. For
	 * example, standalone with a stored "de" calls Utils.setLocale("de"); a launch with arguments
	 * ignores the stored value and uses the default Utils.setLocale().
	 */
	public static void setLocale() {
		String langPref = Config.getLoginNode().get(LANGUAGE_PREFERENCE, null);
		
		if (isStandalone) {
			if (langPref != null && langPref.length() > 0) {
				Utils.setLocale(langPref);
				return;
			}
		}
		Utils.setLocale();
	}
	
	public static void startUp(String[] args) throws Exception {

		// Must come first: it fills the system properties and isStandalone, which the later steps
		// read.
		readArguments(args);

		ScreenAdapter.adaptOnResulution();
		
		// The logger is assigned only here, which is why readArguments fetches its own logger.
		logger = Logger.getLogger(Main.class);


		// Loads VERSION_STRING, which Config.init below needs.
		initialize();
		
		if ( Config.isDemo() ) { 
		    DemoContext.INSTANCE.isDemo();
		}
		
		PeltalorApplicationID product = Config.getProduct();
		Config.init(product, VERSION_STRING, Config.getEnvironmentNode());

		Config.getApplicationDirectory();
		
		// Set Locale after reading config parameters
		setLocale();		
		// Load branding
		Branding.load();
		
		// Login settings are migrated here, before the login. Desktop settings can only be
		// migrated after the login, once the login name is known.
		JTraderProfileMigration profileMigrator = JTraderProfileMigration.getInstance();
		profileMigrator.migrateSystemLoginSettings(product);
		if (Config.isDemo()) {
			DemoContext.INSTANCE.initialise();
		}
		// load the translations
		loadTranslationsBundle();
		
		// Log the build information in the log.
		logTheSystem();
		auditTheSystem();

		//Create the global hotkey manager
		GlobalHotkeyManager.getInstance();
		
		// force a sync to ensure we have the latest prefs.
		Preferences systemRoot = Config.getSystemNode();
		// Syncs before the reads below, so that the session factory and download flags come from
		// the current preference store.
		try {
			systemRoot.sync();
		} catch (BackingStoreException e) {
			logger.error("Unable to access the preferences via the java prefs", e);
		}

		//load up the SessionFactory
		Preferences systemPrefs = Config.getSystemNode();
		// Precedence is a system property (from an argument or the launch file), then the stored
		// preference, then the resource key chosen by demo mode. getString throws if that key is
		// missing, and this aborts startUp.
		if (System.getProperty("com.peltalor.api.SessionFactory") == null) {
			String sessionFacoryString = systemPrefs.get("sessionFactory", null);
			if (sessionFacoryString == null) {
				sessionFacoryString = systemResources
						.getString(Config.isDemo()?"com.peltalor.generalgui.system.demo.sessionFactory"
								:"com.peltalor.generalgui.system.sessionFactory");
			}
			System.setProperty("com.peltalor.api.SessionFactory", sessionFacoryString);
		}

		//load up the allow full download property
		boolean allowsFullDownload = systemPrefs.getBoolean(
				"allowFullDownload", false);
		Utils.setAllowsFullDownload(allowsFullDownload);

		boolean fullDownload = systemPrefs.getBoolean("fullDownload", false);
		Utils.setFullDownload(fullDownload);

		//get and create a session
		SessionFactory factory = SessionFactory.getSessionFactory();
		Session session = factory.getSession();
		SessionContext.setSession(session);

		//load up the price feed factories
		String name = "";
		int i = 0;
		// Probes indices 0, 1, 2 and so on, first as a system property and then as a bundle key.
		// The loop ends at the first index found in neither place, because getString throws
		// MissingResourceException. Example: with keys 0 and 1 defined, index 2 throws, the loop
		// breaks, and two factories are kept. An unknown class is logged and the loop moves on;
		// instantiation or access errors skip that index.
		while (true) {
			try {
				name = System
						.getProperty("com.peltalor.generalgui.system.priceFeedFactory."
								+ i);
				if (name == null)
					name = systemResources
							.getString("com.peltalor.generalgui.system.priceFeedFactory."
									+ i);
				if (name == null)
					break;
				Class clazz = Class.forName(name);
				priceFeedFactories.add(clazz.newInstance());
			} catch (IllegalAccessException ex1) {
			} catch (InstantiationException ex1) {
			} catch (ClassNotFoundException ex2) {
				String err = "Main: Price Feed Factory class not found (" + name
						+ ")";
				logger.error(err, ex2);
			} catch (MissingResourceException ex3) {
				break;
			}

			i++;
		}

		//preload time zones and configured classes in the background
		Thread loadThread = new Thread(new Runnable() {
			public void run() {
				TimeZoneConverter.getTimeZoneConverter();
				TimeZoneConverter.loadTimeZones();
				for (int i = 0;; i++) {
					String name = Config.getSystemNode().get("preloads." + i,
							null);
					if (name == null)
						break;
					try {
						Class.forName(name);
					} catch (Throwable ignored) {
					}
				}
			}
		}, "load thread");
		loadThread.setPriority(Thread.MIN_PRIORITY);
		loadThread.start();

		// Stays true if the key is missing. Any value other than "true", ignoring case, turns bold
		// fonts off.
		boolean allowsBoldFonts = true;

		try {
			allowsBoldFonts = systemResources.getString(
					"com.peltalor.generalgui.system.allowBoldFonts")
					.toLowerCase().equals("true");
		} catch (MissingResourceException mre) {
			logger.error("Unable to access the bold fonts yes/no", mre);

		}
		Utils.setAllowsBoldFonts(allowsBoldFonts);
				
		MessagePoster.initialize();
		
		final LoginHandler loginHandler = new LoginHandler(priceFeedFactories, isStandalone);
				
		// The product node is flushed before the result is checked, so preferences written during
		// the login are kept even when the program exits.
		boolean result = loginHandler.doLogin();
		
		try {
			Config.getProductNode().flush();
		} catch (BackingStoreException ex) {
			logger.warn("Failed to flush preference", ex);
		}
		
		// A failed login releases the log lock file before exiting with status 1.
		if (result == false) {
			LoggingUtils.getInstance().releaseLockFile();
			System.exit(1);
		}
		
		// the user's desktops of the install whose settings were imported
		profileMigrator.migrateDesktopSettings(loginHandler.getLoginName());
		// Runs only after a successful login, since the migration uses the user's login name.
		Config.performProfileMigration();
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				loginHandler.progressReadingPrefs();
			}
		});

		// GUISettings gets its user and system nodes before it is sealed, and the alarm settings
		// are loaded after that.
		GUISettings.setNode(Config.getUserNode(), Config.getSystemNode());
		GUISettings.seal();
		PriceAlarm.loadPriceAlarmSettings();
		MarketStatusAlarm.loadMarketStatusAlarmSetting();

		// The user context holds the login name and the logout order action chosen in the login
		// dialog.
		SessionContext.getSessionContext().setUserContext(
				new UserContext(loginHandler.getLoginName(), loginHandler
						.getLogoutOrderAction()));

		if (DemoContext.INSTANCE.isDemo()) {
			DemoContext.INSTANCE.setUserName(loginHandler.getLoginName());
		}

		SessionContext.getSessionContext().setOrderExportContext(
				new OrderExportContext());

		// open the main application frame
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				loginHandler.progressOpeningApp();
				new AppFrame(loginHandler);
			}

		});
	}
	
	/**
	 * Each argument is split at the first '=' only, so "a=b=c" sets property a to "b=c". Arguments
	 * such as "flag" or "key=", with no value, are ignored.
	 */
	private static void readArguments (String[] args) {
		for (String argument: args) {
			String[] arrArgument = argument.split("=", 2);
			if (arrArgument.length > 1 && arrArgument[1].length() > 0) {
				System.setProperty(arrArgument[0], arrArgument[1]);
			}
		}
		
		// Only when there are no arguments at all are the launchConfigurations bundle entries
		// copied into system properties, skipping empty values. A missing bundle is logged and
		// startup goes on.
		if (args.length == 0) {
			isStandalone = true;
			
			try {
				ResourceBundle launchBundle = ResourceBundle.getBundle(LAUNCH_CONFIGURATIONS_FILENAME);
				Enumeration e =launchBundle.getKeys();
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					String value = launchBundle.getString(key);
					if (!value.isEmpty()) {
						System.setProperty(key, value); 
					}
				}
			} catch (MissingResourceException me) {
				// the static logger is not yet assigned at this point
				Logger.getLogger(Main.class).error("Error when reading launchConfigurations:", me);
			}
		} 
		
		// Runs in both launch modes, after any trust store type argument has been copied in.
		setTrustStoreType();
	}
	
	/**
	 * Each getString throws MissingResourceException if its key is missing. That exception is not
	 * caught here, so it ends startUp.
	 */
	private static void initialize() {
		systemResources = ResourceBundle
				.getBundle("com.peltalor.generalgui.system");
		PROMARK_DIRECTORY = systemResources
				.getString("com.peltalor.generalgui.system.settings.homeDirectory");
		COPYRIGHT_STRING = systemResources
				.getString("com.peltalor.generalgui.system.copyright");
		VERSION_STRING = systemResources
				.getString("com.peltalor.generalgui.system.version");
		BUILD_STRING = systemResources
				.getString("com.peltalor.generalgui.system.buildnumber");
		BUILD_JVM_STRING = systemResources
				.getString("com.peltalor.generalgui.system.buildJVM");
	}
	
	/**
	 * A missing translations bundle is only logged and startup goes on.
	 */
	private static void loadTranslationsBundle() {
		try {
			TranslationsBundle.setTranslations(ResourceBundleUtil.getBundle("languages.translations"));
		} catch (MissingResourceException mre) {
			logger.error("Unable to load translations ", mre);
    	}
	}

	/**
	 * Writes the same version and build strings that logTheSystem prints to the audit trail.
	 */
	private static void auditTheSystem() {
		AuditWriter.push("[Version] " + VERSION_STRING);
		AuditWriter.push("[Build] " + BUILD_STRING);
	}
	
	/**
	 * Builds one multi-line block of build, settings, system and runtime details and writes it as
	 * a single log entry. The memory figures are the byte counts returned by Runtime.
	 */
	private static void logTheSystem() {
		StringBuffer temp = new StringBuffer(ls);
		temp.append(packing);
		temp.append(ls);
		temp.append("PATSystem Pro-Mark logging information");
		temp.append(ls);
		temp.append(halfPack);
		temp.append(ls);
		temp.append("General information:");
		temp.append(ls);
		temp.append(halfPack);
		temp.append(ls);
		temp.append("File created on       ");
		temp.append(new java.util.Date(System.currentTimeMillis()).toString());
		temp.append(ls);
		temp.append("Copyright string      ");
		temp.append(COPYRIGHT_STRING);
		temp.append(ls);
		temp.append("Version String        ");
		temp.append(VERSION_STRING);
		temp.append(ls);
		temp.append("Build String          ");
		temp.append(BUILD_STRING);
		temp.append(ls);
		temp.append("Build JVM String      ");
		temp.append(BUILD_JVM_STRING);
		temp.append(ls);
		temp.append("Runtime JVM String    ");
		temp.append(RUNTIME_JVM_STRING);
		temp.append(ls);
		temp.append(halfPack);
		temp.append(ls);
		temp.append("User's Setting Info:");
		temp.append(ls);
		temp.append(halfPack);
		temp.append(ls);
		temp.append("User settings store   ");
		temp.append(Config.getUserNode());
		temp.append(ls);
		temp.append("Working directory     ");
		temp.append(PROMARK_DIRECTORY);
		temp.append(ls);
		temp.append(halfPack);
		temp.append(ls);
		temp.append("System's information:");
		temp.append(ls);
		temp.append(halfPack);
		temp.append(ls);
		temp.append("os.name                ");
		temp.append(java.lang.System.getProperty("os.name"));
		temp.append(ls);
		temp.append("os.arch                ");
		temp.append(java.lang.System.getProperty("os.arch"));
		temp.append(ls);
		temp.append("os.version             ");
		temp.append(java.lang.System.getProperty("os.version"));
		temp.append(ls);
		temp.append("user.name              ");
		temp.append(java.lang.System.getProperty("user.name"));
		temp.append(ls);
		temp.append("user.dir               ");
		temp.append(java.lang.System.getProperty("user.dir"));
		temp.append(ls);
		temp.append("java.version           ");
		temp.append(java.lang.System.getProperty("java.version"));
		temp.append(ls);
		temp.append("java.vendor            ");
		temp.append(java.lang.System.getProperty("java.vendor"));
		temp.append(ls);
		temp.append("java.home              ");
		temp.append(java.lang.System.getProperty("java.home"));
		temp.append(ls);
		temp.append("vm version             ");
		temp.append(java.lang.System
				.getProperty("java.vm.specification.version"));
		temp.append(ls);
		temp.append("java.vm.version        ");
		temp.append(java.lang.System.getProperty("java.vm.version"));
		temp.append(ls);
		temp.append("java.vm.name           ");
		temp.append(java.lang.System.getProperty("java.vm.name"));
		temp.append(ls);
		temp.append("version (JRE)          ");
		temp.append(java.lang.System
				.getProperty("java.specification.version"));
		temp.append(ls);
		temp.append("java.io.tmpdir         ");
		temp.append(java.lang.System.getProperty("java.io.tmpdir"));
		temp.append(ls);
		temp.append("java.class.path        ");
		temp.append(java.lang.System.getProperty("java.class.path"));
		temp.append(ls);
		temp.append("java.library.path      ");
		temp.append(java.lang.System.getProperty("java.library.path"));
		temp.append(ls);
		temp.append(halfPack);
		temp.append(ls);
		temp.append("Runtime information:");
		temp.append(ls);
		temp.append(halfPack);
		temp.append(ls);
		temp.append("No of processors     ");
		temp.append(java.lang.Runtime.getRuntime().availableProcessors());
		temp.append(ls);
		temp.append("Free Memory of JVM    ");
		temp.append(java.lang.Runtime.getRuntime().freeMemory());
		temp.append(ls);
		temp.append("Total Memory for JVM   ");
		temp.append(java.lang.Runtime.getRuntime().totalMemory());
		temp.append(ls);
		temp.append("Heapsize for JVM       ");
		temp.append(java.lang.Runtime.getRuntime().totalMemory());
		temp.append(ls);
		temp.append("Max Memory of system  ");
		temp.append(java.lang.Runtime.getRuntime().maxMemory());
		temp.append(ls);
		temp.append(packing);
		temp.append(ls);
		logger.error(temp.toString());
	}

}
