/*
 * Migrates settings saved by older client installations into the current preference tree and
 * writes them as XML files in the login settings folder. One instance is created at the end of the
 * static block, and its constructor finds the candidate source folders once.
 * migrateSystemLoginSettings picks a login/system source and writes system.xml and login.xml. That
 * source is either exported XML under a jtrader or promark product node, or
 * JTraderGlobal.properties with JTrader.properties; the user is asked for a folder when none was
 * found. migrateDesktopSettings later reads a user's <user>.properties and numbered
 * <user>_N.properties files into instance maps, rebuilds user, desktop and window nodes from them,
 * and exports the user preference root to <user>.xml. Keys looked up during desktop migration are
 * recorded in a static map and logged as migrated or not at the end of each desktop run.
 */
package com.peltalor.login;

import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.util.PeltalorApplicationID;
import com.peltalor.util.SystemPropertyReader;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;
import com.peltalor.util.config.XMLPreferences;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/*
 * This utility class is responsible for migrating J-Trader specific profile if required
 */

public class JTraderProfileMigration {

    /**
     * Exact text searched for in a login.xml read as a string to tell which product exported it;
     * different spacing or quoting inside the tag will not match.
     */
    private static final String PROMARK_NODE = "<node name=\"promark\">";
    private static final String JTRADER_NODE = "<node name=\"jtrader\">";
    private static final String JTLOCATION = "JTLocation";
    /**
     * Absolute path of Config.getLoginSettingsDir, taken once in the constructor; every file this
     * class writes (system.xml, login.xml, <user>.xml) goes here, and the "is conversion required"
     * checks look here too.
     */
    private final String currentAppSettingDir;
    /**
     * Each user name is appended here after that user's profile has been exported by
     * migrateDesktopProperties.
     */
    private final ArrayList<String> promarkUsers = new ArrayList<String>();
    /**
     * User name to a list with one map per desktop file, in file order _0, _1, and so on; each
     * desktop map goes from a windowN key to that window's property map.
     */
    private final Map<String, List> desktops = new HashMap<String, List>();
    /**
     * User name to the key/value pairs of that user's main .properties file;
     * migrateDesktopProperties walks every entry held here, not only the user being migrated.
     */
    private final Map<String, Map> userProperties = new HashMap<String, Map>();
    /**
     * Login values gathered from JTrader.properties and the trading settings, then copied key by
     * key into the login node by readLoginProperties; nothing in this class clears it.
     */
    private final Map<String, String> loginValuesMap = new HashMap<String, String>();
    /**
     * Desktop names in the order their name lines are read; cleared at the start of each
     * readDesktopProperties call. writePromarkPrefs takes entry i for desktop i, and the active
     * desktop index picks from it, so it must hold one name per desktop file in file order.
     */
    private final List<String> desktopNameList = new ArrayList<String>();
    /**
     * One list of window titles per desktop file read, appended on each readDesktopProperties
     * call.
     */
    private final List<ArrayList> desktopAllWindowsNameList = new ArrayList<ArrayList>();
    /**
     * Folder names under the user home: upper-cased in a live environment, suffixed with Test
     * otherwise (".JTRADER" versus ".jtraderTest").
     */
    private static final String PRODUCT_JTRADER = ".jtrader";
    private static final String PRODUCT_PROMARK = ".promark";
    private static final String TEST = "Test";

    private static final String CONFIG_FOLDER = "config";
    private static final String USER_HOME = "user.home";
    private static final String WINDOW_COUNT = "windows.count";
    private static final String WINDOW = "window";
    private static final String BOUNDS = "bounds";
    private static final String LOGIN_FILE = "login.xml";
    private static final String SYSTEM_FILE = "system.xml";
    private static final String SYSTEM_PROPERTY_LIVE_ENVIRONMENT = "live";

    /**
     * Source folders found by the constructor; each is null when nothing was found, and the login
     * migration may replace one with a folder chosen by the user.
     */
    private String jtraderFolder;
    private String promarkConfigFolder;
    private String ptaJTraderConfigFolder;
    /**
     * Placeholder in a configured JTLocation value that getJTProfileFolder replaces with the
     * user.home system property.
     */
    private static final String USER_HOME_STRING = "<userhome>";
    /**
     * First place getJTProfileFolder checks for JTraderGlobal.properties, before any folder under
     * the user home.
     */
    private static final String JT_DEFAULT_LOCATION = "C:\\Program Files\\PATS JTrader Client";
    /**
     * Read once when the class is initialised; it is the base of the live and test promark and
     * jtrader folder paths.
     */
    private static final String DEFAULT_LOCATION = System.getProperty("user.home");
    private static final String LOGIN_PROPERTIES_FILE = "JTraderGlobal.properties";
    private static final String JT_PROPERTIES_FILE = "JTrader.properties";
    private static final String FN_JTRADERGLOBAL = "JTraderGlobal";
    private static final String FN_JTRADER = "JTrader";
    private static final String FE_XML = ".xml";
    private static final String FE_PROPERTIES = ".properties";
    private static final String PARAM_ENABLE_REPORTS = "ENABLE_REPORTS";
    private static final String PARAM_SSL = "SSL";
    private static final String PARAM_LOCAL_CURRENCY = "LOCAL_CURRENCY";
    private static final String PARAM_HOST_HANDSHAKE_INTERVAL = "HOST_HANDSHAKE_INTERVAL";
    private static final String PARAM_HOST_HANDSHAKE_TIMEOUT = "HOST_HANDSHAKE_TIMEOUT";
    private static final String PARAM_PRICE_HANDSHAKE_INTERVAL = "PRICE_HANDSHAKE_INTERVAL";
    private static final String PARAM_PRICE_HANDSHAKE_TIMEOUT = "PRICE_HANDSHAKE_TIMEOUT";
    /**
     * Name of the launch property that names the login configuration resource bundle; the second
     * constant is passed alongside it to SystemPropertyReader.getJNLPProperty.
     */
    private static final String LOGIN_CONF_PROPERTY = "loginConfigurations";
    private static final String DEFAULT_LOGIN_CONF_PROPERTY = "loginTestConfigurations";
    private static Logger logger = Logger.getLogger(JTraderProfileMigration.class);
    /**
     * Loaded when the class is initialised, so a missing bundle makes class initialisation, and
     * with it getInstance, fail.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static ResourceBundle api_bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

    /**
     * Written as the account in the positions and status tabs when the source has no usable
     * account selected.
     */
    private static final String NULL_ACCOUNT="NULL_ACCOUNT_WHICH_HAS_NOT_BEEN_SET";
    /**
     * Starts false and is set to true only by readJTProperties when LOCAL_CURRENCY is "true";
     * nothing sets it back, so once true it stays true for every user this instance migrates.
     */
    private boolean isLocalCurrencyEnabled = false;
    public boolean isLocalCurrencyEnabled() {
        return isLocalCurrencyEnabled;
    }
    /**
     * Shared across all calls: a key maps to true once any lookup found it, and to false only
     * while it has never been found. logMissingMigrationItems reports it, in HashMap order.
     */
    private static final Map<String, Boolean> validationMap = new HashMap<String, Boolean>();
    /**
     * Shared across all users: collects the buy ticket tab order values, keyed by property name;
     * once all three keys have been seen its size stays three.
     */
    private static final Map<String, String> buyTabOrder = new HashMap<String, String>();
    /**
     * Tab titles in a fixed order filled by the static block. Index 0 is hot quotes, 1 the
     * grid/matrix, 2 status, 3 position, 5 accounts, 6 options and 7 strategies. Each title is
     * also used as a preference node name and matched against a window's saved "tab" value.
     */
    private static final LinkedList<String> tabNames = new LinkedList<String>();
    private static final String TAB_TITLE = "TabTitle";
    /**
     * Column number to model column name for the status tables; the constants below are the keys,
     * and writeSelectedColumns turns a saved column number into a name through it. A number with
     * no entry yields null.
     */
    public static Map<Integer, String> columnNames;
    /**
     * These numbers are the column numbers stored in the source filter and column settings;
     * writeFilters switches on them.
     */
    public static final int ORDER_ID = 0;
    public static final int STATUS = 1;
    public static final int CHECKED = 2;
    public static final int EXCHANGE = 3;
    public static final int COMMODITY = 4;
    public static final int DATE = 5;
    public static final int BUY_SELL = 6;
    public static final int TYPE = 7;
    public static final int LOTS = 8;
    public static final int PRICE = 9;
    public static final int PRICE2 = 10;
    public static final int FILL_WORK = 11;
    public static final int FILLED = 12;
    public static final int NUM_FILLS = 13;
    public static final int AVG_PRICE = 14;
    public static final int CANCEL = 15;
    public static final int ACCOUNT = 16;
    public static final int USER_ID = 17;
    public static final int SEQUENCE = 18;
    public static final int GTD = 19;
    public static final int REFERENCE = 20;
    public static final int REASON = 21;
    public static final int AMOUNT = 22;
    public static final int TIME_SENT = 23;
    public static final int PRIORITY = 24;
    public static final int ESA_REF = 25;
    public static final int EXECUTION_ID = 26;
    public static final int TRIGGER_TIME = 27;
    public static final int OPEN_CLOSE = 28;
    public static final int APIM_CODE = 29;
    public static final int FILLED_TIME = 30;
    public static final int ORDER_ROUTE = 31;

    /**
     * Created as the last step of the static block, so every static field declared above it,
     * including DEFAULT_LOCATION, the bundles, tabNames and columnNames, is ready when the
     * constructor runs.
     */
    private static final JTraderProfileMigration instance;
    static{
        // Titles come from the UI resource bundle, so they follow the bundle's locale;
        // writeTabbedWindows compares a window's saved tab title against these same strings.
        tabNames.add(bundle.getString("HotQuotesJTTabTitle"));
        tabNames.add(bundle.getString("GridJTTabTitle"));
        tabNames.add(bundle.getString("StatusJTTabTitle"));
        tabNames.add(bundle.getString("PositionTabTitle"));
        tabNames.add(bundle.getString("ReportsTabTitle"));
        tabNames.add(bundle.getString("AccountsTabTitle"));
        tabNames.add(bundle.getString("OptionsTabTitle"));
        tabNames.add(bundle.getString("StrategiesTabTitle"));
        columnNames = new LinkedHashMap<Integer, String>();
        columnNames.put(ORDER_ID, "ShortOrderID");
        columnNames.put(STATUS,"Status");
        columnNames.put(CHECKED,"Checked");
        columnNames.put(EXCHANGE,"Exchange");
        columnNames.put(COMMODITY,"Commodity");
        columnNames.put(DATE,"Date");
        columnNames.put(BUY_SELL,"BuySell");
        columnNames.put(TYPE,"Type");
        columnNames.put(LOTS,"Lots");
        columnNames.put(PRICE,"Price");
        columnNames.put(PRICE2,"Price2");
        columnNames.put(FILL_WORK,"WorkingLots");
        columnNames.put(FILLED,"FilledLots");
        columnNames.put(NUM_FILLS,"NumFills");
        columnNames.put(AVG_PRICE,"AvgPrice");
        columnNames.put(CANCEL,"Cancel");
        columnNames.put(ACCOUNT,"Account");
        columnNames.put(USER_ID,"UserID");
        columnNames.put(SEQUENCE,"Sequence");
        columnNames.put(GTD,"GoodTillDate");
        columnNames.put(REFERENCE,"Reference");
        columnNames.put(REASON,"Reason");
        columnNames.put(AMOUNT,"Amount");
        columnNames.put(TIME_SENT,"Time Sent");
        columnNames.put(PRIORITY,"Priority");
        columnNames.put(ESA_REF,"ESARef");
        columnNames.put(EXECUTION_ID,"ExecutionID");
        columnNames.put(TRIGGER_TIME,"TriggerTime");
        columnNames.put(OPEN_CLOSE,"OpenClose");
        columnNames.put(APIM_CODE,"APIMCode");
        columnNames.put(FILLED_TIME,"FilledTime");
        columnNames.put(ORDER_ROUTE,"OrderRoute");
        instance = new JTraderProfileMigration();
    }


    /**
     * Order matters: jtraderFolder is resolved first because the promark and pta-jtrader lookups
     * fall back to it when their own default folder has no login.xml.
     */
    private JTraderProfileMigration() {
        this.currentAppSettingDir = Config.getLoginSettingsDir().getAbsolutePath();
        jtraderFolder = getJTProfileFolder();
        promarkConfigFolder = getProMarkProfileFolder();
        ptaJTraderConfigFolder = getPtaJtraderProfileFolder();        
    }

    /**
     * Returns the one instance built in the static block; its folder fields and maps are shared by
     * every caller.
     */
    public static JTraderProfileMigration getInstance() {
        return instance;
    }

    /**
     * Asks the user only when the constructor found no folder. getLocationFromUser returns null on
     * cancel or when the chosen folder has neither login.xml nor JTraderGlobal.properties, and
     * then only an error is logged.
     */
    public void migrateJTLoginSettings() throws IOException, BackingStoreException {
        if (!isNotNull(jtraderFolder)) {
            jtraderFolder = getLocationFromUser("SelectJTDirMessage", "SelectJTDirTitle");
        }
        if (isNotNull(jtraderFolder)) {
            // The properties-based path: when the folder has no JTraderGlobal.properties,
            // readLoginProperties adds nothing and the export still writes whatever the product's
            // system and login nodes already hold.
            jtraderLoginMigration(jtraderFolder);
        } else {
            logger.log(Level.ERROR, "Skipping login.xml file as profile location can not be found.");
        }
    }

    /**
     * Chooses which exported login to bring over. With both folders found, the more recently
     * modified login.xml wins; with one found, that one is used; with neither, the user picks a
     * folder and the product is detected from its login.xml. The picked folder must contain
     * login.xml.
     */
    public void migratePTALoginSettings() throws Exception {
        if(isNotNull(ptaJTraderConfigFolder) && isNotNull(promarkConfigFolder)){//both default pta-jtrader and promark login setting exists, determine which 1 is recent
            logger.info("both default pta-jtrader and promark login setting exists, migrate the recent used one.");
            File ptaJTraderLoginFile = new File(ptaJTraderConfigFolder,LOGIN_FILE);
            File promarkLoginFile = new File(promarkConfigFolder,LOGIN_FILE);
            // File.lastModified gives 0 for a missing file, and ties go to promark. If both
            // folders fell back to the same jtrader folder without login.xml, both times are 0, so
            // the promark path runs and then takes its JTraderGlobal.properties branch.
            if(ptaJTraderLoginFile.lastModified()>promarkLoginFile.lastModified()){//migrate pta-jtrader login setting
                migratePtaJtraderLoginSetting();
            }else{//migrate promark login setting
                migratePromarkLoginSetting();
            } 
        } else if(isNotNull(ptaJTraderConfigFolder)){//ony pta-jtrader login setting exists, migrate it
            migratePtaJtraderLoginSetting();
        } else if(isNotNull(promarkConfigFolder)){//only promark login setting exists, migrate it
            migratePromarkLoginSetting();
        } else{
            // Reached only when neither default folder was found and jtraderFolder, their
            // fallback, is also empty.
            String sltConfig = getLocationFromUser("SelectPromarkOrPTAJTraderDirMessage", "SelectPromarkOrPTAJTraderDirTitle");
            // The dialog also accepts folders with only JTraderGlobal.properties, but this branch
            // requires login.xml, so nothing is migrated for such a choice here.
            if(isNotNull(sltConfig) && isValidConfigLocation(sltConfig,LOGIN_FILE)){
                File loginFile = new File(sltConfig, LOGIN_FILE);
                String loginFileContent = readFileIntoString(loginFile);
                // The promark node is checked first, so a file containing both node tags is
                // treated as promark; the chosen folder replaces the stored one before migrating
                // so the later desktop step can use it.
                if(loginFileContent.indexOf(PROMARK_NODE)!=-1){//user select a promark configuration.
                    promarkConfigFolder = sltConfig;
                    migratePromarkLoginSetting();
                } else if(loginFileContent.indexOf(JTRADER_NODE)!=-1){//user select a pta-jtrader configuration.
                    ptaJTraderConfigFolder = sltConfig;
                    migratePtaJtraderLoginSetting();
                } else{//unknown product type
                    // Propagates through migrateSystemLoginSettings to its caller.
                    throw new Exception("unkown product type in login file.");
                }
            }
        }
    }

