/*
 * Abstract toolbar trading tool that holds the display settings of a contract table: a set of
 * hot-quotes colours, ticker options, the active-markets flag, the non-aggregated flag and a
 * depth-of-market value. Most setters store a field and fire a property change through
 * getPropertyChangeSupport so listeners can react. saveState and loadState write and read the same
 * keys in a Preferences node, each after the superclass has handled its own state. The tool
 * reports itself supported, and so floatable, only when the session context is not JTrader, and it
 * builds its toolbar button from a shared resource bundle.
 */
package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Color;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

public abstract class ContractTableTool extends AbstractTradingTool {

    /**
     * Group name passed as the first argument to every hot-quotes GUIColor below.
     */
    private static final String HOT_QUOTES = "HotQuotesGroup";

    /**
     * Each GUIColor gets the shared group, its own key, a default Color and a further string key.
     */
    public static final GUIColor COLOR_HOT_QUOTES_BG = new GUIColor(HOT_QUOTES, "HQBgColor",
            Color.WHITE, "BgDesc");

    public static final GUIColor COLOR_HOT_QUOTES_ALT_BG = new GUIColor(HOT_QUOTES, "HQAltBgColor",
            GUIColors.COLOR_LIGHT_YELLOW, "AltBgDesc");

    public static final GUIColor COLOR_HOT_QUOTES_BLANK = new GUIColor(HOT_QUOTES, "HQBlankColor",
            GUIColors.COLOR_LIGHT_GREEN, "BlankDesc");

    public static final GUIColor COLOR_HOT_QUOTES_FG = new GUIColor(HOT_QUOTES, "HQFgColor",
            Color.BLACK, "FgDesc");

    public static final GUIColor COLOR_HOT_QUOTES_MEL_LEG_BG = new GUIColor(HOT_QUOTES,
            "HQMelLegBgColor", GUIColors.COLOR_LIGHT_BLUE, "MelLegBgDesc");

    public static final GUIColor COLOR_HOT_QUOTES_MEL_LEG_ALT_BG = new GUIColor(HOT_QUOTES,
            "HQMelLegAltBgColor", GUIColors.COLOR_LIGHT_CYAN, "MelLegAltBgDesc");

    public static final GUIColor COLOR_HOT_QUOTES_MEL_LEG_FG = new GUIColor(HOT_QUOTES,
            "HQMelLegFgColor", Color.BLACK, "MelLegFgDesc");

    public static final GUIColor COLOR_HOT_QUOTES_HIT_BG = new GUIColor(HOT_QUOTES, "HQHitBgColor",
            GUIColors.GLOBAL_SELL_BG, "HitBgDesc");

    public static final GUIColor COLOR_HOT_QUOTES_HIT_FG = new GUIColor(HOT_QUOTES, "HQHitFgColor",
            Color.WHITE, "HitFgDesc");

    public static final GUIColor COLOR_HOT_QUOTES_TAKE_BG = new GUIColor(HOT_QUOTES,
            "HQTakeBgColor", GUIColors.GLOBAL_BUY_BG, "TakeBgDesc");

    public static final GUIColor COLOR_HOT_QUOTES_TAKE_FG = new GUIColor(HOT_QUOTES,
            "HQTakeFgColor", Color.WHITE, "TakeFgDesc");

    public static final GUIColor COLOR_HOT_QUOTES_TABLE_BG = new GUIColor(HOT_QUOTES,
            "HQTableBGColor", Color.WHITE, "TableBGDesc");
    /**
     * Loaded once when the class loads; getBundle throws MissingResourceException if the bundle is
     * absent, which would fail class initialisation. getToolBarButton passes it to every toolbar
     * button.
     */
    private static final ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");
    /** Whether the price ticker should be shown by default. */
    public static final boolean DEFAULT_PRICE_TICKER_SHOWN = true;

    /** Whether the volume ticker should be shown by default. */
    public static final boolean DEFAULT_VOLUME_TICKER_SHOWN = false;

    /** Whether only the selected item ticker should be shown by default. */
    public static final boolean DEFAULT_SELECTED_ITEM = false;

    /** Check if the non_aggregated view should displayed aggregated or not.*/
    public static boolean DEFAULT_NON_AGGREGATED = false;

    /** The property name for price tickers being shown. */
    public static final String PRICE_TICKER_SHOWN_PROPERTY = "PRICE_TICKER_SHOWN";

    /** The property name for volume tickers being shown. */
    public static final String VOLUME_TICKER_SHOWN_PROPERTY = "VOLUME_TICKER_SHOWN";

