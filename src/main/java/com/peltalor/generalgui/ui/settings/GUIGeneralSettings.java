/*
 * Reads and writes the general user settings through a shared GUISettings object: each getter
 * pairs a string key with a fallback value, and most setters store under GENERAL_GROUP. The
 * getDefault... getters read the defaults side instead, through getDefaultInt, getDefaultBoolean
 * or the defaults node, so a settings screen can show or restore defaults. A hotkey is stored as
 * two integer entries, key code and modifiers, under keys built as the item key plus "." plus a
 * suffix, and is rebuilt into a KeyStroke on read. The static initializer reads the window-alerts
 * flag once when the class loads, and the constructor pushes the stored font into FontManager.
 * Most setters only persist a value; setAutoComplete also applies it at once.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.desktop.AbstractManagedWindow;
import com.peltalor.util.autocomplete.AutoTextField;
import com.peltalor.util.config.Config;
import com.peltalor.util.font.FontManager;

import java.awt.Font;
import java.util.prefs.Preferences;

import javax.swing.KeyStroke;

import static com.peltalor.generalgui.ui.settings.GUISettings.GENERAL_GROUP;

/**
 * General user configurable settings.
 */
public final class GUIGeneralSettings {

    // setting keys
    // ticket always on top settings
    public static final String TAB_ON_TOP = "tabOnTop";
    /**
     * Each of these on-top keys is a plain boolean entry; isAlwaysOnTop and setAlwaysOnTop take
     * such a key exactly as given, and the read falls back to false when nothing is stored.
     */
    public static final String TICKET_ON_TOP = "ticketOnTop";
    public static final String BUY_TICKET_ON_TOP = "buyTicketOnTop";
    public static final String SELL_TICKET_ON_TOP = "sellTicketOnTop";
    public static final String SELECTOR_ON_TOP = "selectorOnTop";
    public static final String DOM_ON_TOP = "domOnTop";
    public static final String DOME_ON_TOP = "domeOnTop";
    public static final String FILL_ON_TOP = "fillOnTop";
    public static final String HOTQUOTES_ON_TOP = "hotQuotesOnTop";
    public static final String STATUS_ON_TOP = "statusOnTop";
    public static final String POSITION_ON_TOP = "positionOnTop";
    public static final String MATRIX_ON_TOP = "matrixOnTop";
    public static final String MEL_ON_TOP = "melOnTop";
    public static final String OPTIONS_ON_TOP = "optionsOnTop";

    // values for the account selection method
    public static final int SELECTION_POPUP = 1;
    /**
     * These are the values getSelectionMode returns and setAccountSelectionMode stores; the setter
     * does not check its argument, so any other int is stored and returned as is.
     */
    public static final int SELECTION_COMBO = 2;
    // for charts
    public static final String CHARTS_USERNAME_KEY = "chartsUsername";
    public static final String CHARTS_USERNAME_DEFAULT = "";
    public static final String CHARTS_DOMAIN_KEY = "chartsDomain";
    public static final String CHARTS_DOMAIN_DEFAULT = "http://pats-mq.esignal.com/";

    /**
     * These three flags have no default constants: getPullAllEnabled and getAutoComplete fall back
     * to true, and isToolBarEnabled falls back to false, each written inline at the read.
     */
    public static final String ENABLE_PULLALL_KEY = "enablePullAll";
    public static final String ENABLE_AUTOCOMPLETE_KEY = "enableAutoComplete";
    public static final String ENABLE_JTRADER_SETTINGS_KEY = "enableJtraderSettings";

    /**
     * Suffixes joined to a hot item key with a dot, so item "dom" keeps its key code under
     * "dom.keyCode" and its modifiers under "dom.keyMod"; getHotkey, getDefaultHotkey and both
     * setters must build the same strings.
     */
    public static final String HOTKEY_KEY_CODE_KEY = "keyCode"; //NON-NLS
    public static final String HOTKEY_KEY_MODIFIER_KEY = "keyMod"; //NON-NLS

    /**
     * With nothing stored, getHotkey yields KeyStroke.getKeyStroke(0, 0), a stroke for key code 0,
     * which is KeyEvent.VK_UNDEFINED, with no modifiers.
     */
    public static final int HOTKEY_KEY_CODE_DEFAULT = 0;
    public static final int HOTKEY_KEY_MODIFIER_DEFAULT = 0;