    /**
     * Reads the whole file with every line ending turned into \r\n; the result is only searched
     * with indexOf for the product node tags.
     */
    private String readFileIntoString(File f) throws Exception{
        StringBuffer buf = new StringBuffer();
        String s = null;
        BufferedReader reader = new BufferedReader(new FileReader(f));
        while((s=reader.readLine())!=null){
            buf.append(s).append("\r\n");
        }
        reader.close();
        return buf.toString();
    }
    
    /**
     * "promark" must match the product node name at the top of the exported XML, because
     * getSpecificNode looks that node up under the config root after import.
     */
    private void migratePromarkLoginSetting() throws Exception{
        logger.info("migrate promark login setting.");
        migrateLoginSettingWithConfigFolderAndProduct(promarkConfigFolder, "promark");
    }
    
    private void migratePtaJtraderLoginSetting() throws Exception{
        logger.info("migrate pta-jtrader login setting.");
        migrateLoginSettingWithConfigFolderAndProduct(ptaJTraderConfigFolder, "jtrader");
    }
    
    /**
     * Public entry that takes a folder directly. Exported XML (login.xml) is preferred; otherwise
     * a folder with JTraderGlobal.properties goes through the properties path; with neither,
     * nothing is written. System is copied before login, and both are written out together at the
     * end.
     */
    public void migrateLoginSettingWithConfigFolderAndProduct(String configFolder, String productName) throws Exception {
        if (isValidConfigLocation(configFolder, LOGIN_FILE)) {
            //1. read the system and login preference from file.
            File systemFile = new File(configFolder, SYSTEM_FILE);
            // system.xml is not checked for separately; if only login.xml exists, opening it
            // throws FileNotFoundException, which propagates.
            Preferences systemNode = getSpecificNode(systemFile, productName, "system");
            Preferences configSysNode = Config.getSystemNode();
            // XMLPreferences.copy is given the imported environment node as source and Config's
            // system node as target, so the written file uses the current product's node layout.
            XMLPreferences.copy(systemNode, configSysNode);

            // Imported the same way as system.xml; importing again reaches the same product node,
            // now reached through Config.getRootNode by the given product name.
            File loginFile = new File(configFolder, LOGIN_FILE);
            Preferences loginNode = getSpecificNode(loginFile, productName, "login");
            Preferences configLoginNode = Config.getLoginNode();
            XMLPreferences.copy(loginNode, configLoginNode);
            // Writes the two target nodes to system.xml and login.xml in the login settings
            // folder, replacing any existing files.
            migrateLoginSettings(configSysNode, configLoginNode);  
        } else if (isValidConfigLocation(configFolder, LOGIN_PROPERTIES_FILE)) {
            jtraderLoginMigration(configFolder);
        }
    }

    /**
     * Imports the file into the Preferences store, then follows
     * root/<product>/<environment>/<nodeName>; for a promark login that is
     * root/promark/<environment name from Config>/login.
     */
    private Preferences getSpecificNode(File file,String productNodeName, String nodeName) throws IOException, InvalidPreferencesFormatException{
        // The product node must exist under Config's root after this import; the later node()
        // calls create empty nodes rather than fail when it does not.
        Preferences.importPreferences(new FileInputStream(file));
        //the imported "jtrader"/"promark" product node is renamed to "pta"
        Preferences tmpProductNode = Config.getRootNode().node(productNodeName);
        // Only XMLPreferences nodes are renamed; for other implementations the product node keeps
        // its imported name.
        if(tmpProductNode instanceof XMLPreferences)
            ((XMLPreferences)tmpProductNode).setNodeName("pta");
        Preferences environmentNode = tmpProductNode.node(Config.getEnvironmentNode());
        return environmentNode.node(nodeName);
    }
    
    /**
     * Fills the login node from JTraderGlobal.properties and JTrader.properties, marks the system
     * environment, then exports the product's system and login children; the environment mark must
     * be set before the export writes system.xml.
     */
    private void jtraderLoginMigration(String tmpConfigFolder) throws IOException, BackingStoreException{
        readLoginProperties(tmpConfigFolder);
        prepareSystemProperties();
        Preferences systemNode = Config.getProductNode().node("system");
        Preferences loginNode = Config.getProductNode().node("login");
        migrateLoginSettings(systemNode, loginNode);
    }

    /**
     * Main entry for login data: runs only when no login.xml exists in the settings folder (no
     * democomms.log in demo mode). Only JTRADER and PTA have a migration; other product IDs do
     * nothing.
     */
    public void migrateSystemLoginSettings(PeltalorApplicationID product) throws Exception {
        if (isLoginConvertionRequired()) {
            if (product == PeltalorApplicationID.JTRADER) {
                migrateJTLoginSettings();
            } else if (product == PeltalorApplicationID.PTA) {
                migratePTALoginSettings();
            }
        } else {
            logger.log(Level.ERROR, "Skipping login.xml file as it already exists.");
        }
    }

    /**
     * Blank and whitespace-only strings count as missing, so a folder configured as "  " is
     * treated like null.
     */
    private boolean isNotNull(String strToCheck) {
        return strToCheck != null && strToCheck.trim().length() > 0;
    }
    /**
     * Live: <home>/.PROMARK/config, test: <home>/.promarkTest/config. For a home of /home/u in
     * test mode the candidate is /home/u/.promarkTest/config, used only if it holds login.xml;
     * otherwise the jtrader folder, possibly null, is returned.
     */
    private String getProMarkProfileFolder() {
        String folder = null;
        String tmpFolder = DEFAULT_LOCATION;
        if (isLiveEnvironment()) {
            tmpFolder = tmpFolder + File.separator + PRODUCT_PROMARK.toUpperCase();
        } else {
            tmpFolder = tmpFolder + File.separator + PRODUCT_PROMARK + TEST;
        }
        tmpFolder = tmpFolder + File.separator + CONFIG_FOLDER;
        if (isValidConfigLocation(tmpFolder, LOGIN_FILE))
            folder = tmpFolder;
        if (folder == null)
            folder = jtraderFolder;
        return folder;
    }
    
  /**
   * Same pattern with .JTRADER or .jtraderTest, and the same fallback to jtraderFolder when
   * login.xml is not there.
   */
  private String getPtaJtraderProfileFolder() {
        String folder = null;
        String tmpFolder = DEFAULT_LOCATION;
        if (isLiveEnvironment()) {
            tmpFolder = tmpFolder + File.separator + PRODUCT_JTRADER.toUpperCase();
        } else {
            tmpFolder = tmpFolder + File.separator + PRODUCT_JTRADER + TEST;
        }
        tmpFolder = tmpFolder + File.separator + CONFIG_FOLDER;
        if (isValidConfigLocation(tmpFolder, LOGIN_FILE))
            folder = tmpFolder;
        if (folder == null)
            folder = jtraderFolder;
        return folder;
    }

    /**
     * Search order for a folder holding JTraderGlobal.properties: the fixed install path, then
     * <home>/.jtrader (or .jtraderTest when not live), then the JTLocation launch property, then
     * JTLocation from the login configuration bundle. Only the last candidate reached is checked
     * again at the end.
     */
    private String getJTProfileFolder() {
        String folder = null;
        String tmpFolder = JT_DEFAULT_LOCATION;
        String userHome = System.getProperty("user.home");
        // A hit here or in the home-folder check leaves tmpFolder non-null, so the later steps
        // skip the other sources and the final check passes again for the same path.
        if (isValidConfigLocation(tmpFolder, LOGIN_PROPERTIES_FILE)) {
            folder = tmpFolder;
        } else {
            if (isLiveEnvironment()) {
                tmpFolder = userHome + File.separator + PRODUCT_JTRADER;
            } else {
                tmpFolder = userHome + File.separator + PRODUCT_JTRADER + TEST;
            }
            if (isValidConfigLocation(tmpFolder, LOGIN_PROPERTIES_FILE))
                folder = tmpFolder;
        }
        // Only when both fixed checks failed does the launch property replace the home-folder
        // candidate; it may itself be null.
        if (folder == null) {
            tmpFolder = SystemPropertyReader.getJNLPProperty(JTLOCATION);
        }
        //Read from the login configuration resource bundle
        if (tmpFolder == null) {
            // Any failure, such as a missing bundle or a missing JTLocation key, is swallowed and
            // leaves tmpFolder null.
            try {
                String bundleName = SystemPropertyReader.getJNLPProperty(LOGIN_CONF_PROPERTY, DEFAULT_LOGIN_CONF_PROPERTY);
                if (bundleName != null) {
                    ResourceBundle loginConfigurationBundle = ResourceBundle.getBundle(bundleName);
                    tmpFolder = loginConfigurationBundle.getString(JTLOCATION);
                }
            } catch (Exception e) {
            }
        }
        // Expands the placeholder: with user.home /home/u, "<userhome>/jt" becomes "/home/u/jt".
        if (tmpFolder != null) {
            tmpFolder = tmpFolder.replace(USER_HOME_STRING, userHome);
        }
        // java.io.File accepts a null parent, so with no candidate at all this looks for
        // JTraderGlobal.properties relative to the working directory.
        if (isValidConfigLocation(tmpFolder, LOGIN_PROPERTIES_FILE))
            folder = tmpFolder;
        return folder;
    }

    /**
     * Only existence is tested; a directory with the expected name, or an unreadable file, also
     * counts as valid.
     */
    private boolean isValidConfigLocation(String tmpFolder, String loginInfoFile) {
        boolean isValidLocation = false;
        // A null folder is allowed here and the file name is then resolved against the working
        // directory.
        File f = new File(tmpFolder, loginInfoFile);
        if (f.exists()) {
            isValidLocation = true;
        }
        return isValidLocation;
    }