    /** The property name for only selected item being shown. */
    public static final String TICKER_SELECTED_ITEM = "TICKER_SELECTED_ITEM";

    /** Whether price tickers should be shown on the table. */
    private boolean priceTickerShown = DEFAULT_PRICE_TICKER_SHOWN;

    /** Whether volume tickers should be shown on the table. */
    private boolean volumeTickerShown = DEFAULT_VOLUME_TICKER_SHOWN;

    /** Whether tickers should be only on the selected item. */
    private boolean selectedItemOnly = DEFAULT_SELECTED_ITEM;

    /** Whether the active markets panel is enabled. */
    public static final boolean DEFAULT_ACTIVE_MARKETS_ENABLED = false;

    /** The property name for the active markets setting. */
    public static final String ACTIVE_MARKETS = "ACTIVE_MARKETS";

    /**
     * Preferences key for domDepth, and also the property name that setDomDepth fires.
     */
    public static final String DOM_DEPTH_KEY = "domDepth";

    /**
     * Starting depth for new instances, and the value loadState uses when the node holds none.
     */
    public static final int DOM_DEPTH_DEFAULT = 5;

    /**
     * Preferences key for isNonAggregated; no change event uses it, because setNonAggregated fires
     * none.
     */
    public static final String IS_NON_AGGREGATED = "NON_AGGREGATED";




    /** Whether the active markets panel is enabled. */
    private boolean activeMarketsEnabled = DEFAULT_ACTIVE_MARKETS_ENABLED;

    /**
     * Starts from DEFAULT_NON_AGGREGATED, which is not final, so changing that static before
     * construction changes the starting value of new instances.
     */
    private boolean isNonAggregated = DEFAULT_NON_AGGREGATED;

    /**
     * Package-private; setDomDepth stores any int as given, including zero or negative values.
     */
    int domDepth = DOM_DEPTH_DEFAULT;

    /** Settings screens relating to this tool. */
    protected ArrayList<SettingsScreen> settingScreens;

    /**
     * Same as passing true, so the tool is shown in the toolbar.
     */
    public ContractTableTool() {
        this(true);
    }

    /**
     * New constructor.
     *
     * @param inToolbar whether the tool is shown in the toolbar.
     */
    public ContractTableTool(boolean inToolbar) {
        // The first and third superclass flags are fixed at true; only the second comes from the
        // caller.
        super(true, inToolbar, true);
    }

    public void setSession(Session session) {

    }

    @Override
    public boolean isEnabled() {
        // Always true, so isFloatable depends only on isToolSupported.
        return true;
    }

    @Override
    public boolean isToolSupported() {
        // The tool is unsupported in a JTrader session and supported in any other.
        return (!SessionContext.getSessionContext().isJTrader());
    }

    @Override
    public boolean isFloatable() {
        return isEnabled() && isToolSupported();
    }

    /**
     * Returns null for any tradable; needsTradable below also reports that no tradable is
     * required.
     */
    public Object[] getParams(Tradable t) {
        return null;
    }

    public boolean needsTradable() {
        return false;
    }

    /**
     * Returns null rather than a menu.
     */
    public JMenu getSettingsMenu() {
        return null;
    }

    /**
     * Holds all twelve hot-quotes colours. getColors returns this shared array itself, so a write
     * into the returned array changes it for every instance.
     */
    static GUIColor[] colors = new GUIColor[] { COLOR_HOT_QUOTES_BG, COLOR_HOT_QUOTES_ALT_BG,
            COLOR_HOT_QUOTES_BLANK, COLOR_HOT_QUOTES_FG, COLOR_HOT_QUOTES_MEL_LEG_BG,
            COLOR_HOT_QUOTES_MEL_LEG_ALT_BG, COLOR_HOT_QUOTES_MEL_LEG_FG, COLOR_HOT_QUOTES_HIT_BG,
            COLOR_HOT_QUOTES_HIT_FG, COLOR_HOT_QUOTES_TAKE_BG, COLOR_HOT_QUOTES_TAKE_FG,
            COLOR_HOT_QUOTES_TABLE_BG };

    public GUIColor[] getColors() {
        return colors;
    }

    @Override
    public AbstractButton getToolBarButton(DesktopController cont) {
        // A new button is built on each call, using this tool, the bundle and the given
        // controller.
        return new TradingToolButton(this, bundle, cont);
    }