    public static final String LIVE_QUOTES_KEY = "livequotes";
    public static final String STATUS_KEY = "status";
    public static final String MATRIX_KEY = "Matrix";
    public static final String DOME_KEY = "dome";
    public static final String DOM_KEY = "dom";
    public static final String MEL_KEY = "mel";
    public static final String POSITION_KEY = "position";
    public static final String SETTINGS_KEY = "settings";

    public static final String PULL_ALL_FOR_ACCOUNT_KEY = "PULL_ALL_ACCOUNT";
    public static final String PULL_ALL_FOR_CONTRACT_KEY = "PULL_ALL_CONTRACT";

    public static final String PULL_ALL_CONTRACT_BUYS_KEY = "PULL_ALL_BUYS";
    public static final String PULL_ALL_CONTRACT_SELLS_KEY = "PULL_ALL_SELLS";

    public static final String HIT_KEY = "HIT";
    public static final String TAKE_KEY = "TAKE";

    public static final String SHOW_TOOLBAR_KEY = "showToolbar";
    public static final String HIDE_TOOLBAR_KEY = "hideToolbar";

    public static final String NW_HOTQUOTES_KEY = "NW_HOTQUOTES";
    public static final String NW_MATRIX_KEY = "NW_MATRIX";
    public static final String NW_STATUS_KEY = "NW_STATUS";
    public static final String NW_POSITIONS_KEY = "NW_POSITIONS";
    public static final String NW_REPORTS_KEY = "NW_REPORTS";
    public static final String NW_ACCOUNTS_KEY = "NW_ACCOUNTS";
    public static final String NW_OPTIONS_KEY = "NW_OPTIONS";
    public static final String NW_STRATEGIES_KEY = "NW_STRATEGIES";

    private static final String PRICE_TICKER_BAR_SIZE_KEY = "priceTickerBarSize";
    private static final String PRICE_TICKER_SELECTED_ONLY_KEY = "priceTickerSelectedOnly";

    /**
     * Price ticker fallbacks: 6 bars, and all items rather than only the selected ones.
     */
    private static final int PRICE_TICKER_BAR_SIZE = 6;
    private static final boolean PRICE_TICKER_SELECTED_ONLY = false;

    private static final String ALLOW_BULK_HACK = "allowBulk";

    private static final String DEFAULT_IMPLIED_KEY = "implieds";
    private static final String DISPLAY_ALERTS_POPUP_KEY = "displayAlertsPopup";

    private static final String DISPLAY_FILL_ALERTS_POPUP_KEY = "displayFillAlertsPopup";
    private static final String DISPLAY_ORDER_FILLED_ALERTS_POPUP_KEY = "displayOrderFilledAlertsPopup";
    private static final String FILTER_FILL_ALERTS_POPUP_KEY = "filterFillAlertsPopup";
    private static final String FILTER_ORDER_FILLED_ALERTS_POPUP_KEY = "filterOrderFilledAlertsPopup";
    private static final String DISPLAY_RFQ_ALERTS_POPUP_KEY = "displayRFQAlertsPopup";

    private static final String AUDIBLE_ALERTS_KEY = "audibleAlerts";

    private static final String WINDOW_ALERTS_KEY = "windowAlerts";
    /**
     * Fallbacks used when no user value is stored; getDefault... methods pass the same constants
     * to the defaults lookup, so both sides agree when neither store has an entry.
     */
    public static final boolean DEFAULT_ALERTS_POPUP = true;
    public static final boolean DEFAULT_DISPLAY_FILL_ALERTS_POPUP = true;
    public static final boolean DEFAULT_DISPLAY_ORDER_FILLED_ALERTS_POPUP = false;
    public static final boolean DEFAULT_FILTER_FILL_ALERTS_POPUP = false;
    public static final boolean DEFAULT_FILTER_ORDER_FILLED_ALERTS_POPUP = false;
    public static final boolean DEFAULT_RFQ_ALERTS_POPUP = false;
    public static final boolean DEFAULT_AUDIBLE_ALERTS = true;
    /**
     * The static initializer passes its own literal true rather than this constant, so changing
     * this value alone does not change what is used at class load.
     */
    public static final boolean DEFAULT_WINDOW_ALERTS = true;

    private static final String MESSAGES_TO_FRONT_KEY = "messagesToFront";
    private static final boolean DEFAULT_MESSAGES_TO_FRONT = true;