    /**
     * Builds a panel with a message, a text field prefilled with the home folder, and a "..."
     * button that opens a directory chooser. After the ProfileDialog is constructed, the typed or
     * chosen path is returned only if the dialog was committed and that folder holds login.xml or
     * JTraderGlobal.properties; otherwise null.
     */
    private String getLocationFromUser(String labelMessage, String titleMessage) {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        final JPanel fileOptionPanel = new JPanel();
        final JTextField fileName = new JTextField();
        final JButton chooseLocation = new JButton("...");
        final String defaultLocation = System.getProperty("user.home");
        String selectedLocation = null;
        fileOptionPanel.setLayout(new BoxLayout(fileOptionPanel, BoxLayout.LINE_AXIS));
        chooseLocation.setMargin(new Insets(0, 0, 0, 0));
        fileName.setColumns(25);
        fileName.setText(defaultLocation);
        mainPanel.add(new JLabel(bundle.getString(labelMessage)), BorderLayout.CENTER);
        mainPanel.add(fileOptionPanel, BorderLayout.SOUTH);
        fileOptionPanel.add(fileName, BorderLayout.CENTER);
        fileOptionPanel.add(chooseLocation, BorderLayout.EAST);
        chooseLocation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser opens at the home folder; defaultLocation and fileName are final so
                // this listener can use them.
                JFileChooser chooser = new JFileChooser(defaultLocation);
                setDirectoryFilter(chooser);
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                    File selectedDir = chooser.getSelectedFile();
                    fileName.setText(selectedDir.getAbsolutePath());
                }
            }
        });
        // The result is read from the dialog as soon as it has been constructed.
        ProfileDialog dialog = new ProfileDialog(mainPanel, bundle.getString(titleMessage));
        // The field text is used exactly as entered, without trimming, so a trailing space makes
        // the folder check fail.
        if (dialog.wasCommitted() && (isValidConfigLocation(fileName.getText(), LOGIN_FILE)
                || isValidConfigLocation(fileName.getText(), LOGIN_PROPERTIES_FILE))) {
            selectedLocation = fileName.getText();
        }
        return selectedLocation;
    }

    /**
     * Lets the chooser show only directories that contain at least one subdirectory, or a file
     * whose name contains JTrader or JTraderGlobal, or ends in .xml. Plain files are never listed,
     * and the accept-all filter is removed.
     */
    private void setDirectoryFilter(JFileChooser chooser) {
        FileFilter directoryFilter = new FileFilter() {
            // Returns false for every non-directory; a directory is kept only if the inner filter
            // matches at least one entry inside it.
            public boolean accept(File file) {
                boolean isDir = file.isDirectory();
                java.io.FileFilter fileFilter = new java.io.FileFilter() {
                    public boolean accept(File file) {
                        boolean fileAccepts = false;
                        String name = file.getName();
                        // Because "JTrader" is contained in "JTraderGlobal", the second name test
                        // already covers the first; any subdirectory alone is enough to match.
                        if (file.isDirectory()
                                || (file.isFile() && (name.contains(FN_JTRADERGLOBAL) || name.contains(FN_JTRADER) || name
                                        .endsWith(FE_XML)))) {
                            fileAccepts = true;
                        }
                        return fileAccepts;
                    }
                };
                if (isDir) {
                    File[] listFiles = file.listFiles(fileFilter);
                    // listFiles returns null when the directory cannot be read, which hides it
                    // here just like an empty directory.
                    isDir = (listFiles == null || listFiles.length <= 0) ? false : true;
                }
                return isDir;
            }

            // Text shown in the chooser's filter box, listing the two extensions on separate
            // lines.
            public String getDescription() {
                return "*" + FE_PROPERTIES + "\n" + "*" + FE_XML;
            }
        };
        chooser.setFileFilter(directoryFilter);
        chooser.setAcceptAllFileFilterUsed(false);
        // Makes the chooser's file name field read-only, so a path can only be picked by browsing.
        disableTextField(chooser.getComponents());
    }

    /**
     * Walks JPanel children depth first and makes the first JTextField found non-editable. The
     * return ends only the loop of the panel holding that field; outer panels carry on, so fields
     * in later sibling panels can also be reached. Containers other than JPanel are not entered.
     */
    public void disableTextField(Component[] comp) {
        for (int x = 0; x < comp.length; x++) {
            if (comp[x] instanceof JPanel)
                disableTextField(((JPanel) comp[x]).getComponents());
            else if (comp[x] instanceof JTextField) {
                ((JTextField) comp[x]).setEditable(false);
                return;
            }
        }
    }
    
    /**
     * Per-user entry, wrapped so any exception is only logged. On PTA the profile files are looked
     * for in the pta-jtrader and promark folders; otherwise only the JTRADER product migrates from
     * jtraderFolder. The migration report is logged in both cases, even when nothing was
     * converted.
     */
    public void migrateDesktopSettings(String userName) {
        try {
        	// PTA conversion runs only when <user>.xml is missing from the config folder and from
        	// its jtrader and promark subfolders.
        	if(Config.isPTA()){//handle PTA desktop setting specially, check those from PTA product config folder or GUI folder
        		if(isDesktopConvertionRequiredForPTA(userName))
        			migratePTADesktopSettings(userName);
        	} else{//fall back to old migration of product type.
                if (isDesktopConvertionRequired(userName)) {
                    PeltalorApplicationID product = Config.getProduct();
                    if (product == PeltalorApplicationID.JTRADER) {
                        migrateJTDesktopSettings(jtraderFolder, userName);
                    }
                }        		
        	}
            // The report lists everything collected in the static map, so it includes keys
            // recorded by earlier users in the same session.
            logMissingMigrationItems();
        } catch (Exception e) {
            logger.error("Exception while migrating user xml file " + userName + ".xml", e);
        }
    }

    /**
     * Logs two sections from validationMap: keys never found (false) as not migrated, then found
     * keys (true) as migrated. Both go out at WARN level.
     */
    private void logMissingMigrationItems() {
        Iterator<String> keys = validationMap.keySet().iterator();
        List<String> list = new ArrayList<String>();

        logger.log(Level.WARN, " ");
        logger.log(Level.WARN, "==================================================== ");
        logger.log(Level.WARN, " The following items have not been migrated " +
                               "because they are not supported. ");
        logger.log(Level.WARN, " (Note: if J-Trader has any missing items "  +
                               "that PTA is expecting they will also appear here) ");
        logger.log(Level.WARN, "====================================================");
        while (keys.hasNext()) {
            String key = keys.next();
            Boolean b = validationMap.get(key);
            if (!b)
                logger.log(Level.WARN, "Key won't be migrated: " + key);
            else
                list.add(key);
        }

        logger.log(Level.WARN, " ");
        logger.log(Level.WARN, "==================================================== ");
        logger.log(Level.WARN, " The following items have been successfully migrated. ");
        logger.log(Level.WARN, "====================================================");
        for (String s : list) {
            logger.log(Level.WARN, "Key has been migrated: " + s);
        }
    }

    
    /**
     * For the pta-jtrader folder only an existing <user>.xml is handed to Config as
     * jtraderUserProfile. For promark, an existing XML is handed over as promarkUserProfile; only
     * when it is missing does a <user>.properties file trigger a full properties conversion. Both
     * profiles can be set in one call.
     */
    private void migratePTADesktopSettings(String userName) throws IOException, InvalidPreferencesFormatException, BackingStoreException{
    	String userNameXmlFile = userName + FE_XML;
    	String userNamePropertiesFile = userName + FE_PROPERTIES;
    	
    	// No properties fallback exists for this folder; without <user>.xml nothing is taken from
    	// it.
    	if (isValidConfigLocation(ptaJTraderConfigFolder, userNameXmlFile)) {//load the pta-jtrader desktop xml file
    		logger.info("Load pta-jtrader desktop setting.");
    		File userXmlFile = new File(ptaJTraderConfigFolder,userNameXmlFile);
    		Config.jtraderUserProfile = userXmlFile;
    	}
    	if(isValidConfigLocation(promarkConfigFolder, userNameXmlFile)){//load the promark desktop xml file
    		logger.info("Load promark desktop setting.");
    		File userXmlFile = new File(promarkConfigFolder,userNameXmlFile);
    		Config.promarkUserProfile = userXmlFile;
    	} else if(isValidConfigLocation(promarkConfigFolder, userNamePropertiesFile)){
    		migrateJTDesktopSettings(promarkConfigFolder, userName);
    	}
    }
    
    /**
     * Public entry for properties-based desktop migration. It needs <user>.properties in the
     * folder and a required conversion, and runs three steps in order: main properties, desktop
     * files, then the preference write. The last step reads the maps the first two fill. All
     * exceptions are logged and swallowed.
     */
    public void migrateJTDesktopSettings(String tmpConfigFolder, String userName){
    	try {
    		// A null folder also leads to the "Skipping" message, although no file is checked in
    		// that case.
    		if (tmpConfigFolder != null && isDesktopConvertionRequired(userName)) {
    			File jTraderDir = new File(tmpConfigFolder);
    			File jTraderProperties = new File(jTraderDir, userName + ".properties");
    			if (jTraderProperties.exists()) {
    				logger.log(Level.INFO, "Exporting profile for J-Trader user: " + userName);
    				// Must run before migrateDesktopProperties, which takes the general settings
    				// from userProperties for Config.userName.
    				readMainProperties(userName, jTraderProperties);
    				readDesktopProperties(tmpConfigFolder,userName);
    				migrateDesktopProperties(userName);
    			}
    		} else {
    			logger.log(Level.ERROR, "Skipping " + userName + ".xml file as it already exists.");
    		}
    	} catch (Exception e) {
    		logger.error(e);
    		e.printStackTrace();
    	}
    }

    private void readLoginProperties(String tmpConfigFolder) {
        File globalPropertiesFile = new File(tmpConfigFolder, LOGIN_PROPERTIES_FILE);
        Preferences loginNode = Config.getLoginNode();
        // The prefix selects which half of the file is read; a file with only live.* keys read in
        // test mode finds no counts.
        String prefix = isLiveEnvironment() ? "live." : "test.";
        if (globalPropertiesFile.exists()) {
            Properties loginProperties = new Properties();
            try {
                // readJTProperties and readTradingInfo fill loginValuesMap first, so its contents
                // are complete before being copied into the node.
                loginProperties.load(new FileInputStream(globalPropertiesFile));
                readJTProperties(tmpConfigFolder);
                readTradingInfo(prefix, loginProperties);
                for (String key : loginValuesMap.keySet()) {
                    loginNode.put(key, loginValuesMap.get(key));
                }
                // A missing or non-numeric count is logged and left at 0, which gives an empty
                // address array.
                int count = 0;
                try {
                    count = Integer.parseInt(loginProperties.getProperty(prefix + "hostAddress.count"));
                } catch (Exception e) {
                    String message = new StringBuilder("The file: ").append(globalPropertiesFile)
                            .append(" does not contain the property: ").append(prefix + "hostAddress.count")
                            .append(" Please ensure you are correctly configured for a ").append(isLiveEnvironment() ? "live" : "test")
                            .append(" environment").toString();
                    logger.log(Level.ERROR, message);
                }
                // Index i reads <prefix>hostAddress<i>; a missing entry stays null here and is
                // written as an empty string below.
                String[] hostAddresses = new String[count];
                for (int i = 0; i < hostAddresses.length; i++) {
                    hostAddresses[i] = (String) loginProperties.get(prefix + "hostAddress" + i);
                }

                count = 0;
                try {
                    count = Integer.parseInt(loginProperties.getProperty(prefix + "priceFeedAddress.count"));
                } catch (Exception e) {
                    String message = new StringBuilder("The file: ").append(globalPropertiesFile)
                            .append(" does not contain the property: ").append(prefix + "priceFeedAddress.count")
                            .append(" Please ensure you are correctly configured for a ").append(isLiveEnvironment() ? "live" : "test")
                            .append(" environment").toString();
                    logger.log(Level.ERROR, message);
                }
                String[] priceFeedAddresses = new String[count];
                for (int i = 0; i < priceFeedAddresses.length; i++) {
                    priceFeedAddresses[i] = (String) loginProperties.get(prefix + "priceFeedAddress" + i);
                }
                // The servers node sits under the login node and holds one entry per host index.
                Preferences hostNode = loginNode.node("servers");
                loginNode.put("server", hostAddresses.length > 0 ? "socket://" + hostAddresses[0] : "");
                for (int i = 0; i < hostAddresses.length; i++) {
                    hostNode.put(i + "", hostAddresses[i] != null ? "socket://" + hostAddresses[i] : "");
                }

                // The servers/price node records one feed group with selection 0; the group node,
                // named by the PriceFeedName resource, holds the actual feed count with selection
                // -1.
                Preferences priceNode = hostNode.node("price");
                priceNode.put("priceFeedCount", "1");
                priceNode.put("priceFeedSelected", "0");
                priceNode = priceNode.node(api_bundle.getString("PriceFeedName"));
                priceNode.put("priceFeedCount", priceFeedAddresses.length + "");
                priceNode.put("priceFeedSelected", "-1");
                for (int i = 0; i < priceFeedAddresses.length; i++) {
                    // Each entry must be host:port. An entry without ":" or a missing entry
                    // throws, and the outer catch logs it, so feeds after it are not written.
                    String[] address = priceFeedAddresses[i].split(":");
                    priceNode.node(i + "").put("priceFeedIP", address[0]);
                    priceNode.node(i + "").put("priceFeedPort", address[1]);
                    priceNode.node(i + "").put("priceFeedPasswd", "");
                    priceNode.node(i + "").put("priceFeedAdapter", "");
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Exception while reading JTrader Login properties", e);
            }
        } // end global properties file
    }

    /**
     * Reads flags and handshake settings from JTrader.properties into loginValuesMap. Defaults
     * apply when the file or a key is missing: false for SSL and reports, interval 5 and timeout
     * 15 for both host and price handshakes.
     */
    private void readJTProperties(String tmpConfigFolder) {
        try {
            File jtPropertiesFile = new File(tmpConfigFolder, JT_PROPERTIES_FILE);
            String localCurrency = "false";
            String ssl = "false";
            String enableReports = "false";
            String stasHandshakeTimeout = "15";
            String stasHandshakeInterval = "5";
            String pddHandshakeTimeout = "15";
            String pddHandshakeInterval = "5";
            if (jtPropertiesFile.exists()) {
                Properties jtProperties = new Properties();
                jtProperties.load(new FileInputStream(jtPropertiesFile));
                localCurrency = jtProperties.getProperty(PARAM_LOCAL_CURRENCY, "false");
                ssl = jtProperties.getProperty(PARAM_SSL, "false");
                enableReports = jtProperties.getProperty(PARAM_ENABLE_REPORTS, "false");

                stasHandshakeInterval = jtProperties.getProperty(PARAM_HOST_HANDSHAKE_INTERVAL, "5");
                stasHandshakeTimeout = jtProperties.getProperty(PARAM_HOST_HANDSHAKE_TIMEOUT, "15");
                pddHandshakeInterval = jtProperties.getProperty(PARAM_PRICE_HANDSHAKE_INTERVAL, "5");
                pddHandshakeTimeout = jtProperties.getProperty(PARAM_PRICE_HANDSHAKE_TIMEOUT, "15");

            }
            // Matched case-insensitively; only "true" turns local currency on.
            if (localCurrency.equalsIgnoreCase("true"))
                isLocalCurrencyEnabled = true;
            loginValuesMap.put("stasSsl", ssl);
            // The price feed SSL flag is written as "false" whatever the source file says.
            loginValuesMap.put("pddSsl", "false");
            // The sense is inverted: ENABLE_REPORTS=true stores DOWNLOAD_REPORTS "0", anything
            // else stores "1".
            loginValuesMap.put("DOWNLOAD_REPORTS", enableReports.equalsIgnoreCase("true") ? "0" : "1");
            loginValuesMap.put("stasHandshakeTimeout", stasHandshakeTimeout);
            loginValuesMap.put("stasHandshakeInterval", stasHandshakeInterval);
            loginValuesMap.put("pddHandshakeTimeout", pddHandshakeTimeout);
            loginValuesMap.put("pddHandshakeInterval", pddHandshakeInterval);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Exception while reading JTrader.properties", e);
        }
    }

    /**
     * Copies the four trade settings under the given prefix into loginValuesMap without the
     * prefix, so "test.tradeSetting.tradeType" becomes "tradeType"; absent keys leave any earlier
     * value in place.
     */
    private void readTradingInfo(String prefix, Properties loginProperties) {
        String tradeSettingIsDefault = loginProperties.getProperty(prefix + "tradeSetting.defaultTradeSettings");
        String tradeSettingLocation = loginProperties.getProperty(prefix + "tradeSetting.traderLocation");
        String tradeSettingState = loginProperties.getProperty(prefix + "tradeSetting.countryState");
        String tradeSettingTradeType = loginProperties.getProperty(prefix + "tradeSetting.tradeType");
        if (tradeSettingIsDefault != null)
            loginValuesMap.put("defaultTradeSettings", tradeSettingIsDefault);
        if (tradeSettingLocation != null)
            loginValuesMap.put("traderLocation", tradeSettingLocation);
        if (tradeSettingState != null)
            loginValuesMap.put("countryState", tradeSettingState);
        if (tradeSettingTradeType != null)
            loginValuesMap.put("tradeType", tradeSettingTradeType);
    }

    /**
     * Stores the instance-wide local currency flag under trading_tools/Position of the user node,
     * for each user migrated.
     */
    private void setLocalCurrencyValue(Preferences userNameNode) {
        Preferences tradingToolsNode = userNameNode.node("trading_tools");
        Preferences tradingToolsPositionNode = tradingToolsNode.node("Position");
        tradingToolsPositionNode.putBoolean("LOCAL_CURRENCY_ENABLED", isLocalCurrencyEnabled());
    }

    /**
     * Builds the user preference tree and writes it to <user>.xml in the settings folder. Steps
     * run in order: general settings for Config.userName, then per-user settings from every map in
     * userProperties, then local currency and the active desktop. After that, one desktop node per
     * desktop file is written, and finally the whole user preference root is exported and flushed.
     */
    private void migrateDesktopProperties(String jtraderUsername) throws Exception {
        File promarkSettings = new File(currentAppSettingDir, jtraderUsername + FE_XML);

        // All writes go to Config's user node, whichever user name is passed in; the name only
        // picks the output file and the desktop list.
        Preferences userNameNode = Config.getUserNode();

        Preferences dialog0DisplayNode = userNameNode.node("dialog.0.display");
        Preferences dialog1DisplayNode = userNameNode.node("dialog.1.display");
        // The third and fourth confirm settings go to dialog.3 and dialog.4, so no dialog.2 node
        // is written.
        Preferences dialog2DisplayNode = userNameNode.node("dialog.3.display");
        Preferences dialog3DisplayNode = userNameNode.node("dialog.4.display");

        Preferences dialog0MouseNode = userNameNode.node("dialog.0.mouse");
        Preferences dialog1MouseNode = userNameNode.node("dialog.1.mouse");
        Preferences dialog2MouseNode = userNameNode.node("dialog.3.mouse");
        Preferences dialog3MouseNode = userNameNode.node("dialog.4.mouse");

        // When several maps carry activeDesktop, the last one iterated wins; a non-numeric value
        // resets it to 0.
        int activeDesktop = 0;
        // Throws NullPointerException when no properties were read for Config.userName, and this
        // happens before anything is exported.
        migrateGeneralSettings();
        // Walks every user read so far by this instance, so settings from an earlier user's map
        // are applied to the current user node as well.
        Iterator<String> iter = userProperties.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Map<String, String> map = userProperties.get(key);
            // Set username for charts
            if (validateMapKey(map, "client.chartsUserName"))
                userNameNode.put("chartsUsername", map.get("client.chartsUserName"));

            // Both helpers write under the same trading_tools node and record every key they look
            // for in validationMap.
            migrateReflectorDesktopSettings(userNameNode, map);
            migrateTradingToolSettings(userNameNode, map);

            // Set domain for charts
            if (validateMapKey(map, "client.chartsDomain")) {
                // A value with a backslash is split on it and the first two parts are joined:
                // "corp\sub" becomes "corpsub". A value ending in its only backslash leaves one
                // part and throws.
                String url = map.get("client.chartsDomain");
                if (url.contains("\\")) {
                    String[] s = url.split("[\\\\]");
                    url = s[0] + s[1];
                }
                userNameNode.put("chartsDomain", url);
            }
            // Move PTA Pop up box as it was in JT
            if (validateMapKey(map, "client.confirm0"))
                dialog0DisplayNode.put("display", map.get("client.confirm0"));
            if (validateMapKey(map, "client.confirmPos0"))
                dialog0MouseNode.put("mouse", map.get("client.confirmPos0"));
            if (validateMapKey(map, "client.confirm1"))
                dialog1DisplayNode.put("display", map.get("client.confirm1"));
            if (validateMapKey(map, "client.confirmPos1"))
                dialog1MouseNode.put("mouse", map.get("client.confirmPos1"));
            if (validateMapKey(map, "client.confirm2"))
                dialog2DisplayNode.put("display", map.get("client.confirm2"));
            if (validateMapKey(map, "client.confirmPos2"))
                dialog2MouseNode.put("mouse", map.get("client.confirmPos2"));
            if (validateMapKey(map, "client.confirm3"))
                dialog3DisplayNode.put("display", map.get("client.confirm3"));
            if (validateMapKey(map, "client.confirmPos3"))
                dialog3MouseNode.put("mouse", map.get("client.confirmPos3"));
            // End popup settings
            if (validateMapKey(map, "activeDesktop")) {
                try {
                    activeDesktop = Integer.parseInt(map.get("activeDesktop"));
                } catch (NumberFormatException e) {
                    logger.warn("ActiveDesktop value is not an integer ", e);
                    activeDesktop = 0;
                }
            }
        }
        setLocalCurrencyValue(userNameNode);

        // An active index beyond the desktop name list means no "active" key is written.
        String desktopName = activeDesktop < desktopNameList.size() ? desktopNameList.get(activeDesktop) : null;
        Preferences desktopNode = userNameNode.node("desktop");
        if (desktopName != null)
            desktopNode.put("active", desktopName);
        // The desktop type is written as "0" for every migrated profile.
        desktopNode.put("type", "0");

        // Desktops are written in list order, each with its index and the name at the same index
        // in desktopNameList.
        List<Map<String, Map>> jtraderDesktops = desktops.get(jtraderUsername);
        if (jtraderDesktops != null) {
            for (int i = 0; i < jtraderDesktops.size(); i++) {
                Map<String, Map> jtraderDesktop = jtraderDesktops.get(i);
                // Each call rewrites the desktop count as i + 1, so after the loop it equals the
                // number of desktops.
                writePromarkPrefs(jtraderDesktop, desktopNode, promarkSettings, i, desktopNameList.get(i));
            }
        }
        // exportSubtree writes Preferences.userRoot, not just the user node, to <user>.xml;
        // FileOutputStream replaces any existing file.
        FileOutputStream fos = new FileOutputStream(promarkSettings);
        Preferences.userRoot().exportSubtree(fos);
        Preferences.userRoot().flush();
        fos.close();
        // Recorded only after the file has been written; an exception above leaves the user out.
        promarkUsers.add(jtraderUsername);
    }

    private void migrateTradingToolSettings(Preferences userNameNode, Map<String, String> map) {

        // Buy, sell and trade ticket nodes are taken from trading_tools of the user node; node()
        // creates them when absent.
        Preferences tradingToolsNode = userNameNode.node("trading_tools");
        Preferences buyTradeNode = tradingToolsNode.node("BuyTrade");
        Preferences sellTradeNode = tradingToolsNode.node("SellTrade");
        Preferences tradeTicketNode = tradingToolsNode.node("TradeTicket");

        // buyticket taborder
        if (validateMapKey(map, "client.tabBuyLots")) {
            // Values are kept in the static buyTabOrder map, so the three tab positions can come
            // from different users' maps.
            String tab = map.get("client.tabBuyLots");
            buyTabOrder.put("client.tabBuyLots", tab);
        }
        if (validateMapKey(map, "client.tabBuyPrice")) {
            String tab = map.get("client.tabBuyPrice");
            buyTabOrder.put("client.tabBuyPrice", tab);
        }
        if (validateMapKey(map, "client.tabBuyAccount")) {
            String tab = map.get("client.tabBuyAccount");
            buyTabOrder.put("client.tabBuyAccount", tab);
        }
        // Runs only after all three tab keys have been seen. Three distinct values are copied to
        // both buy and sell tickets. Any repeat, such as lots=1, price=1, account=2, gives only
        // two distinct values and falls back to 1, 2, 3.
        if (buyTabOrder.size() == 3) {
            Set<String> unique = new HashSet<String>();
            Iterator<String> iter = buyTabOrder.values().iterator();
            while (iter.hasNext()) {
                unique.add(iter.next());
            }
            if (unique.size() == 3) {
                buyTradeNode.put("lotstaborder", buyTabOrder.get("client.tabBuyLots"));
                sellTradeNode.put("lotstaborder", buyTabOrder.get("client.tabBuyLots"));
                buyTradeNode.put("pricetaborder", buyTabOrder.get("client.tabBuyPrice"));
                sellTradeNode.put("pricetaborder", buyTabOrder.get("client.tabBuyPrice"));
                buyTradeNode.put("accounttaborder", buyTabOrder.get("client.tabBuyAccount"));
                sellTradeNode.put("accounttaborder", buyTabOrder.get("client.tabBuyAccount"));
            } else {
                buyTradeNode.put("lotstaborder", "1");
                sellTradeNode.put("lotstaborder", "1");
                buyTradeNode.put("pricetaborder", "2");
                sellTradeNode.put("pricetaborder", "2");
                buyTradeNode.put("accounttaborder", "3");
                sellTradeNode.put("accounttaborder", "3");
            }
        }

        // defaultbuyprice
        if (validateMapKey(map, "client.defaultBuyPrice")) {
            // Converts the one-based source choice to zero-based: "3" becomes "2". A non-numeric
            // value becomes 2, and the result goes to all three ticket nodes.
            int idx = 0;
            try {
                idx = Integer.parseInt(map.get("client.defaultBuyPrice")) - 1;
            } catch (NumberFormatException e) {
                idx = 2;
            }
            buyTradeNode.put("buyTicketDefaults", Integer.toString(idx));
            sellTradeNode.put("buyTicketDefaults", Integer.toString(idx));
            tradeTicketNode.put("buyTicketDefaults", Integer.toString(idx));
        }
        // defaultsellprice
        if (validateMapKey(map, "client.defaultSellPrice")) {
            int idx = 0;
            try {
                idx = Integer.parseInt(map.get("client.defaultSellPrice")) - 1;
            } catch (NumberFormatException e) {
                idx = 2;
            }
            sellTradeNode.put("sellTicketDefaults", Integer.toString(idx));
            buyTradeNode.put("sellTicketDefaults", Integer.toString(idx));
            tradeTicketNode.put("sellTicketDefaults", Integer.toString(idx));
        }

        // Failure notification is switched on for every migrated user, whether or not the timeouts
        // below exist.
        userNameNode.put("failureNotificationselected", "true");

        // Cancel, queued and sent timeouts are copied unchanged as strings.
        if (validateMapKey(map, "client.cancelTimeOut"))
            userNameNode.put("failureNotificationcp", map.get("client.cancelTimeOut"));
        if (validateMapKey(map, "client.orderQueuedTimeOut"))
            userNameNode.put("failureNotificationqueued", map.get("client.orderQueuedTimeOut"));
        if (validateMapKey(map, "client.orderSentTimeOut"))
            userNameNode.put("failureNotificationsent", map.get("client.orderSentTimeOut"));

        // Fat finger limits 0, 1 and 2 map to the low, medium and high defaults.
        if (validateMapKey(map, "client.fatFingerLimit0"))
            userNameNode.put("defaultLowFatFingerLimit", map.get("client.fatFingerLimit0"));
        if (validateMapKey(map, "client.fatFingerLimit1"))
            userNameNode.put("defaultMediumFatFingerLimit", map.get("client.fatFingerLimit1"));
        if (validateMapKey(map, "client.fatFingerLimit2"))
            userNameNode.put("defaultHighFatFingerLimit", map.get("client.fatFingerLimit2"));

        // The same order type goes to every volume-click initiator listed below. A non-numeric
        // value only prints a stack trace and writes no initiators.
        if (validateMapKey(map, "client.clickOnSize")) {
            int action = 0;
            try {
                action = Integer.parseInt(map.get("client.clickOnSize"));
                // Even actions give "2" and odd ones "1": 0 gives "2", 1 gives "1". Java's
                // remainder keeps the sign, so -1 % 2 is -1 and also gives "1".
                String orderType = (action % 2 == 0) ? "2" : "1";
                Preferences sessionPreloadNode = userNameNode.node("session_preload");
                Preferences tradeInitiatorNode = sessionPreloadNode.node("TradeInitiators");
                //Hot Quotes
                Preferences hotQuotesJTNode = tradeInitiatorNode.node("HotQuotesJT");
                hotQuotesJTNode.node("LCLICK_ON_BID_VOLUME_INITIATOR").put("orderType", orderType);
                hotQuotesJTNode.node("LCLICK_ON_OFFER_VOLUME_INITIATOR").put("orderType", orderType);

                //Options
                Preferences optionsJTNode = tradeInitiatorNode.node("Options");
                optionsJTNode.node("OPT_CLICK_ON_BID_VOLUME_INITIATOR").put("orderType", orderType);
                optionsJTNode.node("OPT_CLICK_ON_CALL_BID_VOLUME_INITIATOR").put("orderType", orderType);
                optionsJTNode.node("OPT_CLICK_ON_CALL_OFFER_VOLUME_INITIATOR").put("orderType", orderType);
                optionsJTNode.node("OPT_CLICK_ON_OFFER_VOLUME_INITIATOR").put("orderType", orderType);
                optionsJTNode.node("OPT_CLICK_ON_PUT_BID_VOLUME_INITIATOR").put("orderType", orderType);
                optionsJTNode.node("OPT_CLICK_ON_PUT_OFFER_VOLUME_INITIATOR").put("orderType", orderType);

                //Dom
                Preferences domJTNode = tradeInitiatorNode.node("Dom");
                domJTNode.node("LCLICK_ON_DOM_BID_VOLUME_INITIATOR").put("orderType", orderType);
                domJTNode.node("LCLICK_ON_DOM_OFFER_VOLUME_INITIATOR").put("orderType", orderType);

                //Strategies
                Preferences strategiesJTNode = tradeInitiatorNode.node("Strategies");
                strategiesJTNode.node("LCLICK_ON_STRATEGIES_BID_VOLUME_INITIATOR").put("orderType", orderType);
                strategiesJTNode.node("LCLICK_ON_STRATEGIES_OFFER_VOLUME_INITIATOR").put("orderType", orderType);

                //StrategyManager
                Preferences strategyManagerJTNode = tradeInitiatorNode.node("StrategyManager");
                strategyManagerJTNode.node("LCLICK_ON_STRATEGY_BID_VOLUME_INITIATOR").put("orderType", orderType);
                strategyManagerJTNode.node("LCLICK_ON_STRATEGY_OFFER_VOLUME_INITIATOR").put("orderType", orderType);

                //GridJT
                Preferences gridJTNode = tradeInitiatorNode.node("GridJT");
                gridJTNode.node("LCLICK_ON_BID_VOLUME_INITIATOR").put("orderType", orderType);
                gridJTNode.node("LCLICK_ON_OFFER_VOLUME_INITIATOR").put("orderType", orderType);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes reflector options under trading_tools/Reflector/reflector, one key per source setting
     * found.
     */
    private void migrateReflectorDesktopSettings(Preferences userNameNode, Map<String, String> map) {
        Preferences tradingToolsNode = userNameNode.node("trading_tools");
        Preferences tradingToolsReflectorNode = tradingToolsNode.node("Reflector");
        Preferences tradingToolsReflectorSubNode = tradingToolsReflectorNode.node("reflector");

        if (validateMapKey(map, "client.splitBarSize")) {
            int size = 1;
            try {
                size = Integer.parseInt(map.get("client.splitBarSize"));
            } catch (NumberFormatException e) {
                size = 1;
            }
            // Only the exact sizes 20 and 10 map to 3 and 2; every other value, including
            // unparsable text, becomes 1.
            if (size == 20)
                size = 3;
            else if (size == 10)
                size = 2;
            else
                size = 1;
            tradingToolsReflectorSubNode.put("INDICATORSIZE", Integer.toString(size));
        }

        if (validateMapKey(map, "client.reflectorPriceActiveDOM"))
            tradingToolsReflectorSubNode.put("ENABLE_DOME_CONTROL", map.get("client.reflectorPriceActiveDOM"));

        if (validateMapKey(map, "client.reflectorEnableFlatten"))
            tradingToolsReflectorSubNode.put("ENABLE_FLATTEN_CONTROL", map.get("client.reflectorEnableFlatten"));

        if (validateMapKey(map, "client.reflectorEnableReverse"))
            tradingToolsReflectorSubNode.put("ENABLE_REVERSE_CONTROL", map.get("client.reflectorEnableReverse"));

        // Runs only when holdPrices is present. Hold control is on if either holdOrders or
        // holdPrices is "true" in any case; a missing holdOrders counts as false.
        if (validateMapKey(map, "client.reflectorHoldPrices")) {
            boolean holdOrders = getBoolean(map.get("client.reflectorHoldOrders"));
            boolean holdPrices = map.get("client.reflectorHoldPrices").equalsIgnoreCase("true");
            boolean holdPriceOrders = holdOrders || holdPrices;
            tradingToolsReflectorSubNode.put("ENABLE_HOLD_CONTROL", Boolean.toString(holdPriceOrders));
        }

        if (validateMapKey(map, "client.noOfFlashes"))
            tradingToolsReflectorSubNode.put("FLASHCOUNT", map.get("client.noOfFlashes"));

        if (validateMapKey(map, "client.flashInterval"))
            tradingToolsReflectorSubNode.put("FLASHINTERVAL", map.get("client.flashInterval"));

        if (validateMapKey(map, "client.fixedPriceAmendmentDragPopup")) {
            // This comparison is case-sensitive: only "true" gives "1", while "TRUE" or any other
            // text gives "2".
            String fpa = map.get("client.fixedPriceAmendmentDragPopup").equals("true") ? "1" : "2";
            tradingToolsReflectorSubNode.put("PRICEAMEND", fpa);
        }
    }

    /**
     * Converts the general settings of Config.userName: hotkeys through JTraderProfileTranslator,
     * alert flags, sound files and price colours. Each key is handled in its own try, so a bad
     * value is logged and the loop moves on.
     */
    private void migrateGeneralSettings() {

        // defaultNode is the user node itself; sounds, sound_enabled and trading_tools are created
        // beneath it.
        Preferences defaultNode = Config.getUserNode();
        Preferences soundsNode = Config.getUserNode().node("sounds");
        Preferences soundsEnabledNode = Config.getUserNode().node("sound_enabled");
        // Must have been filled by readMainProperties for this name; a missing map makes the
        // keySet call below throw.
        Map<String, String> defaultMap = userProperties.get(Config.userName);
        Preferences toolsSettingsNode = Config.getUserNode().node("trading_tools");

        // The map is a HashMap, so keys are visited in no fixed order; where two keys write the
        // same target, which one wins depends on that order.
        Iterator<String> keyIter = defaultMap.keySet().iterator();

        //** Start HotKey conversion **//
        Map<KeyStroke, String> defaultKeyStrokToolMap = new HashMap<KeyStroke, String>() {{this.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "BuyTrade");
                                                                       this.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0,false), "Selector");
                                                                       this.put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "SellTrade");
                                                                      }};
        // One iteration per source key; every branch below tests the same key.
        while (keyIter.hasNext()) {
            try {
                String key = keyIter.next();

                // The translator receives the original "key=value" line text.
                String jtKeyValue = key + "=" + defaultMap.get(key);
                String jtValue = defaultMap.get(key);
                // A null result means the translator has no hotkey mapping for this line; the rest
                // of the loop still runs for the key.
                Map.Entry<String,KeyStroke> keyValues = JTraderProfileTranslator.getPTAKeyValue4JTKeyValue(jtKeyValue);
                if(keyValues!=null){
                    String ptaKey = keyValues.getKey();
                    KeyStroke ptaValue = keyValues.getValue();
                  //remove default shortcut if other key already attached to this view.
                    if(defaultKeyStrokToolMap.containsKey(ptaValue)){
                            // Clears the default so the built-in keystroke is not assigned to two
                            // tools.
                            Utils.setDefaultShortcutForTool(defaultKeyStrokToolMap.get(ptaValue), null);
                    }
                    if(ptaKey!=null && ptaValue!=null){
                    // The part before the first dot names the target. "BuyTrade.tool" writes
                    // shortcut and shortcutmodifiers under trading_tools/BuyTrade; a
                    // ".functionKey" name writes <name>.keyCode and <name>.keyMod on the user
                    // node.
                    String hotKeyName=ptaKey.split("\\.")[0];
                    if(ptaKey.endsWith(".functionKey")){
                        defaultNode.put(hotKeyName+".keyCode", String.valueOf(ptaValue.getKeyCode()));
                        defaultNode.put(hotKeyName+".keyMod", String.valueOf(ptaValue.getModifiers()));
                    }
                    if(ptaKey.endsWith(".tool")){
                        Preferences toolNode = toolsSettingsNode.node(hotKeyName);
                        toolNode.put("shortcut", String.valueOf(ptaValue.getKeyCode()));
                        toolNode.put("shortcutmodifiers", String.valueOf(ptaValue.getModifiers()));
                    }
                }
                }
                //** End HotKey conversion **//
                if (validateKey(key, "client.showAlerts"))
                    defaultNode.put("displayAlertsPopup", jtValue);
                // Each validateKey call also records its expected key as not found unless already
                // seen, so every key tested in this loop appears in the report, migrated or not.
                if (validateKey(key, "client.showFillAlerts"))
                    defaultNode.put("displayFillAlertsPopup", jtValue);
                if (validateKey(key, "client.showFillAlertsFiltered"))
                    defaultNode.put("filterFillAlertsPopup", jtValue);
                if (validateKey(key, "client.showRFQAlerts"))
                    defaultNode.put("displayRFQAlertsPopup", jtValue);
                if (validateKey(key, "client.audibleAlerts"))
                    defaultNode.put("audibleAlerts", jtValue);
                if (validateKey(key, "client.showWindowCloseWarning"))
                    defaultNode.put("windowAlerts", jtValue);
                if (validateKey(key, "client.restoreMessages"))
                    defaultNode.put("messagesToFront", jtValue);

                // Sound entries are converted to file URLs by getFilePath. The file is stored only
                // when Utils.canPlaySound accepts it, but its enabled flag is set to "true" either
                // way.
                if (key.startsWith("client.sound")) {
                    // default Sounds Index
                    key = key.trim();
                    // A null result skips all ten sound branches below for this key.
                    String soundFile = getFilePath(jtValue);

                    // validateKey uses exact equality, so "client.sound1" does not match
                    // "client.sound10".
                    if (validateKey(key, "client.sound0") && soundFile != null) {
                        // A path the URL constructor rejects throws MalformedURLException, which
                        // the per-key catch logs.
                        if(Utils.canPlaySound(new URL(soundFile)))
                        soundsNode.put("0", soundFile);
                        soundsEnabledNode.put("0", "true");
                    }

                    if (validateKey(key, "client.sound1") && soundFile != null) {
                        if(Utils.canPlaySound(new URL(soundFile)))
                        soundsNode.put("1", soundFile);
                        soundsEnabledNode.put("1", "true");
                    }

                    if (validateKey(key, "client.sound2") && soundFile != null) {
                        if(Utils.canPlaySound(new URL(soundFile)))
                        soundsNode.put("2", soundFile);
                        soundsEnabledNode.put("2", "true");
                    }

                    if (validateKey(key, "client.sound3") && soundFile != null) {
                        if(Utils.canPlaySound(new URL(soundFile)))
                        soundsNode.put("3", soundFile);
                        soundsEnabledNode.put("3", "true");
                    }

                    if (validateKey(key, "client.sound4") && soundFile != null) {
                        if(Utils.canPlaySound(new URL(soundFile)))
                        soundsNode.put("4", soundFile);
                        soundsEnabledNode.put("4", "true");
                    }

                    if (validateKey(key, "client.sound5") && soundFile != null) {
                        if(Utils.canPlaySound(new URL(soundFile)))
                        soundsNode.put("5", soundFile);
                        soundsEnabledNode.put("5", "true");
                    }

                    if (validateKey(key, "client.sound6") && soundFile != null) {
                        if(Utils.canPlaySound(new URL(soundFile)))
                        soundsNode.put("6", soundFile);
                        soundsEnabledNode.put("6", "true");
                    }

                    if (validateKey(key, "client.sound7") && soundFile != null) {
                        if(Utils.canPlaySound(new URL(soundFile)))
                        soundsNode.put("7", soundFile);
                        soundsEnabledNode.put("7", "true");
                    }

                    if (validateKey(key, "client.sound8") && soundFile != null) {
                        if(Utils.canPlaySound(new URL(soundFile)))
                        soundsNode.put("8", soundFile);
                        soundsEnabledNode.put("8", "true");
                    }

                    if (validateKey(key, "client.sound9") && soundFile != null) {
                        if(Utils.canPlaySound(new URL(soundFile)))
                        soundsNode.put("9", getFilePath(jtValue));
                        soundsEnabledNode.put("9", "true");
                    }

                    // sound10 and sound11 are only recorded as found; nothing is written for them.
                    if (validateKey(key, "client.sound10")) {
                    }

                    if (validateKey(key, "client.sound11")) {
                    }
                }
                // Default colour
                if (key.startsWith("client.colour")) {
                    // The first four characters are dropped and the rest is parsed as base 16,
                    // then stored in decimal: a remainder of "ff0000" becomes "16711680". Text
                    // that is too short or not hex throws, and the per-key catch logs it.
                    String colorHexValue = jtValue.substring(4);
                    int colorIntValue = Integer.parseInt(colorHexValue, 16);
                    String colorStringIntValue = String.valueOf(colorIntValue);

                    if (validateKey(key, "client.colour0"))// Bid Normal Color
                        defaultNode.put("BidNormalColorFg", colorStringIntValue);
                    if (validateKey(key, "client.colour1"))// Bid Rising Color
                        defaultNode.put("BidRisingColorFg", colorStringIntValue);
                    if (validateKey(key, "client.colour2"))// Bid Falling Color
                        defaultNode.put("BidFallingColorFg", colorStringIntValue);
                    if (validateKey(key, "client.colour44"))// Bid On Market background
                        defaultNode.put("BidOnMarketBg", colorStringIntValue);
                    if (validateKey(key, "client.colour45"))// Bid On Market foreground
                        defaultNode.put("BidOnMarketFg", colorStringIntValue);
                    if (validateKey(key, "client.colour3"))// Offer Normal Color
                        defaultNode.put("OfferNormalColorFg", colorStringIntValue);
                    if (validateKey(key, "client.colour4"))// Offer Rising Color
                        defaultNode.put("OfferRisingColorFg", colorStringIntValue);
                    if (validateKey(key, "client.colour5"))// Offer Falling Color
                        defaultNode.put("OfferFallingColorFg", colorStringIntValue);
                    if (validateKey(key, "client.colour46"))// Offer On Market Background
                        defaultNode.put("OfferOnMarketBg", colorStringIntValue);
                    if (validateKey(key, "client.colour47"))// Offer On Market Foreground
                        defaultNode.put("OfferOnMarketFg", colorStringIntValue);
                    if (validateKey(key, "client.colour6"))// Last Normal Color
                        defaultNode.put("LastNormalColor", colorStringIntValue);
                    if (validateKey(key, "client.colour7"))// Last Rising Color
                        defaultNode.put("LastRisingColor", colorStringIntValue);
                    if (validateKey(key, "client.colour8"))// Last Falling Color
                        defaultNode.put("LastFallingColor", colorStringIntValue);
                }

            } catch (Exception e) {
                // The logged message does not name the failing key; processing carries on with the
                // next one.
                logger.log(Level.ERROR, "exception while migrating general settings");
            }
        }
    }

    /**
     * Rebuilds a file URL from a drive path. It keeps the first character of the part before the
     * first colon plus the text between the first and second colons: "C:/sounds/a.wav" becomes
     * "file:/C:/sounds/a.wav". Null or empty input, or text without a colon, yields null.
     */
    private String getFilePath(String filelDir) {
        try {
            if (filelDir == null || filelDir.isEmpty())
                return null;
            // Text after a second colon is dropped, because only the first two parts are used.
            String[] fileLocation = filelDir.split(":");
            filelDir = fileLocation[0].charAt(0) + ":" + fileLocation[1];

            if (!filelDir.startsWith("file:/"))
                filelDir = "file:/" + filelDir;
            return filelDir;
        } catch (Exception e) {
            logger.log(Level.ERROR, e);
        }
        return null;
    }

    /**
     * Marks the product's system/login node with the environment text from the UserDefined
     * resource, before the export writes system.xml.
     */
    private void prepareSystemProperties() throws IOException, BackingStoreException {
        Preferences systemNode = Config.getProductNode().node("system");
        systemNode.node("login").put("environment", bundle.getString("UserDefined"));
    }

    /**
     * Writes both nodes to system.xml and login.xml in the settings folder, system first; the
     * files are overwritten if present.
     */
    private void migrateLoginSettings(Preferences systemNode, Preferences loginNode) throws IOException, BackingStoreException {
        File systemSettings = new File(currentAppSettingDir, SYSTEM_FILE);
        File loginSettings = new File(currentAppSettingDir, LOGIN_FILE);
        flushTree(systemNode, systemSettings);
        flushTree(loginNode, loginSettings);
    }

    /**
     * Exports the node and its children as XML, then flushes the node to its backing store; the
     * stream stays open if either call throws.
     */
    private void flushTree(Preferences node, File file) throws IOException, BackingStoreException {
        FileOutputStream fos = new FileOutputStream(file);
        logger.log(Level.INFO, "Writing login preference to: " + node);
        node.exportSubtree(fos);
        node.flush();
        fos.close();
    }

    /**
     * In demo mode the marker is democomms.log instead of login.xml; conversion is needed only
     * when the marker file is absent.
     */
    private boolean isLoginConvertionRequired() {
        boolean isLoginConvertionRequired = false;
        if (DemoContext.INSTANCE.isDemo()) {
            File loginSettings = new File(currentAppSettingDir, "democomms.log");
            isLoginConvertionRequired = !loginSettings.exists();
        } else {
            File loginSettings = new File(currentAppSettingDir, LOGIN_FILE);
            isLoginConvertionRequired = !loginSettings.exists();
        }
        return isLoginConvertionRequired;
    }

    /**
     * Conversion is needed only if <user>.xml is missing from the config folder and from both its
     * jtrader and promark subfolders.
     */
    private boolean isDesktopConvertionRequiredForPTA(String userName){
    	String fileName = userName+FE_XML;
    	//the pta config file in conf folder
    	File ptaOriginalProfile = new File(Config.getConfigDirectory(), fileName);
    	//the sub folder named with product type
    	File jtraderProfileWithGUIType = new File(Config.getConfigDirectory().getPath()+File.separator+"jtrader", fileName);
    	File promarkProfileWithGUIType = new File(Config.getConfigDirectory().getPath()+File.separator+"promark", fileName);
    	return !ptaOriginalProfile.exists() && !jtraderProfileWithGUIType.exists() && !promarkProfileWithGUIType.exists();
    }
    
    /**
     * Also true when the file exists but the user node has no firstLogin key or it is true, since
     * the default passed is true.
     */
    private boolean isDesktopConvertionRequired(String userName) {
        File userNameSettings = new File(currentAppSettingDir, userName + FE_XML);
        return !userNameSettings.exists() || Config.getUserNode().getBoolean("firstLogin", true);
    }

    /**
     * Reads the "live" launch property; only "true" in any case counts, and the default passed is
     * "false".
     */
    private boolean isLiveEnvironment() {
        String p = SystemPropertyReader.getJNLPProperty(SYSTEM_PROPERTY_LIVE_ENVIRONMENT, "false");
        return p.equalsIgnoreCase("true");
    }

    /**
     * Splits each line at its first '=' rather than using java.util.Properties, so there is no
     * escaping or trimming. "client.sound0=C:/a.wav" gives key "client.sound0" and value
     * "C:/a.wav", and a value may itself contain '='. Lines without '=' are ignored.
     */
    private void readMainProperties(String jtraderUsername, File jTraderProperties) throws Exception {
    	
        Map<String, String> properties = new HashMap<String, String>();
        // Registered before reading, so a second call for the same user replaces the earlier map
        // even if reading then fails.
        userProperties.put(jtraderUsername, properties);
        BufferedReader reader = new BufferedReader(new FileReader(jTraderProperties));
        while (true) {
            String s = reader.readLine();
            if (s == null)
                break;
            int equalsIndex = s.indexOf("=");
            if (equalsIndex != -1) {
                String key = s.substring(0, equalsIndex);
                String value = s.substring(equalsIndex + 1, s.length());
                properties.put(key, value);
            }
        }
        reader.close();
    }

    /**
     * Reads <user>_0.properties, <user>_1.properties and so on, stopping at the first missing
     * index: files _0, _1 and _3 give two desktops. Each desktop adds a map of windowN to window
     * properties, plus names and titles to the name lists.
     */
    private void readDesktopProperties(String tmpConfigFolder,String jtraderUsername) throws Exception {
        File jtraderDir = new File(tmpConfigFolder);
        desktopNameList.clear();
        int desktopCount = 0;
        while (true) {
            // Numbering must be contiguous from 0; a missing _0 file means no desktops at all.
            File desktopFile = new File(jtraderDir, jtraderUsername + "_" + desktopCount + ".properties");
            if (!desktopFile.exists())
                break;
            BufferedReader reader = new BufferedReader(new FileReader(desktopFile));
            // Desktops are appended to any list already held for this user.
            List userDesktops = (List) desktops.get(jtraderUsername);
            if (userDesktops == null) {
                userDesktops = new ArrayList();
                desktops.put(jtraderUsername, userDesktops);
            }
            Map<String, Map> desktopProperties = new HashMap<String, Map>();
            userDesktops.add(desktopProperties);
            List<String> properties = new ArrayList<String>();
            int windowCount = 0;
            while (true) {
                String s = reader.readLine();
                if (s == null)
                    break;

                // The count line must hold an integer after '='; otherwise NumberFormatException
                // propagates to the caller's catch.
                if (s.startsWith("windows.count")) {
                    String count = s.substring(s.indexOf("=") + 1, s.length());
                    windowCount = Integer.parseInt(count);
                }

                properties.add(s);

            }
            reader.close();

            // Creates window0 to windowN-1 up front; only these keys can receive properties below.
            for (int i = 0; i < windowCount; i++) {
                String windowKey = WINDOW + i;
                desktopProperties.put(windowKey, new HashMap<String, String>());
            }

            List<String> desktopWindowNameList = new ArrayList<String>();
            int dotIndex = 0;
            int equalsIndex = 0;
            String property = null;
            String value = null;
            for (String s : properties) {
                // windowN.property=value lines belong to the window map windowN
                if (s.startsWith(WINDOW) && !s.contains(WINDOW_COUNT)) {
                    // The window key ends at the first dot and the property runs to the first '=':
                    // "window0.DOM.bounds=1,2,3,4" stores "DOM.bounds" = "1,2,3,4" in window0. A
                    // window index not below windows.count finds no map and throws.
                    dotIndex = s.indexOf('.');
                    String windowKey = s.substring(0, s.indexOf("."));
                    Map windowMap = desktopProperties.get(windowKey);
                    equalsIndex = s.indexOf("=");
                    property = s.substring(dotIndex + 1, equalsIndex);
                    value = s.substring(equalsIndex + 1, s.length());
                    windowMap.put(property, value);
                    // Titles are gathered per desktop for desktopAllWindowsNameList.
                    if (property.equalsIgnoreCase("title")) {
                        desktopWindowNameList.add(value);
                    }
                } else if (s.startsWith("name")) {
                    // Every line starting with "name" adds its value as a desktop name, so two
                    // such lines in one file add two names.
                    dotIndex = s.indexOf('.');
                    equalsIndex = s.indexOf("=");
                    property = s.substring(dotIndex + 1, equalsIndex);
                    value = s.substring(equalsIndex + 1, s.length());
                    desktopNameList.add(value);
                }
            }
            // One title list per desktop file, in file order.
            desktopAllWindowsNameList.add((ArrayList) desktopWindowNameList);
            desktopCount++;
        }

    }

    /**
     * Writes one desktop under desktopNode/<count>: its state, then windows. Tabbed and other
     * known windows come first, then charts, then scroll tickers. Each writer starts at the index
     * returned by the previous one, and the final index becomes the window count.
     */
    private void writePromarkPrefs(Map<String, Map> jtraderDesktop, Preferences desktopNode, File promarkSettings, int count,
            String desktopName) throws Exception {
        // Rewritten for each desktop, so it ends as the index of the last desktop plus one.
        desktopNode.put("count", String.valueOf(count + 1));
        Preferences desktop = desktopNode.node(String.valueOf(count));

        // The state node gets visibility, the key "iconfied" as spelled here, and the desktop
        // name.
        Preferences windowsStateNode = desktop.node("state");
        windowsStateNode.put("visible", "true");
        windowsStateNode.put("iconfied", "false");
        windowsStateNode.put("name", desktopName);
        windowsStateNode.put("visible", "true");
        Preferences windowsNode = windowsStateNode.node("windows");
        windowsNode.put("selected", "0");

        int windowCount = 0;
        windowCount = writeTabbedWindows(jtraderDesktop, windowsNode);
        // Each writer receives the index returned by the one before it and returns the index after
        // the last window it wrote.
        windowCount = writeChartsWindow(jtraderDesktop, windowsNode, windowCount++);
        windowCount = writeScrollTickerWindow(jtraderDesktop, windowsNode, windowCount++);
        windowsNode.put("count", String.valueOf(windowCount));
        logger.log(Level.INFO, "Writing Pro-Mark profile to: " + promarkSettings);
    }

    /**
     * Writes a window node for each known window class in this desktop and returns how many were
     * written. Windows are visited in HashMap order, so node numbers need not follow the source
     * window numbers. Charts, scroll tickers and unknown classes are skipped here.
     */
    private int writeTabbedWindows(Map<String, Map> windowProperties, Preferences windowsStateNode) {
        Iterator<String> keys = windowProperties.keySet().iterator();
        // Increments here give each written window the next consecutive node name, starting at
        // "0".
        Integer count = new Integer(0);
        int j = 0;

        while (keys.hasNext()) {
            String key = keys.next();
            Map<String, String> map = windowProperties.get(key);
            String windowClass = map.get("CLASS");
            String bounds = map.get("bounds");
            String title = map.get("title");
            // The main frame becomes a tabbed window holding all eight tabs, each tab filled from
            // this window's properties.
            if ("peltalor.ui.MainFrame".equals(windowClass)) {
                // tabbed window here
                Preferences windowInstance = writeWindow(title, windowsStateNode, "com.peltalor.tools.newwindow.ProMarkTabbedWindow",
                        bounds, count++);
                Preferences stateNode = windowInstance.node("state");

                // Always the eight titles added in the static block.
                int tabbedWindowTabCount = tabNames.size();
                Preferences contentNode = stateNode.node("content");
                Preferences tabNode = contentNode.node("tabs");
                tabNode.put("visible", "true");

                // Calculate selected tab
                int selectedTab = tabNames.indexOf(map.get("tab"));
                // The saved "tab" value is looked up among the bundle titles; a value equal to the
                // third title gives 2, and no match selects tab 0.
                selectedTab = selectedTab < 0 ? 0 : selectedTab;
                tabNode.putInt("selected", selectedTab);
                // End

                tabNode.put("count", String.valueOf(tabbedWindowTabCount));
                // Tab names are written as name.0 to name.7 in tabNames order.
                for (int i = 0; i < tabbedWindowTabCount; i++) {
                    tabNode.put("name." + i, tabNames.get(i));
                }

                // Each writer finds its own tab node by title and reads the same window map.
                writeHotQuotesNode(tabNode, windowProperties, key);
                writeAccountsNode(tabNode, windowProperties, key);
                writeMatrixNode(tabNode, windowProperties, key);
                writeOptionsNode(tabNode, windowProperties, key);
                writePositionsNode(tabNode, windowProperties, key);
                writeStatusNode(tabNode, windowProperties, key);
                writeStrategiesNode(tabNode, windowProperties, key);

                j++;
            } else if ("peltalor.ui.DOMFrame".equals(windowClass)) {
                // DOM windows use DOM.bounds instead of bounds. Commas in the contract become
                // slashes, so "EX,COMM,DATE" becomes "EX/COMM/DATE", and a missing contract
                // becomes "".
                bounds = map.get("DOM.bounds");
                String contract = map.get("DOM.contract");
                contract = contract == null ? "" : contract.replace(",", "/");
                String disableTrading = map.get("DOM.disable");
                disableTrading = disableTrading == null ? "false" : disableTrading;

                // The window title is "DOM: " followed by the converted contract.
                String s = "DOM: " + contract;
                Preferences windowInstance = writeWindow(s, windowsStateNode, "com.peltalor.tools.dom.DOMWindow", bounds, count++);
                Preferences stateNode = windowInstance.node("state");
                Preferences contentNode = stateNode.node("content");
                Preferences contractNode = contentNode.node("contract");
                Preferences domNode = contentNode.node("DOM");
                contractNode.put("contract", contract);
                domNode.put("disableTrading", disableTrading);

                // Account and lots come from the DOM.* keys, and the converted contract becomes
                // the handler's selected tradable.
                createHandlerNode("orderhandler", contentNode, map.get("DOM.account"), map.get("DOM.lots"), contract);
            } else if ("peltalor.ui.reflector.Reflector".equals(windowClass)) {
                String contract = map.get("contract");
                contract = contract == null ? "" : contract.replace(",", "/");
                // The title is the converted contract followed by " - Reflector".
                String s = contract + " - Reflector";
                Preferences windowInstance = writeWindow(s, windowsStateNode, "com.peltalor.tools.reflector.RflrWindow", bounds, count++);
                Preferences stateNode = windowInstance.node("state");
                // createContentNode already writes an orderHandler child with the same account,
                // lots and contract; the next call writes those keys again.
                Preferences contentNode = createContentNode(map, contract, stateNode);
                createHandlerNode("orderHandler", contentNode, map.get("account"), map.get("aplots"), contract);
            } else if ("peltalor.ui.options.StrategyCalculator".equals(windowClass)) {
                // The strategy manager window gets only its class, title, defaults and bounds.
                writeWindow("Strategy Manager", windowsStateNode, "com.peltalor.tools.strategy.StrategyWindow", bounds, count++);
            } else if ("peltalor.ui.options.ListTicker".equals(windowClass)) {
                // The list ticker gets fixed content flags rather than values from the source.
                Preferences windowInstance = writeWindow("List Ticker", windowsStateNode, "com.peltalor.tools.listticker.ListTickerWindow",
                        bounds, count++);
                Preferences stateNode = windowInstance.node("state");
                createListTicketContentNode(stateNode);
            } else if ("peltalor.ui.TradeFrame".equals(windowClass)) {
                // The trade ticket content is rebuilt from the window map, with one sub-node per
                // ticket kind that is switched on.
                Preferences windowInstance = writeWindow("Trade Ticket", windowsStateNode,
                        "com.peltalor.tools.jtticket.JTTradeTicket", bounds, count++);
                Preferences stateNode = windowInstance.node("state");
                createTradeTicketContentNode(map, stateNode);
            }
        }
        // The number of windows written, which is also the next free node index.
        return count;
    }

    /**
     * Null or anything other than "true" in any case gives false.
     */
    private boolean getBoolean(String strValue) {
        boolean boolVal = false;
        if (strValue != null && strValue.equalsIgnoreCase("true"))
            boolVal = true;
        return boolVal;
    }

    /**
     * Reports whether the map has the key and records the result. true is written on every hit,
     * false only when the key has never been recorded, so a key found once stays true: a miss then
     * a hit gives true, and a hit then a miss also stays true.
     */
    private boolean validateMapKey(Map<String, String> map, String key) {
        boolean result = false;
        if (map.containsKey(key)) {
            validationMap.put(key, true);
            result = true;
        } else if (!validationMap.containsKey(key)) {
            validationMap.put(key, false);
        }
        return result;
    }

    /**
     * Exact comparison of the current key with the expected one, recorded in validationMap the
     * same way as validateMapKey.
     */
    private boolean validateKey(String key, String myKey) {
        boolean result = false;
        if (key.equals(myKey)) {
            validationMap.put(key, true);
            result = true;
        } else if (!validationMap.containsKey(myKey)) {
            validationMap.put(myKey, false);
        }
        return result;
    }

    /**
     * Top-level ticket fields come from unprefixed keys, and missing strings become "". The block,
     * oco and cross flags are true only for "true". The normal ticket is always written; cross,
     * block and oco sub-nodes only when their flags are set.
     */
    private Preferences createTradeTicketContentNode(Map<String, String> map, Preferences stateNode) {
        Preferences contentNode = stateNode.node("content");
        contentNode.put("buysell", getPropertyValue(map.get("buysell")));
        contentNode.put("inactive", getPropertyValue(map.get("inactive")));
        contentNode.put("monitorcrossdom", getPropertyValue(map.get("monitorcrossdom")));
        contentNode.put("basis", getPropertyValue(map.get("basis")));
        contentNode.put("closeafter", getPropertyValue(map.get("closeafter")));
        contentNode.put("account", getPropertyValue(map.get("account")));
        boolean block = getBoolean(map.get("block"));
        contentNode.putBoolean("block", block);
        boolean oco = getBoolean(map.get("oco"));
        contentNode.putBoolean("oco", oco);
        contentNode.put("monitorcrossprice", getPropertyValue(map.get("monitorcrossprice")));
        boolean againstActual = getBoolean(map.get("againstactual"));
        contentNode.putBoolean("againstactual", againstActual);
        boolean cross = getBoolean(map.get("cross"));
        contentNode.putBoolean("cross", cross);
        // Normal Node
        createTradeTicketSubNodes("normal", map, contentNode);
        // All ticket kinds share one "model" child, so its values come from the last kind written,
        // for example oco when oco is on.
        createTradeTicketModelNode("normal", map, contentNode);
        if (cross) {
            createTradeTicketSubNodes("cross", map, contentNode);
            createTradeTicketModelNode("cross", map, contentNode);
        }

        if (block) {
            createTradeTicketSubNodes("block", map, contentNode);
            createTradeTicketModelNode("block", map, contentNode);
        }

        if (oco) {
            createTradeTicketSubNodes("oco", map, contentNode);
            createTradeTicketModelNode("oco", map, contentNode);
        }
        return contentNode;
    }

    /**
     * Returns the value unchanged unless it is null or blank, in which case the default is
     * returned; a value with surrounding spaces is kept with them.
     */
    private String getPropertyValue(String value, String defValue) {
        String strValue = defValue;
        if (value != null && value.trim().length() > 0)
            strValue = value;
        return strValue;
    }

    private String getPropertyValue(String value) {
        return getPropertyValue(value, "");
    }

    /**
     * Reads keys prefixed with the ticket kind, such as "normal.lots" or "cross.price". Contract
     * and commodity commas become slashes, and missing values become "".
     */
    private void createTradeTicketSubNodes(String nodeName, Map<String, String> map, Preferences contentNode) {
        Preferences ticketNameNode = contentNode.node(nodeName);
        ticketNameNode.put("lots", getPropertyValue(map.get(nodeName + ".lots")));
        String contract = map.get(nodeName + ".contract");
        contract = contract == null ? "" : contract.replace(",", "/");
        ticketNameNode.put("contract", contract);
        ticketNameNode.put("clipsizemax", getPropertyValue(map.get(nodeName + ".clipsizemax")));
        ticketNameNode.put("clipsizefixed", getPropertyValue(map.get(nodeName + ".clipsizefixed")));
        ticketNameNode.put("ordertype", getPropertyValue(map.get(nodeName + ".ordertype")));
        ticketNameNode.put("clipsizemin", getPropertyValue(map.get(nodeName + ".clipsizemin")));
        ticketNameNode.put("open", getPropertyValue(map.get(nodeName + ".open")));
        ticketNameNode.put("ref", getPropertyValue(map.get(nodeName + ".ref")));
        ticketNameNode.put("price", getPropertyValue(map.get(nodeName + ".price")));
        ticketNameNode.put("price2", getPropertyValue(map.get(nodeName + ".price2")));
        String commodity = map.get(nodeName + ".commodity");
        commodity = commodity == null ? "" : commodity.replace(",", "/");
        ticketNameNode.put("commodity", commodity);
        ticketNameNode.put("account", getPropertyValue(map.get(nodeName + ".account")));
        ticketNameNode.put("specHedge", getPropertyValue(map.get(nodeName + ".specHedge")));
        ticketNameNode.put("exchange", getPropertyValue(map.get(nodeName + ".exchange")));
    }

    /**
     * Ticket mode is "2" only when tickettype is "1", otherwise "1". openclose is "0" when
     * <kind>.open is "true", otherwise "1". Tracking price and context are fixed at -1 and 0.
     */
    private void createTradeTicketModelNode(String nodeName, Map<String, String> map, Preferences contentNode) {
        Preferences modelNode = contentNode.node("model");
        modelNode.put("inactive", getPropertyValue(map.get("inactive")));
        String ticketType = map.get("tickettype");
        String strTicketType = "1";
        if (ticketType != null && ticketType.equalsIgnoreCase("1"))
            strTicketType = "2";
        modelNode.put("ticketmode", strTicketType);
        modelNode.put("trackingPrice", "-1");
        modelNode.put("inactiveEnabled", getPropertyValue(map.get("inactive")));
        String openClose = map.get(nodeName + ".open");
        String strOpenClose = "1";
        if (openClose != null && openClose.equalsIgnoreCase("true"))
            strOpenClose = "0";
        modelNode.put("openclose", strOpenClose);
        modelNode.put("ticketcontext", "0");
        modelNode.put("speculativeHedgeType", getPropertyValue(map.get(nodeName + ".specHedge")));

        String contract = map.get(nodeName + ".contract");
        contract = contract == null ? "" : contract.replace(",", "/");
        // The handler takes the unprefixed account but prefixed lots and clip sizes: clipsizemax
        // becomes clipsize and clipsizemin becomes minclipsize.
        Preferences orderHandlerNode = createHandlerNode("orderhandler", modelNode, map.get("account"), map.get(nodeName
                + ".lots"), contract, map.get(nodeName + ".clipsizemax"), map.get(nodeName + ".clipsizemin"));
        orderHandlerNode.put("masterclass", "com.peltalor.generalgui.ui.orders.DefaultOrderHandler");
    }

    /**
     * Fixed list ticker settings: all instrument types on and volume 100.
     */
    private Preferences createListTicketContentNode(Preferences stateNode) {
        Preferences contentNode = stateNode.node("content");
        contentNode.putBoolean("strategies", true);
        contentNode.putBoolean("strat_alert", true);
        contentNode.putBoolean("future", true);
        contentNode.putInt("volume", 100);
        contentNode.putBoolean("block", true);
        contentNode.putBoolean("rfq", true);
        contentNode.putBoolean("option", true);
        return contentNode;
    }

    /**
     * Builds the reflector content node. Preferences.put rejects null values, so the window must
     * carry implied, settings.holdorders, settings.holdprices, reflectorPriceActiveDOM,
     * expandright and settings.setProtection. A missing one throws NullPointerException and ends
     * this user's migration before the export.
     */
    private Preferences createContentNode(Map<String, String> map, String contract, Preferences stateNode) {
        Preferences contentNode = stateNode.node("content");
        contentNode.put("ImpliedPrices", map.get("implied"));
        contentNode.put("HoldOrders", map.get("settings.holdorders"));
        contentNode.put("HoldPrices", map.get("settings.holdprices"));
        contentNode.put("tradable", contract);
        contentNode.putInt("Lots", 0);
        contentNode.putInt("NumOfRows", 10);// TODO hardcoded
        contentNode.put("ACTIVE_DOM_CONTROL_SELECTED", map.get("reflectorPriceActiveDOM"));
        contentNode.put("expandright", map.get("expandright"));
        // This handler uses the account and aplots keys of the reflector window.
        createHandlerNode("orderHandler", contentNode, map.get("account"), map.get("aplots"), contract);
        contentNode.put("ShowProtectionPanel", map.get("settings.setProtection"));
        createProtectionAttributesNode("protectionAttributes", contentNode, map);
        return contentNode;
    }

    /**
     * Copies protection settings. stopType is STOP when protection.stop is "true", otherwise
     * TRAILING_STOP when protection.trStop is "true", otherwise absent. Each enabled profit target
     * keeps its own number: with targets 1 and 3 on, keys profit.1.* and profit.3.* are written
     * and numberOfProfitTargets is 2.
     */
    private void createProtectionAttributesNode(String nodeName, Preferences contentNode, Map<String, String> map) {
        int numberOfProfitTargets = 0;
        Preferences protectionNode = contentNode.node(nodeName);
        // protect, stop ticks and frequency must exist in the map, because put rejects null
        // values.
        protectionNode.put("protect", map.get("protection.protect"));
        protectionNode.put("lossLimit", map.get("protection.stop.ticks"));
        protectionNode.put("frequency", map.get("protection.stop.freq"));

        if ("true".equals(map.get("protection.stop"))) {
            protectionNode.put("stopType", ProtectionOrderSpecification.StopType.STOP.toString());
        } else if ("true".equals(map.get("protection.trStop"))) {
            protectionNode.put("stopType", ProtectionOrderSpecification.StopType.TRAILING_STOP.toString());
        }

        // Ticks and volume of an enabled target must also be present.
        if (getBoolean(map.get("protection.profit.1.enabled"))) {
            protectionNode.put("profit.1.ticks", map.get("protection.profit.1.ticks"));
            protectionNode.put("profit.1.volume", map.get("protection.profit.1.volume"));
            numberOfProfitTargets++;
        }
        if (getBoolean(map.get("protection.profit.2.enabled"))) {
            protectionNode.put("profit.2.ticks", map.get("protection.profit.2.ticks"));
            protectionNode.put("profit.2.volume", map.get("protection.profit.2.volume"));
            numberOfProfitTargets++;
        }
        if (getBoolean(map.get("protection.profit.3.enabled"))) {
            protectionNode.put("profit.3.ticks", map.get("protection.profit.3.ticks"));
            protectionNode.put("profit.3.volume", map.get("protection.profit.3.volume"));
            numberOfProfitTargets++;
        }
        protectionNode.putInt("numberOfProfitTargets", numberOfProfitTargets);
    }

    /**
     * Hot quotes tab: fixed display flags, two grids, the contract list and an order handler
     * without a tradable.
     */
    private void writeHotQuotesNode(Preferences tabNode, Map<String, Map> windowProperties, String key) {
        Preferences hotQuotesNode = tabNode.node(tabNames.get(0));
        hotQuotesNode.putBoolean("implieds", true);
        hotQuotesNode.putBoolean("IsAggregate", false);
        hotQuotesNode.putBoolean("oneLine", true);

        createGridNode(hotQuotesNode, "HotQuotesGrid", 4);
        createGridNode(hotQuotesNode, "TwoLineHotQuotesGrid", 4);

        Preferences hotQuotesContractsNode = hotQuotesNode.node("contracts");
        Map<String, String> map = windowProperties.get(key);

        // Every key "hotQuotes.TradableItem.<n>" is copied with its suffix as the node key:
        // "hotQuotes.TradableItem.3=EX,COMM,DATE" becomes contracts/3 = "EX/COMM/DATE", so gaps in
        // the numbering are kept.
        Iterator<String> propertyKeys = map.keySet().iterator();
        String hqTradableItemKey = "hotQuotes.TradableItem.";

        while (propertyKeys.hasNext()) {
            String propertyKey = propertyKeys.next();
            if (propertyKey.startsWith(hqTradableItemKey)) {
                // The suffix is everything after the prefix, whatever characters it holds.
                String tradableCount = propertyKey.substring(propertyKey.indexOf(hqTradableItemKey) + hqTradableItemKey.length());
                String tradableValue = map.get(propertyKey);
                tradableValue = tradableValue.replace(",", "/");
                hotQuotesContractsNode.put(tradableCount, tradableValue);
            }
        }
        String tabSelectedAccount = map.get("hotQuotes.account");
        String lots = map.get("hotQuotes.lots");
        createHandlerNode("orderHandler", hotQuotesNode, tabSelectedAccount, lots, null);
    }

    /**
     * Strategies tab: entries 0 to count-1 are read from "strategies.TradableItem.<i>"; a
     * non-numeric count gives 0 entries. A missing entry within the count throws on the replace
     * call.
     */
    private void writeStrategiesNode(Preferences tabNode, Map<String, Map> windowProperties, String key) {
        Preferences strategiesNode = tabNode.node(tabNames.get(7));
        strategiesNode.putBoolean("implieds", true);
        strategiesNode.putBoolean("oneLine", true);

        createGridNode(strategiesNode, "StrategiesGrid", 4);
        createGridNode(strategiesNode, "TwoLineStrategiesGrid", 4);

        Preferences strategiesContractsNode = strategiesNode.node("contracts");
        Map<String, String> map = windowProperties.get(key);

        String hqTradableItemKey = "strategies.TradableItem.";
        int count = getInteger(map.get("strategies.TradableItems.count"));
        for (int i = 0; i < count; i++) {
            String tradableItem = map.get(hqTradableItemKey + i);
            tradableItem = tradableItem.replace(",", "/");
            strategiesContractsNode.put(String.valueOf(i), tradableItem);
        }
        String tabSelectedAccount = map.get("strategies.account");
        String lots = map.get("strategies.lots");
        createHandlerNode("orderHandler", strategiesNode, tabSelectedAccount, lots, null);
    }

    /**
     * The grid/matrix tab is written only when matrix.TradableItem.0 is non-blank. Its first two
     * slash-separated parts become the Exchange and Commodity of row0, so "EX,COMM,DATE" gives EX
     * and COMM. A value without a separator throws.
     */
    private void writeMatrixNode(Preferences tabNode, Map<String, Map> windowProperties, String key) {
        Map<String, String> map = windowProperties.get(key);
        String selectedTradable = map.get("matrix.TradableItem.0");
        if(selectedTradable==null || selectedTradable.trim().length()<=0)
        	return;
        selectedTradable = selectedTradable.replace(",", "/");
        String[] arrSelectedTradable = selectedTradable.split("/");
        Preferences matrixNode = tabNode.node(tabNames.get(1));
        Preferences matrixGridNode = createGridNode(matrixNode, "MatrixGrid", 0);

        // node() creates these empty child nodes, so they appear in the export even without keys.
        matrixGridNode.node("FixedTable");
        matrixGridNode.node("MainTable");

        Preferences matrixModelNode = matrixNode.node("model");
        String tabSelectedAccount = map.get("matrix.account");
        String lots = map.get("matrix.lots");
        Preferences modelRowNode = matrixModelNode.node("row0");
        modelRowNode.putInt("index", 0);
        modelRowNode.put("Exchange", arrSelectedTradable[0]);
        modelRowNode.put("Commodity", arrSelectedTradable[1]);
        modelRowNode.put("className", "com.peltalor.tools.spreadgrid.model.FutureRow");
        // The handler is written twice, as model/orderhandler and as orderHandler on the tab, with
        // the same account, lots and tradable.
        createHandlerNode("orderhandler", matrixModelNode, tabSelectedAccount, lots, selectedTradable);
        createHandlerNode("orderHandler", matrixNode, tabSelectedAccount, lots, selectedTradable);
    }

    /**
     * The options tab is written only when options.TradableItems.count parses to more than 0. The
     * count text is also what the handlers receive as lots. The underlying keeps the first two
     * slash-separated parts of options.op0TradableItem.0.
     */
    private void writeOptionsNode(Preferences tabNode, Map<String, Map> windowProperties, String key) {
        Map<String, String> map = windowProperties.get(key);
        String strLots = map.get("options.TradableItems.count");
        int count = getInteger(strLots);
        if(count<=0)
        	return;
        // createHandlerNode creates the options tab node itself, so the handler keys are stored
        // directly on the tab node.
        Preferences optionsNode = createHandlerNode(tabNames.get(6), tabNode, map.get("options.account"), strLots, null);
        String selectedTradable = map.get("options.op0.optionUnderlying");
        if (selectedTradable != null) {
            selectedTradable = selectedTradable.replace(",", "/");
            optionsNode.put("selectedTradable", selectedTradable);
        }
        String underlying = map.get("options.op0TradableItem.0");
        if (underlying != null) {
            underlying = underlying.replace(",", "/");
            String[] arrUnderlying = underlying.split("/");
            optionsNode.put("underlying", arrUnderlying[0] + "/" + arrUnderlying[1]);
        }

        optionsNode.putBoolean("navigation_bar_visible", true);
        optionsNode.putInt("selected_delivery_months", 0);
        createHandlerNode("TradeButtonBar", optionsNode, map.get("options.account"), strLots, null);

        Preferences oneLineOptionsNode = optionsNode.node("oneLineOptions");
        oneLineOptionsNode.putInt("resizeMode", 4);

        // strikes_visible takes options.op0TradableItems.count, or 0 when that is missing or not
        // numeric.
        int tradableCount = getInteger(map.get("options.op0TradableItems.count"));
        Preferences modelNode = oneLineOptionsNode.node("model");
        modelNode.putInt("strikes_visible", tradableCount);
    }

    /**
     * Positions tab: blank or missing account becomes the null-account marker; filter and currency
     * default to "".
     */
    private void writePositionsNode(Preferences tabNode, Map<String, Map> windowProperties, String key) {
        Map<String, String> map = windowProperties.get(key);
        Preferences positionNode = tabNode.node(tabNames.get(3));
        positionNode.put("selectedAccount", getPropertyValue(map.get("position.account"),NULL_ACCOUNT));
        positionNode.put("selectedPositionFilter", getPropertyValue(map.get("position.sodintraday")));
        positionNode.put("selectedLocalCurrency", getPropertyValue(map.get("position.currency")));
    }

    /**
     * Status tab: account, column layouts for completed and working orders, and filters for both.
     * An account that is blank, missing or "(All)" is stored as the null-account marker.
     */
    private void writeStatusNode(Preferences tabNode, Map<String, Map> windowProperties, String key) {
        Map<String, String> map = windowProperties.get(key);
        Preferences statusNode = tabNode.node(tabNames.get(2));
        String account = map.get("status.account");
        if(account==null || account.trim().length()==0|| account.equals("(All)"))
        	account = NULL_ACCOUNT;
        statusNode.put("account", account);
        Preferences splitterNode = statusNode.node("SPLITTER");
        // The completed and working grids sit under the SPLITTER node; each gets its columns from
        // keys prefixed status.complete. or status.working.
        Preferences completedOrderNode = createGridNode(splitterNode, "CompletedOrders", 32767);

        writeSelectedColumns(map, completedOrderNode, "status.complete.");

        Preferences workingOrdersNode = createGridNode(splitterNode, "WorkingOrders", 32767);
        writeSelectedColumns(map, workingOrdersNode, "status.working.");

        Preferences statusUtilNode = statusNode.node("statusUtil");
        Preferences workingFilterNode = statusUtilNode.node("workingFilter");
        statusUtilNode.node("workingSort");

        // A filter count that is missing or not numeric gives 0, and no filters are written.
        int filterCount = getInteger(map.get("status.working.filter.count"));
        writeFilters(map, workingFilterNode, filterCount, "status.working.filter");

        Preferences completedFilterNode = statusUtilNode.node("completedFilter");
        statusUtilNode.node("completedSort");

        filterCount = getInteger(map.get("status.complete.filter.count"));
        writeFilters(map, completedFilterNode, filterCount, "status.complete.filter");
    }

    /**
     * Returns the third comma-separated part of a bounds string as the width: "10,20,1024,768"
     * gives 1024. Missing bounds or fewer than three parts give 800, and a non-numeric width gives
     * 0.
     */
    private int getWidth(String bounds) {
        int screenWidth = 800;
        if (bounds != null && bounds.length() > 0) {
            String[] arrBounds = bounds.split(",");
            if (arrBounds.length >= 3) {
                screenWidth = getInteger(arrBounds[2]);
            }
        }
        return screenWidth;
    }

    /**
     * Reads <prefix>N.data and <prefix>N.width from N = 0 until a data key is missing or blank.
     * Each column stores its model name and a pixel width equal to the saved fraction times the
     * window width, so 0.25 of 1024 gives 256.
     */
    private void writeSelectedColumns(Map<String, String> map, Preferences ordersTableNode, String keyColumnInfo) {
        int columnCount = 0;
        Preferences columnsNode = ordersTableNode.node("columns");
        int screenWidth = getWidth(map.get("bounds"));
        while (true) {
            String dataKey = keyColumnInfo + columnCount + ".data";
            String widthKey = keyColumnInfo + columnCount + ".width";
            String dataColumn = map.get(dataKey);
            if (dataColumn != null && dataColumn.trim().length() > 0) {
                Preferences column = columnsNode.node(String.valueOf(columnCount));
                // A column number with no entry in columnNames yields null, which put rejects with
                // NullPointerException.
                int columnNumber = getInteger(map.get(dataKey));
                double columnWidth = getDouble(map.get(widthKey));
                String modelColumn = columnNames.get(columnNumber);
                column.put("modelColumn", modelColumn);
                // The cast truncates, so 0.333 of 1000 gives 333.
                column.putInt("width", (int) (columnWidth * screenWidth));
                columnCount++;
            } else {
                break;
            }
        }
        // No count key is written when the first data key is already missing.
        if (columnCount > 0)
            columnsNode.putInt("count", columnCount);
    }

    /**
     * Converts filters 0 to count-1. Entries with a blank value, no class, or a class naming
     * NumericalRangeFilterImpl or RegExFilterImpl are skipped. The rest are routed by column
     * number to the matching filter keys.
     */
    private void writeFilters(Map<String, String> map, Preferences filterNode, int filterCount, String filterString) {
        for (int i = 0; i < filterCount; i++) {
            int column = getInteger(map.get(filterString + i + ".column"));
            String filterColumnValue = map.get(filterString + i + ".value");
            String filterClassValue = map.get(filterString + i + ".class");
            if(filterColumnValue==null || filterColumnValue.trim().length()==0)
            	continue;
            // filters without a class or of type NumericalRangeFilterImpl/RegExFilterImpl are not migrated
            if(filterClassValue==null || filterClassValue.contains("NumericalRangeFilterImpl") || filterClassValue.contains("RegExFilterImpl"))
            	continue;
            // A column that is missing or not numeric parses to 0 (ORDER_ID), which reaches the
            // default case.
            switch (column) {
            case STATUS:
                writeCountAndValues(filterNode, filterColumnValue, "orderState", true);
                break;
            case CHECKED:// Drop thro to exchange
            case EXCHANGE:
                writeCountAndValues(filterNode, filterColumnValue, "exchange", true);
                break;
            case COMMODITY:
                writeCountAndValues(filterNode, filterColumnValue, "commodity", true);
                break;
            case DATE:
                writeCountAndValues(filterNode, filterColumnValue, "tradable", true);
                break;
            case BUY_SELL:
                filterNode.put("buySell", filterColumnValue);
                break;
            case TYPE://Order type
                writeCountAndValues(filterNode, filterColumnValue, "orderType", true);
                break;
            // Filters on these columns are accepted but write nothing.
            case LOTS:
            case PRICE://Limit / Trigger Price
            case PRICE2:
            case FILL_WORK:// Working Lots
            case NUM_FILLS:
            case AVG_PRICE:
            case REFERENCE:
            case REASON:
                break;
            // Accounts and order routes use the FILTERED_*_COUNT / FILTERED_*_KEYn layout written
            // by writeAccountAndOrderRoute.
            case ACCOUNT:
                writeAccountAndOrderRoute(filterNode, filterColumnValue, "FILTERED_TRADER_ACCOUNT_NAME");
                break;
            case USER_ID://User
                // Turns the user value into a prefix pattern: "trader1" becomes "trader1.*".
                filterNode.put("userNameRegex", filterColumnValue + ".*");
                break;
            case GTD://Good Till
                // Without the Count suffix the number of values is stored under the plain name,
                // such as syomsTriggerDateKey, next to syomsTriggerDateKey0 and so on.
                writeCountAndValues(filterNode,filterColumnValue,"syomsTriggerDateKey", false);
                break;
            case PRIORITY:
                writeCountAndValues(filterNode,filterColumnValue,"syomsPriorityKey", false);
                break;
            case OPEN_CLOSE:
                writeCountAndValues(filterNode,filterColumnValue, "openCloseString", true);
                break;
            case ORDER_ROUTE:
                writeAccountAndOrderRoute(filterNode, filterColumnValue, "FILTERED_ORDER_ROUTE_NAME");
            break;
            // Also reached for columns with no case here, such as ORDER_ID, FILLED, CANCEL,
            // SEQUENCE, AMOUNT, TIME_SENT, ESA_REF, EXECUTION_ID, TRIGGER_TIME, APIM_CODE and
            // FILLED_TIME.
            default:
                logger.error("No Column with the specified column number");
                break;
            }
        }
    }

    /**
     * Splits a comma list into a count and numbered keys: "A1,A2" gives <name>_COUNT 2,
     * <name>_KEY0 A1 and <name>_KEY1 A2.
     */
    private void writeAccountAndOrderRoute(Preferences filterNode, String filterColumnValue, String keyName) {
        String[] arrAccounts = filterColumnValue.split(",");
        filterNode.putInt(keyName + "_COUNT", arrAccounts.length);
        for (int k = 0; k < arrAccounts.length; k++) {
            filterNode.put(keyName + "_KEY" + k, arrAccounts[k]);
        }
    }

    /**
     * Splits a comma list into a count and numbered values: "X,Y" for exchange gives exchangeCount
     * 2, exchange0 X and exchange1 Y. With addCount false the count goes under the plain column
     * name.
     */
    private void writeCountAndValues(Preferences filterNode, String filterColumnValue, String columnName, boolean addCount) {
        // String.split drops trailing empty parts, so "X,Y," also counts 2.
        String[] arrExchanges = filterColumnValue.split(",");
        filterNode.putInt(addCount ? columnName + "Count" : columnName, arrExchanges.length);
        for (int j = 0; j < arrExchanges.length; j++) {
            filterNode.put(columnName + j, arrExchanges[j]);
        }
    }

    /**
     * Creates or reuses the child nodeName and writes order handler defaults. Lots come from text,
     * and non-numeric or null becomes 0. The first optional argument sets clipsize and the second
     * minclipsize, each 1 when absent. Account and tradable are stored only when non-blank.
     */
    private Preferences createHandlerNode(String nodeName, Preferences prefNode, String tabSelectedAccount, String lots,
            String selectedTradabel, String... clipSize) {
        // Lots are parsed first; a null lots string gives 0.
        int intLots = getInteger(lots);
        Preferences orderHandlerNode = prefNode.node(nodeName);

        // A blank account leaves any existing selectedAccount untouched.
        if (tabSelectedAccount != null && tabSelectedAccount.trim().length()>0)
            orderHandlerNode.put("selectedAccount", tabSelectedAccount);

        int intClipSize = 1;
        // Omitted varargs arrive as an empty array; a value that is given but not numeric gives 0,
        // not 1.
        if (clipSize != null && clipSize.length > 0) {
            intClipSize = getInteger(clipSize[0]);
        }
        orderHandlerNode.putInt("clipsize", intClipSize);
        orderHandlerNode.putBoolean("useDefaultQuantity", true);
        orderHandlerNode.putInt("lots", intLots);
        orderHandlerNode.putBoolean("implieds", true);
        intClipSize = 1;
        // The second optional value, when present, is the minimum clip size.
        if (clipSize != null && clipSize.length > 1) {
            intClipSize = getInteger(clipSize[1]);
        }
        orderHandlerNode.putInt("minclipsize", intClipSize);
        orderHandlerNode.putInt("orderSpecificationType", 0);
        if (selectedTradabel != null && selectedTradabel.trim().length()>0)
            orderHandlerNode.put("selectedTradable", selectedTradabel);
        return orderHandlerNode;
    }

    /**
     * Parses an int and returns 0 on failure. Integer.parseInt throws NumberFormatException for
     * null too, so null gives 0; so does text with spaces, such as " 5".
     */
    private int getInteger(String lots) {
        int intLots;
        try
        {
        intLots = Integer.parseInt(lots);
        }
        catch (NumberFormatException ne)
        {
          intLots = 0;
        }
        return intLots;


    }

    /**
     * Parses a double and returns 0.0 for unparsable text. Double.parseDouble(null) throws
     * NullPointerException rather than NumberFormatException, and this catch does not take it.
     */
    private double getDouble(String lots) {
        double doubleVal;
        try
        {
        doubleVal = Double.parseDouble(lots);
        }catch (NumberFormatException ne)
        {
          doubleVal = 0.0;
        }

        return doubleVal;
    }

    /**
     * Accounts tab: the default account, a fixed font, selectAll off, and excAccount.0 to
     * excAccount.N-1 under AVAILABLE_ACCOUNTS_NODE when excAccounts.count is above 0.
     */
    private void writeAccountsNode(Preferences tabNode, Map<String, Map> windowProperties, String key) {
        Preferences accountsNode = tabNode.node(tabNames.get(5));
        Map<String, String> map = windowProperties.get(key);
        // defaultAccount must be present, because put rejects a null value.
        accountsNode.put("GROUP_DEFAULT_ACCOUNT", map.get("defaultAccount"));
        accountsNode.put("FONT_KEY", "SansSerif.plain");
        accountsNode.putBoolean("selectAll", false);

        // A missing or non-numeric count gives 0, and the available accounts node is then not
        // created.
        int excAccountCount = getInteger(map.get("excAccounts.count"));
        if(excAccountCount>0){
	        Preferences availableAccountsNode = accountsNode.node("AVAILABLE_ACCOUNTS_NODE");
	        String excAccount = "excAccount.";
	        for (int i = 0; i < excAccountCount; i++) {
	            availableAccountsNode.put(String.valueOf(i), map.get(excAccount + i));
	        }
        }
    }

    /**
     * Creates a grid child with the given resize mode, cell height resizing off, font size bounds
     * of -1, and a font string made of the default family plus "-plain-12".
     */
    private Preferences createGridNode(Preferences hotQuotesNode, String name, int resizeMode) {
        Preferences hotQuotesGridNode = hotQuotesNode.node(name);
        hotQuotesGridNode.putInt("resizeMode", resizeMode);
        hotQuotesGridNode.putBoolean("cellHeightResizingEnabled", false);
        hotQuotesGridNode.put("font", FontManager.getDefaultFontFamily() + "-plain-12");
        hotQuotesGridNode.putInt("minFontSize", -1);
        hotQuotesGridNode.putInt("maxFontSize", -1);

        return hotQuotesGridNode;
    }

    /**
     * Writes window node <count> with its target class and a state node holding default flags, the
     * title and the bounds. Bounds must not be null, because put rejects null values.
     */
    private Preferences writeWindow(String name, Preferences windowsStateNode, String className, String strBounds, Integer count) {
        Preferences windowInstance = windowsStateNode.node(Integer.toString(count));
        windowInstance.put("class", className);
        Preferences stateNode = windowInstance.node("state");
        writeDefaultWindowProperties(stateNode, name);
        stateNode.put("bounds", strBounds);
        return windowInstance;
    }

    /**
     * Every migrated window starts visible, resizable, not iconified and not standalone.
     */
    private void writeDefaultWindowProperties(Preferences node, String name) {
        node.put("name", name);
        node.put("visible", "true");
        node.put("resizable", "true");
        node.put("iconified", "false");
        node.put("standalone", "false");
    }

    /**
     * Adds a window node for each scroll ticker window in the desktop, starting at count, and
     * returns the next free index.
     */
    private int writeScrollTickerWindow(Map<String, Map> jtraderDesktop, Preferences windowsStateNode, int count) {

        Iterator<String> keys = jtraderDesktop.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Map<String, String> map = jtraderDesktop.get(key);
            String windowClass = map.get("CLASS");
            if (windowClass != null && windowClass.equals("peltalor.ui.options.ScrollTicker")) {
                // The index increases only for matching windows, so numbering continues straight
                // on from the previous writer.
                Preferences windowInstance = windowsStateNode.node(Integer.toString(count++));
                windowInstance.put("class", "com.peltalor.tools.scrollticker.ScrollTickerWindow");
                Preferences stateNode = windowInstance.node("state");
                writeDefaultWindowProperties(stateNode, "Scroll Ticker");
                stateNode.put("bounds", map.get("bounds"));
            }
        }
        return count;

    }

    /**
     * Same as the scroll ticker writer but for chart windows, using the bounds key and the title
     * "Charts".
     */
    private int writeChartsWindow(Map<String, Map> jtraderDesktop, Preferences windowsStateNode, int count) {

        Iterator<String> keys = jtraderDesktop.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Map<String, String> map = jtraderDesktop.get(key);
            String windowClass = map.get("CLASS");
            if (windowClass != null && windowClass.equals("peltalor.ui.charts.ChartFrame")) {
                // Each chart window takes the next index after the tabbed and other windows
                // already written.
                Preferences windowInstance = windowsStateNode.node(Integer.toString(count++));
                windowInstance.put("class", "com.peltalor.tools.charts.ChartsWindow");
                Preferences stateNode = windowInstance.node("state");
                writeDefaultWindowProperties(stateNode, "Charts");
                stateNode.put("bounds", map.get("bounds"));
            }
        }
        return count;
    }
}