    @Override
    public void saveState(Preferences node) throws BackingStoreException {
        // Superclass state is written first; six values then follow under their own keys.
        super.saveState(node);
        node.putBoolean(PRICE_TICKER_SHOWN_PROPERTY, priceTickerShown);
        node.putBoolean(VOLUME_TICKER_SHOWN_PROPERTY, volumeTickerShown);
        node.putBoolean(TICKER_SELECTED_ITEM, selectedItemOnly);
        node.putBoolean(ACTIVE_MARKETS, activeMarketsEnabled);
        node.putBoolean(IS_NON_AGGREGATED, isNonAggregated);
        node.putInt(DOM_DEPTH_KEY, domDepth);
    }

    @Override
    public void loadState(Preferences node) throws BackingStoreException {
        super.loadState(node);
        // The price ticker default depends on the session: with no saved value it loads false
        // under JTrader and true otherwise, which matches DEFAULT_PRICE_TICKER_SHOWN.
        if (SessionContext.getSessionContext().isJTrader()) {
            priceTickerShown = node.getBoolean(PRICE_TICKER_SHOWN_PROPERTY, false);
        } else {
            priceTickerShown = node.getBoolean(PRICE_TICKER_SHOWN_PROPERTY, true);
        }
        // Fields are assigned directly here, so loading fires no property change events.
        volumeTickerShown = node.getBoolean(VOLUME_TICKER_SHOWN_PROPERTY, false);
        selectedItemOnly = node.getBoolean(TICKER_SELECTED_ITEM, DEFAULT_SELECTED_ITEM);
        activeMarketsEnabled = node.getBoolean(ACTIVE_MARKETS, DEFAULT_ACTIVE_MARKETS_ENABLED);
        isNonAggregated = node.getBoolean(IS_NON_AGGREGATED, DEFAULT_NON_AGGREGATED);
        // Preferences.getInt returns DOM_DEPTH_DEFAULT (5) when the key is missing or its value
        // cannot be read as an int.
        domDepth = node.getInt(DOM_DEPTH_KEY, DOM_DEPTH_DEFAULT);
    }

    public void setPriceTickersShown(boolean selected) {
        // An event fires only on a real change. Because the booleans differ, the old value is
        // always !selected; for example, true to false fires old true and new false.
        if (selected != priceTickerShown) {
            priceTickerShown = selected;
            getPropertyChangeSupport().firePropertyChange(PRICE_TICKER_SHOWN_PROPERTY,
                    !selected, selected);
        }
    }

    public boolean isPriceTickersShow() {
        return priceTickerShown;
    }

    public void setVolumeTickersShown(boolean selected) {
        // Same pattern as setPriceTickersShown: no event when the value is unchanged.
        if (selected != volumeTickerShown) {
            volumeTickerShown = selected;
            getPropertyChangeSupport().firePropertyChange(VOLUME_TICKER_SHOWN_PROPERTY,
                    !selected, selected);
        }
    }

    public boolean isVolumeTickersShow() {
        return volumeTickerShown;
    }

    public void setSelectedItemOnly(boolean selected) {
        // Same guard as the other ticker setters, so repeated calls with the same value stay
        // silent.
        if (selected != selectedItemOnly) {
            selectedItemOnly = selected;
            getPropertyChangeSupport()
                    .firePropertyChange(TICKER_SELECTED_ITEM, !selected, selected);
        }
    }

    public boolean isSelectedItemOnly() {
        return selectedItemOnly;
    }

    public boolean isActiveMarketsEnabled() {
        return activeMarketsEnabled;
    }

    public void setActiveMarketsEnabled(boolean activeMarketsEnabled) {
        // The old value is captured before assignment so the event carries it.
        // PropertyChangeSupport drops the event itself when old and new are equal.
        boolean old = this.activeMarketsEnabled;
        this.activeMarketsEnabled = activeMarketsEnabled;
        getPropertyChangeSupport().firePropertyChange(ACTIVE_MARKETS, old, activeMarketsEnabled);
    }

    public int getDomDepth() {
        return domDepth;
    }

    public void setDomDepth(int domDepth) {
        // Fires even when the depth is unchanged, but PropertyChangeSupport's int overload skips
        // equal values, so setting 5 over 5 notifies no one.
        int old = this.domDepth;
        this.domDepth = domDepth;
        getPropertyChangeSupport().firePropertyChange(DOM_DEPTH_KEY, old, domDepth);
    }

    public boolean isNonAggregated() {
        return isNonAggregated;
    }

    public void setNonAggregated(boolean isNonAggregated) {
        // Unlike the other setters, this one fires no property change, so listeners are not told
        // of the new value.
        this.isNonAggregated = isNonAggregated;
    }

}