    private static final String CHECK_IMMEDIATE_ELECTION = "checkImmediateElection"; // ask if imm. elected?
    private static final String SAVE_ALERTS = "saveAlerts";
    private static final boolean DEFAULT_CHECK_IMMEDIATE_ELECTION = true;
    private static final boolean DEFAULT_SAVE_ALERTS = true;
    private static final String ACCOUNT_SELECTION_KEY = "accountSelectionMethod";
    /**
     * An EE trader session falls back to the popup method, while a session where isJTrader() was
     * true falls back to the combo method.
     */
    private static final int ACCOUNT_SELECTION_DEFAULT = SELECTION_POPUP;

    private static final int JT_ACCOUNT_SELECTION_DEFAULT = SELECTION_COMBO;

    private static final String HOT_QUOTES_LOTS_KEY = "hotQuotesLots";
    private static final String MULTIPLE_TICKETS = "MultipleTickets";

    private static final String SPLIT_SPINNERS_KEY = "splitSpinners";
    private static final boolean SPLIT_SPINNERS_DEFAULT = false;

    private static final String HUNG_PRISM_KEY = "hungPrismAlert";
    /**
     * Fallback for the HUNG_PRISM_KEY entry, in the same unit that setHungPrismAlertTime takes;
     * its parameter is named seconds.
     */
    private static final int DEFAULT_HUNG_PRISM_ALERT = 5;

    // general font settings
    public static final String FONT_NAME_KEY = "GENERAL_FONT_NAME";
    public static final String FONT_SIZE_KEY = "GENERAL_FONT_SIZE";
    public static final String FONT_BOLD_KEY = "GENERAL_FONT_BOLD";
    public static final String FONT_ITALIC_KEY = "GENERAL_FONT_ITALIC";

    public static final boolean DEFAULT_FONT_BOLD =  false;
    public static final boolean DEFAULT_FONT_ITALIC = false;
    /**
     * Both font defaults are taken from FontManager once, when the class is initialized, so they
     * stay fixed for the rest of the run.
     */
    public static final String DEFAULT_FONT_NAME = FontManager.getDefaultFontFamily();
    public static final int DEFAULT_FONT_SIZE = FontManager.getDefaultFontSize();

    /**
     * setFontSize does not clamp, so callers must keep sizes within 3 to 48 themselves.
     */
    public static final int MIN_FONT_SIZE = 3;
    public static final int MAX_FONT_SIZE = 48;

    /**
     * Backing store for every getter and setter here; it is set in the constructor before any
     * read.
     */
    private GUISettings settings;

    private Preferences userNode = Config.getUserNode();
    // if JTrader specific settings (selection method) allowed
    private boolean isTrader = SessionContext.getSessionContext().isJTrader();
    // if after first login configuration
    private boolean isFirstLogin = userNode.getBoolean("useJTToolBar", true);

    static {
        // Runs once per class load through GUISettings.getSettings(); a later setWindowAlerts call
        // only persists the flag and does not update AbstractManagedWindow here.
        AbstractManagedWindow.setQueryOnCloseRequired(GUISettings.getSettings().getBoolean(WINDOW_ALERTS_KEY,
                true));
    }


    /**
     * Constructor.
     * Package-private because only instantiated from GUISettings.
     */
    GUIGeneralSettings(GUISettings settings) {
        // Must come before the next line, because getFontFromSettings reads through this field and
        // would throw a NullPointerException if it were still null.
        this.settings = settings;
        // Applies the stored font name, style and size to FontManager when the object is built;
        // later font setter calls do not repeat this step.
        FontManager.getInstance().setFontFromSettings(getFontFromSettings());
    }

    /** Returns the accelerator KeyStroke for the given hot item id.
     * @param hotItemKey      a key identifying the ticket
     * @return                the KeyStroke
     */
    public KeyStroke getHotkey(String hotItemKey) {
        // Reads the user values of the two composed keys, e.g. "dom.keyCode" and "dom.keyMod",
        // each falling back to 0.
        int keyCode = settings.getInt(hotItemKey + "." + HOTKEY_KEY_CODE_KEY, HOTKEY_KEY_CODE_DEFAULT);
        int keyMods = settings.getInt(hotItemKey + "." + HOTKEY_KEY_MODIFIER_KEY, HOTKEY_KEY_MODIFIER_DEFAULT);

        // KeyStroke.getKeyStroke(int, int) returns a shared KeyStroke for the pair, so callers
        // must not expect a fresh object per call.
        return KeyStroke.getKeyStroke(keyCode, keyMods);
    }


