/* Stand-in for the maker's com.peltalor.util library (absent from this source): the application's configuration on java.util.prefs (product, environment, system, login and user nodes) and its directories. */
package com.peltalor.util.config;

import com.peltalor.util.PeltalorApplicationID;
import com.peltalor.util.SystemPropertyReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Preferences layout, under the root node (Preferences.userRoot(), or the node the
 * {@value #PREFS_ROOT_PROPERTY} system property names under it):
 * <pre>
 *   &lt;product&gt;/&lt;environment&gt;            product node
 *   &lt;product&gt;/&lt;environment&gt;/system     system settings (defaults of the user settings)
 *   &lt;product&gt;/&lt;environment&gt;/login      login settings
 *   &lt;product&gt;/&lt;environment&gt;/users/&lt;user&gt;  settings of one user
 * </pre>
 * Directories: the application directory is ~/&lt;settings.homeDirectory of the system bundle&gt;
 * (".eetrader" without the bundle) unless the {@value #APP_DIR_PROPERTY} system property names
 * another; the configuration directory is its "config" folder.
 */
public final class Config {

    private static final Logger logger = Logger.getLogger(Config.class);

    /** System property: the application directory (absolute, or relative to the working directory). */
    public static final String APP_DIR_PROPERTY = "com.peltalor.util.config.appDir";

    /** System property: path of the preferences root node under Preferences.userRoot(). */
    public static final String PREFS_ROOT_PROPERTY = "com.peltalor.util.config.prefsRoot";

    /** Launch property naming the product (PTA, JTrader, ProMark, Dingo); PTA when unset. */
    public static final String PRODUCT_PROPERTY = "product";

    /** Launch property: "true" starts the client in demo mode. */
    public static final String DEMO_PROPERTY = "demo";

    /** Launch property naming the environment node; without it "live" or "test" after the "live" property. */
    public static final String ENVIRONMENT_PROPERTY = "environment";

    /** Launch property: "true" for a live environment. */
    public static final String LIVE_PROPERTY = "live";

    private static final String SYSTEM_BUNDLE = "com.peltalor.generalgui.system";
    private static final String HOME_DIRECTORY_KEY = "com.peltalor.generalgui.system.settings.homeDirectory";
    private static final String DEFAULT_HOME_DIRECTORY = ".eetrader";

    private static final String CONFIG_FOLDER = "config";
    private static final String LOGIN_SETTINGS_FILE = "login.xml";
    private static final String SYSTEM_SETTINGS_FILE = "system.xml";
    private static final String SYSTEM_NODE = "system";
    private static final String LOGIN_NODE = "login";
    private static final String USERS_NODE = "users";
    private static final String DEFAULT_USER = "default";

    /** The logged-in user; "default" until setUserName is called. */
    public static String userName = DEFAULT_USER;

    /** A J-Trader profile (user xml file) to import into the user node by performProfileMigration. */
    public static File jtraderUserProfile;

    /** A Pro-Mark profile (user xml file) to import into the user node by performProfileMigration. */
    public static File promarkUserProfile;

    private static PeltalorApplicationID product;
    private static String version;
    private static String environment;
    private static boolean initialised;

    private Config() {
    }

    /** Sets the product, its version and the environment whose nodes are used from now on. */
    public static synchronized void init(PeltalorApplicationID productId, String versionString, String environmentName) {
        product = productId;
        version = versionString;
        environment = toNodeName(environmentName);
        initialised = true;
        getConfigDirectory();
        // the log directory and log4j's file log need the application directory
        com.peltalor.util.logging.LoggingUtils.getInstance();
        logger.info("Configuration: product " + getApplication() + " " + version + ", environment "
                + environment + ", preferences " + getProductNode() + ", directory " + getApplicationDirectory());
    }

    public static synchronized boolean isInitialised() {
        return initialised;
    }

    /** The product set by init, or else the one the "product" launch property names (PTA by default). */
    public static synchronized PeltalorApplicationID getProduct() {
        if (product != null) {
            return product;
        }
        PeltalorApplicationID id = PeltalorApplicationID.fromString(SystemPropertyReader.getJNLPProperty(PRODUCT_PROPERTY));
        return id != null ? id : PeltalorApplicationID.PTA;
    }

    /** The application name sent to the host at login ("PTA", "JTrader", ...). */
    public static String getApplication() {
        return getProduct().getDisplayName();
    }

    public static synchronized String getVersion() {
        return version;
    }

    public static boolean isPTA() {
        return getProduct() == PeltalorApplicationID.PTA;
    }

    public static boolean isJTrader() {
        return getProduct() == PeltalorApplicationID.JTRADER;
    }

    /** Demo mode: the "demo" launch property is "true". */
    public static boolean isDemo() {
        return "true".equalsIgnoreCase(SystemPropertyReader.getJNLPProperty(DEMO_PROPERTY));
    }

    /** The environment node name set by init, or else the one the launch properties give. */
    public static synchronized String getEnvironmentNode() {
        if (environment != null) {
            return environment;
        }
        String env = SystemPropertyReader.getJNLPProperty(ENVIRONMENT_PROPERTY);
        if (env == null || env.trim().length() == 0) {
            env = "true".equalsIgnoreCase(SystemPropertyReader.getJNLPProperty(LIVE_PROPERTY)) ? "live" : "test";
        }
        return toNodeName(env);
    }

    /** Sets the user whose node getUserNode returns, and reads that node from the store. */
    public static void setUserName(String name) throws BackingStoreException {
        synchronized (Config.class) {
            userName = (name == null || name.trim().length() == 0) ? DEFAULT_USER : toNodeName(name.trim());
        }
        getUserNode().sync();
    }

    public static synchronized String getUserName() {
        return userName;
    }

    /** The root of this application's preferences. */
    public static Preferences getRootNode() {
        String root = System.getProperty(PREFS_ROOT_PROPERTY);
        Preferences userRoot = Preferences.userRoot();
        if (root == null || root.trim().length() == 0) {
            return userRoot;
        }
        root = root.trim();
        while (root.startsWith("/")) {
            root = root.substring(1);
        }
        return root.length() == 0 ? userRoot : userRoot.node(root);
    }

    public static Preferences getProductNode() {
        return getRootNode().node(getProduct().getNodeName()).node(getEnvironmentNode());
    }

    public static Preferences getSystemNode() {
        return getProductNode().node(SYSTEM_NODE);
    }

    public static Preferences getLoginNode() {
        return getProductNode().node(LOGIN_NODE);
    }

    public static Preferences getUserNode() {
        return getProductNode().node(USERS_NODE).node(getUserName());
    }

    /** The application directory (created if missing). */
    public static File getApplicationDirectory() {
        File dir;
        String property = System.getProperty(APP_DIR_PROPERTY);
        if (property != null && property.trim().length() > 0) {
            dir = new File(property.trim());
        } else {
            String home = getHomeDirectorySetting();
            File f = new File(home);
            dir = f.isAbsolute() ? f : new File(System.getProperty("user.home"), home);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            logger.warn("Cannot create application directory " + dir);
        }
        return dir;
    }

    /** The directory of the settings files and profile files (created if missing). */
    public static File getConfigDirectory() {
        File dir = new File(getApplicationDirectory(), CONFIG_FOLDER);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            logger.warn("Cannot create configuration directory " + dir);
        }
        return dir;
    }

    /** The directory of login.xml and system.xml: the configuration directory. */
    public static File getLoginSettingsDir() {
        return getConfigDirectory();
    }

    public static File getLoginSettingsFile() {
        return new File(getLoginSettingsDir(), LOGIN_SETTINGS_FILE);
    }

    public static File getSystemSettingsFile() {
        return new File(getLoginSettingsDir(), SYSTEM_SETTINGS_FILE);
    }

    /**
     * Imports the J-Trader and Pro-Mark profiles named by jtraderUserProfile and
     * promarkUserProfile (exported preference files) into the current user's node, then clears
     * them. The settings of the node named after the user (or else of the deepest exported node)
     * are copied.
     */
    public static void performProfileMigration() {
        File[] profiles = new File[] { jtraderUserProfile, promarkUserProfile };
        for (int i = 0; i < profiles.length; i++) {
            File profile = profiles[i];
            if (profile == null || !profile.isFile()) {
                continue;
            }
            try {
                InputStream in = new FileInputStream(profile);
                try {
                    XMLPreferences tree = XMLPreferences.read(in);
                    XMLPreferences source = tree.findExportedNode(getUserName());
                    XMLPreferences.copy(source, getUserNode());
                    getUserNode().flush();
                    logger.info("Imported profile " + profile + " into " + getUserNode());
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                logger.error("Cannot read profile " + profile, e);
            } catch (BackingStoreException e) {
                logger.error("Cannot import profile " + profile, e);
            }
        }
        jtraderUserProfile = null;
        promarkUserProfile = null;
    }

    private static String getHomeDirectorySetting() {
        try {
            String value = ResourceBundle.getBundle(SYSTEM_BUNDLE).getString(HOME_DIRECTORY_KEY);
            if (value != null && value.trim().length() > 0) {
                return value.trim();
            }
        } catch (MissingResourceException e) {
            logger.debug("No " + HOME_DIRECTORY_KEY + " in " + SYSTEM_BUNDLE + ", using " + DEFAULT_HOME_DIRECTORY);
        }
        return DEFAULT_HOME_DIRECTORY;
    }

    /** Node names may not hold '/' and are limited in length. */
    private static String toNodeName(String name) {
        if (name == null || name.length() == 0) {
            return DEFAULT_USER;
        }
        String n = name.replace('/', '_');
        if (n.length() > Preferences.MAX_NAME_LENGTH) {
            n = n.substring(0, Preferences.MAX_NAME_LENGTH);
        }
        return n;
    }
}