    /** Returns the default accelerator KeyStroke for the given hot item id.
     * @param hotItemKey      a key identifying the ticket
     * @return                the KeyStroke
     */
    public KeyStroke getDefaultHotkey(String hotItemKey) {
        // Same composed keys as getHotkey, but read through getDefaultInt, so user overrides are
        // ignored.
        int keyCode = settings.getDefaultInt(hotItemKey + "." + HOTKEY_KEY_CODE_KEY, HOTKEY_KEY_CODE_DEFAULT);
        int keyMods = settings.getDefaultInt(hotItemKey + "." + HOTKEY_KEY_MODIFIER_KEY, HOTKEY_KEY_MODIFIER_DEFAULT);

        return KeyStroke.getKeyStroke(keyCode, keyMods);
    }

    /** Returns the username for ESignal use.
     * @return the username
     */
    public String getChartsUsername() {
        // Falls back to CHARTS_USERNAME_DEFAULT when no value is stored.
        return settings.get(CHARTS_USERNAME_KEY, CHARTS_USERNAME_DEFAULT);
    }

    /**
     * Returns the constant directly, without the defaults lookup that getDefaultPriceTickerBarSize
     * uses.
     */
    public String getDefaultChartsUsername() {
        return CHARTS_USERNAME_DEFAULT;
    }

    /** Returns the esignal domain to connect to.
      * @return the esignal domain
      */
    public String getChartsDomain() {
        return settings.get(CHARTS_DOMAIN_KEY, CHARTS_DOMAIN_DEFAULT);
    }

    /**
     * Like getDefaultChartsUsername, this returns the constant and does not consult the defaults
     * store.
     */
    public String getDefaultChartsDomain() {
        return CHARTS_DOMAIN_DEFAULT;
    }

    public void setChartsUsername(String chartsUsername) {
        // Stores the string as given under GENERAL_GROUP.
        settings.put(CHARTS_USERNAME_KEY, GENERAL_GROUP, chartsUsername);
    }

    public void setChartsDomain(String chartsDomain) {
        settings.put(CHARTS_DOMAIN_KEY, GENERAL_GROUP, chartsDomain);
    }


    public boolean isSplitSpinners() {
        return settings.getBoolean(SPLIT_SPINNERS_KEY, SPLIT_SPINNERS_DEFAULT);
    }

    public void setSplitSpinners(boolean splitSpinners) {
        // Persists only; callers that build spinners read isSplitSpinners themselves.
        settings.putBoolean(SPLIT_SPINNERS_KEY, GENERAL_GROUP, splitSpinners);
    }

    /** returns the current account selection method
     *  @return the current method
     */
    public int getSelectionMode() {
        // isTrader was captured from isJTrader() when this object was built, while isEETrader() is
        // asked on each call. With nothing stored, a JTrader session gets 2 (combo) and an EE
        // trader gets 1 (popup); any other session always gets 2, whatever value is stored.
        if (isTrader) {
            return settings.getInt(ACCOUNT_SELECTION_KEY, JT_ACCOUNT_SELECTION_DEFAULT);

        } else if (SessionContext.getSessionContext().isEETrader()) {
            return settings.getInt(ACCOUNT_SELECTION_KEY, ACCOUNT_SELECTION_DEFAULT);
        } else {
            return JT_ACCOUNT_SELECTION_DEFAULT;
        }
    }

    /** returns the default account selection method
     *  @return default method
     */
    public int getDefaultSelectionMode() {
        // Same three branches as getSelectionMode, but reading the defaults side; for sessions of
        // neither kind the defaults store is not read.
        if (isTrader) {
            return settings.getDefaultInt(ACCOUNT_SELECTION_KEY, JT_ACCOUNT_SELECTION_DEFAULT);
        } else if (SessionContext.getSessionContext().isEETrader()) {
            return settings.getDefaultInt(ACCOUNT_SELECTION_KEY, ACCOUNT_SELECTION_DEFAULT);
        } else {
            return JT_ACCOUNT_SELECTION_DEFAULT;
        }
    }


    // Price ticker options

    /** Returns the size (number of bars) in the price ticker.
     */
    public int getPriceTickerBarSize() {
        // Falls back to 6 when no bar count is stored; setPriceTickerBarSize does not check the
        // range.
        return settings.getInt(PRICE_TICKER_BAR_SIZE_KEY, PRICE_TICKER_BAR_SIZE);
    }

    /** Returns the default size (number of bars) in the price ticker.
     */
    public int getDefaultPriceTickerBarSize() {
        // Returns the defaults-side entry if present, else 6.
        return settings.getDefaultInt(PRICE_TICKER_BAR_SIZE_KEY, PRICE_TICKER_BAR_SIZE);
    }

    /** Returns whether or not only the selected items should be displayed in the price ticker.
     */
    public boolean getPriceTickerSelectedOnly() {
        // False unless set, so the ticker shows all items by default.
        return settings.getBoolean(PRICE_TICKER_SELECTED_ONLY_KEY, PRICE_TICKER_SELECTED_ONLY);
    }
    public boolean getDisplayAlerts() {
        // Falls back to true, so alert popups are shown until switched off.
        return settings.getBoolean(DISPLAY_ALERTS_POPUP_KEY, DEFAULT_ALERTS_POPUP);
    }
    public boolean getDefaultDisplayAlerts() {
        return settings.getDefaultBoolean(DISPLAY_ALERTS_POPUP_KEY, DEFAULT_ALERTS_POPUP);
    }
    public boolean getDisplayFillAlerts() {
        return settings.getBoolean(DISPLAY_FILL_ALERTS_POPUP_KEY, DEFAULT_DISPLAY_FILL_ALERTS_POPUP);
    }
    public boolean getDisplayOrderFilledAlerts() {
        return settings.getBoolean(DISPLAY_ORDER_FILLED_ALERTS_POPUP_KEY, DEFAULT_DISPLAY_ORDER_FILLED_ALERTS_POPUP);
    }
    public boolean getDefaultDisplayFillAlerts() {
        return settings.getDefaultBoolean(DISPLAY_FILL_ALERTS_POPUP_KEY, DEFAULT_DISPLAY_FILL_ALERTS_POPUP);
    }
    public boolean getDefaultDisplayOrderFilledAlerts() {
        // Returns the compile-time value false without calling getDefaultBoolean, unlike the
        // neighbouring default getters.
        return DEFAULT_DISPLAY_ORDER_FILLED_ALERTS_POPUP;
    }
    public boolean getFilterFillAlerts() {
        // Both filter flags fall back to false.
        return settings.getBoolean(FILTER_FILL_ALERTS_POPUP_KEY, DEFAULT_FILTER_FILL_ALERTS_POPUP);
    }
    public boolean getFilterOrderFilledAlerts() {
        return settings.getBoolean(FILTER_ORDER_FILLED_ALERTS_POPUP_KEY, DEFAULT_FILTER_ORDER_FILLED_ALERTS_POPUP);
    }
    public boolean getDefaultFilterFillAlerts() {
        return settings.getDefaultBoolean(FILTER_FILL_ALERTS_POPUP_KEY, DEFAULT_FILTER_FILL_ALERTS_POPUP);
    }
    public boolean getDefaultFilterOrderFilledAlerts() {
        return settings.getDefaultBoolean(FILTER_ORDER_FILLED_ALERTS_POPUP_KEY, DEFAULT_FILTER_ORDER_FILLED_ALERTS_POPUP);
    }
    public boolean getDisplayRFQAlerts() {
        // RFQ alert popups fall back to false, unlike the general alert popup, which falls back to
        // true.
        return settings.getBoolean(DISPLAY_RFQ_ALERTS_POPUP_KEY, DEFAULT_RFQ_ALERTS_POPUP);
    }
    public boolean getDefaultDisplayRFQAlerts() {
        return settings.getDefaultBoolean(DISPLAY_RFQ_ALERTS_POPUP_KEY, DEFAULT_RFQ_ALERTS_POPUP);
    }

    public boolean getAudibleAlerts() {
        // Falls back to true.
        return settings.getBoolean(AUDIBLE_ALERTS_KEY, DEFAULT_AUDIBLE_ALERTS);
    }
    public boolean getDefaultAudibleAlerts() {
        return settings.getDefaultBoolean(AUDIBLE_ALERTS_KEY, DEFAULT_AUDIBLE_ALERTS);
    }
    public boolean getWindowAlerts() {
        // The value read here can differ from the one applied to AbstractManagedWindow at class
        // load if setWindowAlerts was called since.
        return settings.getBoolean(WINDOW_ALERTS_KEY, DEFAULT_WINDOW_ALERTS);
    }
    public boolean getDefaultWindowAlerts() {
        return settings.getDefaultBoolean(WINDOW_ALERTS_KEY, DEFAULT_WINDOW_ALERTS);
    }

    public boolean getMessagesToFront() {
        // Falls back to true.
        return settings.getBoolean(MESSAGES_TO_FRONT_KEY, DEFAULT_MESSAGES_TO_FRONT);
    }
    public boolean getDefaultMessagesToFront() {
        return settings.getDefaultBoolean(MESSAGES_TO_FRONT_KEY, DEFAULT_MESSAGES_TO_FRONT);
    }
    public int getHungPrismAlertTime() {
        // Falls back to 5 when nothing is stored.
        return settings.getInt(HUNG_PRISM_KEY, DEFAULT_HUNG_PRISM_ALERT);
    }
    public int getDefaultHungPrismAlertTime() {
        return settings.getDefaultInt(HUNG_PRISM_KEY, DEFAULT_HUNG_PRISM_ALERT);
    }
    public boolean isAlwaysOnTop(String itemKey) {
        // Any key is accepted; an unknown key simply reads false.
        return settings.getBoolean(itemKey, false);
    }
    public boolean isDefaultAlwaysOnTop(String itemKey) {
        return settings.getDefaultBoolean(itemKey, false);
    }
    public int getHotQuotesLots() {
        // Falls back to 0; there is no matching default getter.
        return settings.getInt(HOT_QUOTES_LOTS_KEY, 0);
    }

    /**  Is trader allowed to submit multiple tickets per instrument?
     */
    public boolean allowsMultipleTickets() {
        // Falls back to true, and there is no setter for this key here.
        return settings.getBoolean(MULTIPLE_TICKETS, true);
    }

    /**
     * Sets the accelerator KeyStroke the the given hot item.
     * A null keystroke removes any existing value.
     *
     * @param hotItemKey    a key identifying the ticket
     * @param ks            the keystroke
     */
    public void setHotkey(String hotItemKey, KeyStroke ks) {

        // Builds "item.keyCode"; the text must match the concatenation in getHotkey exactly, or a
        // stored hotkey would not be read back.
        String hotKeyAttribute = new StringBuffer(20)
            .append(hotItemKey)
            .append(".") //NON-NLS
            .append(HOTKEY_KEY_CODE_KEY).toString();

        String modifiersAttribute = new StringBuffer(20)
            .append(hotItemKey)
            .append(".") //NON-NLS
            .append(HOTKEY_KEY_MODIFIER_KEY).toString();

        // For a non-null stroke, key code and modifier mask are stored as two integers, which
        // getHotkey later passes back to KeyStroke.getKeyStroke.
        if(ks != null) {
            settings.putInt(hotKeyAttribute, GENERAL_GROUP, ks.getKeyCode());
            settings.putInt(modifiersAttribute, GENERAL_GROUP, ks.getModifiers());
        } else {
            // For a null stroke, null is passed to settings.put for both keys instead of an int;
            // the result then depends on how GUISettings handles a null value.
            settings.put(hotKeyAttribute, GENERAL_GROUP, null);
            settings.put(modifiersAttribute, GENERAL_GROUP, null);
        }
    }


    /**
     * Sets the default accelerator KeyStroke the the given hot item.
     * A null keystroke removes any existing value.
     *
     * @param hotItemKey    a key identifying the ticket
     * @param ks            the keystroke
     */
    public void setDefaultHotkey(String hotItemKey, KeyStroke ks) {

        // Same key strings as setHotkey, but written to the defaults side.
        String hotKeyAttribute = new StringBuffer(20)
            .append(hotItemKey)
            .append(".") //NON-NLS
            .append(HOTKEY_KEY_CODE_KEY).toString();

        String modifiersAttribute = new StringBuffer(20)
            .append(hotItemKey)
            .append(".") //NON-NLS
            .append(HOTKEY_KEY_MODIFIER_KEY).toString();

        if(ks != null) {
            // Writes straight to the Preferences defaults node with no group argument, bypassing
            // the GENERAL_GROUP path that the user-side setters use.
            settings.getDefaultsNode().putInt(hotKeyAttribute, ks.getKeyCode());
            settings.getDefaultsNode().putInt(modifiersAttribute, ks.getModifiers());
        } else {
            // Preferences.remove deletes both entries, so getDefaultHotkey then falls back to code
            // 0 and modifiers 0.
            settings.getDefaultsNode().remove(hotKeyAttribute);
            settings.getDefaultsNode().remove(modifiersAttribute);
        }
    }


    public void setHotQuotesLots(int lots) {
        // Stores the count as given; no range check.
        settings.putInt(HOT_QUOTES_LOTS_KEY, GENERAL_GROUP, lots);
    }

    /** Accepts either SELECTION_COMBO or SELECTION_POPUP
     */
    public void setAccountSelectionMode(int val) {
        // Stored as given; for a JTrader or EE trader session getSelectionMode then returns this
        // value.
        settings.putInt(ACCOUNT_SELECTION_KEY, GENERAL_GROUP, val);
    }

    public void setAlwaysOnTop(String key, boolean val) {
        // Accepts any key, not only the on-top constants above.
        settings.putBoolean(key, GENERAL_GROUP, val);
    }
    public void setPriceTickerBarSize(int count) {
        // No lower or upper bound is enforced on the bar count.
        settings.putInt(PRICE_TICKER_BAR_SIZE_KEY, GENERAL_GROUP, count);
    }
    public void setPriceTickerSelectedOnly(boolean cond) {
        settings.putBoolean(PRICE_TICKER_SELECTED_ONLY_KEY, GENERAL_GROUP, cond);
    }
    public void setDisplayAlerts(boolean cond) {
        // The alert setters below each persist one flag and take no further action.
        settings.putBoolean(DISPLAY_ALERTS_POPUP_KEY, GENERAL_GROUP, cond);
    }
    public void setDisplayFillAlerts(boolean cond) {
        settings.putBoolean(DISPLAY_FILL_ALERTS_POPUP_KEY, GENERAL_GROUP, cond);
    }
    public void setDisplayOrderFilledAlerts(boolean cond) {
        settings.putBoolean(DISPLAY_ORDER_FILLED_ALERTS_POPUP_KEY, GENERAL_GROUP, cond);
    }
    public void setFilterOrderFilledAlerts(boolean cond) {
        settings.putBoolean(FILTER_ORDER_FILLED_ALERTS_POPUP_KEY, GENERAL_GROUP, cond);
    }
    public void setFilterFillAlerts(boolean cond) {
        settings.putBoolean(FILTER_FILL_ALERTS_POPUP_KEY, GENERAL_GROUP, cond);
    }

    public void setDisplayRFQAlerts(boolean cond) {
        settings.putBoolean(DISPLAY_RFQ_ALERTS_POPUP_KEY, GENERAL_GROUP, cond);
    }
    public void setAudibleAlerts(boolean cond) {
        settings.putBoolean(AUDIBLE_ALERTS_KEY, GENERAL_GROUP, cond);
    }
    public void setWindowAlerts(boolean cond) {
        settings.putBoolean(WINDOW_ALERTS_KEY, GENERAL_GROUP, cond);
    }
    public void setMessagesToFront(boolean cond) {
        settings.putBoolean(MESSAGES_TO_FRONT_KEY, GENERAL_GROUP, cond);
    }
    public void setHungPrismAlertTime(int seconds) {
        // Stored under HUNG_PRISM_KEY; read back by getHungPrismAlertTime with a fallback of 5.
        settings.putInt(HUNG_PRISM_KEY, GENERAL_GROUP, seconds);
    }
    public void setImplieds(boolean b) {
        // Read back by getImplieds, which falls back to true.
        settings.putBoolean(DEFAULT_IMPLIED_KEY, GENERAL_GROUP, b);
    }

    /**  Returns the default flag for using implied values on Spread tickets. */
    public boolean getImplieds() {
        // Falls back to true when no value is stored.
        return settings.getBoolean(DEFAULT_IMPLIED_KEY, true);
    }
    public boolean getDefaultImplieds() {
        // Uses the same true fallback on the defaults side.
        return settings.getDefaultBoolean(DEFAULT_IMPLIED_KEY, true);
    }

    /**  Sets the flag for checking if an order can execute on entry. */
    public void setCheckForImmediateElection(boolean value) {
        settings.putBoolean(CHECK_IMMEDIATE_ELECTION, GENERAL_GROUP, value);
    }

    /**  Returns the flag for checking if an order can execute on entry. */
    public boolean getCheckForImmediateElection() {
        // Falls back to true, so the check stays on until switched off.
        return settings.getBoolean(CHECK_IMMEDIATE_ELECTION, DEFAULT_CHECK_IMMEDIATE_ELECTION);
    }

    public boolean getDefaultCheckForImmediateElection() {
        return settings.getDefaultBoolean(CHECK_IMMEDIATE_ELECTION, DEFAULT_CHECK_IMMEDIATE_ELECTION);
    }

    /**  Sets the flag if alerts to be saved to the server */
    public void setSaveAlerts(boolean value) {
        settings.putBoolean(SAVE_ALERTS, GENERAL_GROUP, value);
    }

    /**  Returns the flag if alerts to be saved to the server */
    public boolean getSaveAlerts() {
        // Falls back to true.
        return settings.getBoolean(SAVE_ALERTS, DEFAULT_SAVE_ALERTS);
    }

    public boolean getDefaultSaveAlerts() {
        return settings.getDefaultBoolean(SAVE_ALERTS, DEFAULT_SAVE_ALERTS);
    }

    public boolean getPullAllEnabled() {
        // Falls back to true.
        return settings.getBoolean(ENABLE_PULLALL_KEY, true); // default is true
    }

    public void setPullAllEnabled(boolean selected) {
        settings.putBoolean(ENABLE_PULLALL_KEY, GENERAL_GROUP, selected);
    }

    public boolean getAutoComplete() {
        // Falls back to true; the stored value is not pushed to AutoTextField here, only in
        // setAutoComplete.
        return settings.getBoolean(ENABLE_AUTOCOMPLETE_KEY, true); // default is true
    }

    public void setAutoComplete(boolean selected) {
        settings.putBoolean(ENABLE_AUTOCOMPLETE_KEY, GENERAL_GROUP, selected);
        // Unlike the other setters, this one also applies the flag at once through the static
        // AutoTextField.setAutoComplete, so it takes effect without a restart.
        AutoTextField.setAutoComplete(selected);
    }
    public boolean isToolBarEnabled() {
        // Falls back to false, so the toolbar stays off unless enabled.
        return settings.getBoolean(ENABLE_JTRADER_SETTINGS_KEY, false); // default is false
    }

    public void setEnableToolBar(boolean selected) {
        settings.putBoolean(ENABLE_JTRADER_SETTINGS_KEY, GENERAL_GROUP, selected);
    }

    public boolean isFontBold() {
        return settings.getBoolean(FONT_BOLD_KEY, DEFAULT_FONT_BOLD);
    }

    public void setFontBold(boolean selected) {
        // The font setters only persist; to apply a change, pass getFontFromSettings() to
        // FontManager as the constructor does.
        settings.putBoolean(FONT_BOLD_KEY, GENERAL_GROUP, selected);
    }

    public boolean isFontItalic() {
        return settings.getBoolean(FONT_ITALIC_KEY, DEFAULT_FONT_ITALIC);
    }

    public void setFontItalic(boolean selected) {
        settings.putBoolean(FONT_ITALIC_KEY, GENERAL_GROUP, selected);
    }

    public String getFontName() {
        // Falls back to the family FontManager reported when the class was initialized.
        return settings.get(FONT_NAME_KEY, DEFAULT_FONT_NAME);
    }

    public void setFontName(String name) {
        settings.put(FONT_NAME_KEY, GENERAL_GROUP, name);
    }

    public int getFontSize() {
        // Falls back to FontManager's default size; the stored value is returned unclamped.
        return settings.getInt(FONT_SIZE_KEY, DEFAULT_FONT_SIZE);
    }

    public void setFontSize(int size) {
        settings.putInt(FONT_SIZE_KEY, GENERAL_GROUP, size);
    }

    public Font getFontFromSettings() {
        Font font;
        // Combines the two flags into a style bitmask: Font.BOLD is 1 and Font.ITALIC is 2, so
        // bold and italic gives 3, and neither gives 0, which is Font.PLAIN.
        int style = (isFontBold() ? Font.BOLD : 0) | (isFontItalic() ? Font.ITALIC : 0);
        // If the stored name is not an installed family, java.awt.Font falls back to the Dialog
        // family; for example, an unknown name with style 1 and size 12 gives a bold 12-point
        // Dialog font.
        font = new Font(getFontName(), style, getFontSize());
        return font;
    }
}
