/*
 * Gives typed access to display preferences kept in a shared GUISettings store. Each getter passes
 * a preference key and a built-in fallback to the store. Each persisting setter passes the same
 * key, a group name and the new value. Two values, the price-change colour time and the LCD price
 * flag, are cached in fields on first read, and their setters refresh the cache so later reads
 * skip the store. A few confirmation and button flags live only in this object and are never
 * written to the store. Listeners added here are notified only when the TAG market indicator is
 * set.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.util.DynamicColor;
import com.peltalor.util.font.FontManager;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public final class GUIDisplaySettings {
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";
    
    //preferences keys
    private static final String DEFAULT_FONT_KEY = "defaultFont";
    /**
     * Resolved once, when the class is initialised, so every instance falls back to the same Font
     * object when no font is stored.
     */
    private static final Font DEFAULT_FONT = FontManager.getDefaultFont();
    private static final String MINIMUM_FONT_SIZE_KEY = "minimumFontSize";
    private static final String MAXIMUM_FONT_SIZE_KEY = "maximumFontSize";
    /**
     * Fallbacks used only when nothing is stored; the setters below write any int they are given
     * without checking it against these bounds.
     */
    private static final int MINIMUM_FONT_SIZE = 3;
    private static final int MAXIMUM_FONT_SIZE = 48;
    private static final String PRICE_CHANGE_COLOR_TIME_KEY = "priceChangeColorTime";
    private static final String ON_MARKET_COLOR_TIME_KEY = "onMarketColorTime";
    private static final String ON_MARKET_ALWAYS_SHOWN_KEY = "onMarketAlwaysShown";
    private static final String FLASH_BID_OFFER_KEY = "flashBidOfferPrices";
    private static final String SHOW_LAST_VOLUME_COLOUR_CHANGE= "showLastVolumeColourChange";
    private static final int PRICE_CHANGE_COLOR_TIME = 5;
    private static final int ON_MARKET_COLOR_TIME = 0;
    private static final boolean ON_MARKET_ALWAYS_SHOWN = false;
    private static final boolean DEFAULT_FLASH_BID_OFFER = true;
    private static final String DISPLAY_FRACTIONAL_PRICES_KEY = "displayFractionalPrices";
    private static final String DISPLAY_LCD_PRICES_KEY = "displayLCDPrices";
    private static final boolean DISPLAY_FRACTIONAL_PRICES = false;
    private static final boolean DISPLAY_LCD_PRICES = false;
    private static final String ENABLE_TAG_ORDER_INDICATOR_KEY = "enableTAGOrderIndicator";
    private static final boolean ENABLE_TAG_ORDER_INDICATOR = false;

    private static final String REPORTS_REQUIRED_KEY="reportsRequired";
    private static final boolean REPORTS_REQUIRED = false;

    private static final String DOME_BID_OFFER_LOCATION_KEY = "DOMEBidOfferLocation";
    public static final int DEFAULT_DOME_BID_OFFER_LOCATION = 0;

    private static final String DOME_BID_OFFER_BUTTONS_KEY = "DOMEBidOfferButtons";
    private static final String REPORT_SAVE_EXTENSION = "ReportSaveExtension";

    /**
     * The four flags from here on are held only in this instance and never reach the store, so
     * each new instance starts with all of them false.
     */
    private boolean showStrategyDetailInTradeConfirm = false;

    private boolean showStrategyDetailInAmendConfirm = false;

    // sets close yest to "sticky" position
    private boolean enableCloseYest = false;

    /* Option for a "set as active" confirmation before activating 
     * a working order to the market. */
    private boolean showOrderActivationConfirm = false;

    public static final boolean DOME_CLASSIC_VIEW_DEFAULT=false;
    public static final int REFLECTOR_NO_OF_ROWS=1;
    public static final int REFLECTOR_NO_OF_ROWS_DEFAULT=10;
    /**
     * Written through put as decimal text and read back through getInt, so the stored form must
     * stay parseable as an int.
     */
    public static final String REFLECTOR_NO_OF_ROWS_KEY="Reflector row count";

    public static final String TAG_MARKET_INDICATOR = "TAGMarketIndicator";


    private GUISettings settings;
    /**
     * A value of -1 means "not yet loaded". If -1 is stored or passed to the setter, the getter
     * goes back to the store on every call.
     */
    private int priceChangeColorTime = -1;
    private PropertyChangeSupport propertyChangeSupport;
    
    /**
     * Package-private, so only code in this package can create an instance. The field is always
     * null at this point, so the null check always passes and every instance gets its own change
     * support.
     */
    GUIDisplaySettings(GUISettings settings) {
        this.settings = settings;
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
    }
    
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }
    
    public Font getDefaultFont() {
        return settings.getFont(DEFAULT_FONT_KEY, DEFAULT_FONT);
    }
    
    public int getMinimumFontSize() {
        return settings.getInt(MINIMUM_FONT_SIZE_KEY, MINIMUM_FONT_SIZE);
    }
    
    public int getMaximumFontSize() {
        return settings.getInt(MAXIMUM_FONT_SIZE_KEY, MAXIMUM_FONT_SIZE);
    }

    /**
     * The index is mapped by GUIColors to both the store key and the fallback colour, so valid
     * indexes are whatever GUIColors accepts.
     */
    public DynamicColor getColor(int index) {
        return settings.getColor(GUIColors.getColorKey(index), GUIColors.getColorDefault(index));
    }

    /**
     * Uses the same key and fallback as getColor, but through the store's getDefaultColor rather
     * than getColor.
     */
    public Color getDefaultColor(int index) {
        return settings.getDefaultColor(GUIColors.getColorKey(index), GUIColors.getColorDefault(index));
    }

    public String getColorGroup(int index) {
        return GUIColors.getColorGroup(index);
    }

    /**
     * Reads the store only while the cache holds the -1 sentinel. For example, with nothing stored
     * the first call caches 5, and later calls return 5 without a lookup.
     */
    public int getPriceChangeColorTime() {
        if (priceChangeColorTime == -1) {
            priceChangeColorTime = settings.getInt(PRICE_CHANGE_COLOR_TIME_KEY, PRICE_CHANGE_COLOR_TIME);
        }
        return priceChangeColorTime;
    }

    public int getDefaultPriceChangeColorTime() {
        return settings.getDefaultInt(PRICE_CHANGE_COLOR_TIME_KEY, PRICE_CHANGE_COLOR_TIME);
    }    
    
    public int getOnMarketColorTime() {
        return settings.getInt(ON_MARKET_COLOR_TIME_KEY, ON_MARKET_COLOR_TIME);
    }    
    
    public boolean isOnMarketColorAlwaysShown() {
        return settings.getBoolean(ON_MARKET_ALWAYS_SHOWN_KEY, ON_MARKET_ALWAYS_SHOWN);
    }

    public boolean getFractionalPricesRequired() {
        return settings.getBoolean(DISPLAY_FRACTIONAL_PRICES_KEY, DISPLAY_FRACTIONAL_PRICES);
    }

    public boolean getDefaultFractionalPricesRequired() {
        return settings.getDefaultBoolean(DISPLAY_FRACTIONAL_PRICES_KEY, DISPLAY_FRACTIONAL_PRICES);
    }

    public boolean tagMarketIndicator() {
        return settings.getBoolean(ENABLE_TAG_ORDER_INDICATOR_KEY, ENABLE_TAG_ORDER_INDICATOR);
    }
    public boolean defaultTAGMarketIndicator() {
        return settings.getDefaultBoolean(ENABLE_TAG_ORDER_INDICATOR_KEY, ENABLE_TAG_ORDER_INDICATOR);
    }
    /**
     * Writes the flag to the store, then fires an event under TAG_MARKET_INDICATOR. The old value
     * passed is always !cond, so old and new never match and listeners hear every call, even when
     * the stored value did not change.
     */
    public void setTAGMarketIndicator(boolean cond) {
        settings.putBoolean(ENABLE_TAG_ORDER_INDICATOR_KEY, "MiscGroup", cond);
        propertyChangeSupport.firePropertyChange(TAG_MARKET_INDICATOR, !cond, cond);
    }


    /**
     * Listeners added here receive every event fired by this object's change support, which in the
     * shown code is only the TAG market indicator event.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }


    /**
     * A separate loaded flag is needed because false is a valid cached value and cannot double as
     * "not loaded". After the first call, later changes to the store made without going through
     * the setter are not seen here.
     */
    public boolean getLCDFractionalPricesRequired() {
        if (!LCDFPSet) {
            lcdFractionPrice = settings.getBoolean(DISPLAY_LCD_PRICES_KEY, DISPLAY_LCD_PRICES);
            LCDFPSet = true;
        }
        return lcdFractionPrice;
    }

    /**
     * Declared after their first use, which Java allows. Both start false, so the first getter
     * call always reads the store.
     */
    private boolean LCDFPSet = false;
    private boolean lcdFractionPrice = false;

    public boolean getDefaultLCDFractionalPricesRequired() {
        return settings.getDefaultBoolean(DISPLAY_LCD_PRICES_KEY, DISPLAY_LCD_PRICES);
    }

    public boolean getReportsRequired() {
        return settings.getBoolean(REPORTS_REQUIRED_KEY, REPORTS_REQUIRED);
    }

    public int getDOMEBidOfferLocation() {
        return settings.getInt(DOME_BID_OFFER_LOCATION_KEY, DEFAULT_DOME_BID_OFFER_LOCATION);
    }
    /**
     * Uses the store's getDefaultInt with the same key and fallback as getDOMEBidOfferLocation,
     * rather than getInt.
     */
    public int getDefaultDOMEBidOfferLocation() {
        return settings.getDefaultInt(DOME_BID_OFFER_LOCATION_KEY, DEFAULT_DOME_BID_OFFER_LOCATION);
    }

    public boolean getDOMEBidOfferButtons() {
        return settings.getBoolean(DOME_BID_OFFER_BUTTONS_KEY, false);
    }

    public boolean getDefaultBidOfferFlashingRequired() {
        return settings.getDefaultBoolean(FLASH_BID_OFFER_KEY, DEFAULT_FLASH_BID_OFFER);
    }
    /**
     * The fallback here and in isLastVolumeColourChangeSet is a literal false rather than a named
     * constant, so the two must be kept in step by hand.
     */
    public boolean getDefaultLastVolumeColourChange() {
        return settings.getDefaultBoolean(SHOW_LAST_VOLUME_COLOUR_CHANGE, false);
    }

    public String getReportSaveExtension()
    {
        // Returns "txt" when no extension has been stored.
        return settings.get(REPORT_SAVE_EXTENSION, "txt");
    }

    public void setReportSaveExtension(String value)
    {
        settings.put(REPORT_SAVE_EXTENSION, "MiscGroup", value);
    }

    public boolean isBidOfferFlashingRequired() {
        return settings.getBoolean(FLASH_BID_OFFER_KEY, DEFAULT_FLASH_BID_OFFER);
    }
    public boolean isLastVolumeColourChangeSet() {
        return settings.getBoolean(SHOW_LAST_VOLUME_COLOUR_CHANGE, false);
    }
    
    public void setDefaultFont(Font font) {
        settings.putFont(DEFAULT_FONT_KEY, "FontGroup", font);
    }

    public void setMinimumFontSize(int minimumFontSize) {
        settings.putInt(MINIMUM_FONT_SIZE_KEY, "FontGroup", minimumFontSize);
    }

    public void setMaximumFontSize(int maximumFontSize) {
        settings.putInt(MAXIMUM_FONT_SIZE_KEY, "FontGroup", maximumFontSize);
    }


    public void setColor(int index, Color color) {
        settings.putColor(GUIColors.getColorKey(index), GUIColors.getColorGroup(index), color);
    }
    
    /**
     * Updating the cache before writing to the store means the getter returns the new time at once
     * without a lookup.
     */
    public void setPriceChangeColorTime(int time) {
        priceChangeColorTime = time;
        settings.putInt(PRICE_CHANGE_COLOR_TIME_KEY, "ColorsGroup", time);
    }

    public void setOnMarketColorTime(int time) {
        settings.putInt(ON_MARKET_COLOR_TIME_KEY, "ColorsGroup", time);
    }
    
    public void setOnMarketColorAlwaysShown(boolean cond) {
        settings.putBoolean(ON_MARKET_ALWAYS_SHOWN_KEY, "ColorsGroup", cond);
    }

    public int getReflectorRowCount() {
        return settings.getInt(REFLECTOR_NO_OF_ROWS_KEY, REFLECTOR_NO_OF_ROWS_DEFAULT);
    }
    public void setReflectorRowCount(int value) {
        // Stored as text, so for example 15 is saved as "15" and read back by getReflectorRowCount
        // as the int 15.
        settings.put(REFLECTOR_NO_OF_ROWS_KEY, "MiscGroup", value+"");
    }
    /**
     * set the value to default value.
     */
    public void setReflectorRowCountToDefault() {
        // Writes the default of 10 as text under the reflector row key and group, the same way
        // setReflectorRowCount stores a value.
        settings.put(REFLECTOR_NO_OF_ROWS_KEY, "MiscGroup", REFLECTOR_NO_OF_ROWS_DEFAULT+"");
    }

    public void setFractionalPricesRequired(boolean cond) {
        settings.putBoolean(DISPLAY_FRACTIONAL_PRICES_KEY, "NumbersGroup", cond);
    }
    
    /**
     * Sets the loaded flag as well, so a later getter call returns cond rather than replacing it
     * with the stored value.
     */
    public void setLCDFractionalPricesRequired(boolean cond) {
        lcdFractionPrice = cond;
        LCDFPSet = true;
        settings.putBoolean(DISPLAY_LCD_PRICES_KEY, "NumbersGroup", cond);
    }

    public void setReportsRequired(boolean cond) {
        // This key is written under the group name "Display", while the other display flags use
        // names such as "NumbersGroup" or "MiscGroup".
        settings.putBoolean(REPORTS_REQUIRED_KEY, "Display", cond);
    }

    public void setDOMEBidOfferLocation(int location) {
        // Filed under the "DOME" group. Any int is accepted; its meaning is up to the code that
        // reads getDOMEBidOfferLocation.
        settings.putInt(DOME_BID_OFFER_LOCATION_KEY, "DOME", location);
    }

    public void setBidOfferFlashing(boolean value) {
        settings.putBoolean(FLASH_BID_OFFER_KEY, "ColorsGroup", value);        
    }

    public void setLastVolumeColourChange(boolean value) {
        settings.putBoolean(SHOW_LAST_VOLUME_COLOUR_CHANGE, "ColorsGroup", value);
    }

    /**
     * determines whether the strategy details should be displayed on the trade confirmation window.
     *
     */
    public void setShowStrategyDetailInTradeConfirm(boolean showStrategyDetailInTradeConfirm) {
        // Changes only this instance's field, so the choice is not saved to the store and is lost
        // when a new instance is created.
        this.showStrategyDetailInTradeConfirm = showStrategyDetailInTradeConfirm;
    }

    public boolean isShowStrategyDetailInTradeConfirm() {
        return showStrategyDetailInTradeConfirm;
    }


    public void setShowStrategyDetailInAmendConfirm(boolean showStrategyDetailInAmendConfirm) {
        // Kept only in memory, like the trade-confirm flag, and false until set.
        this.showStrategyDetailInAmendConfirm = showStrategyDetailInAmendConfirm;
    }

    public boolean isShowStrategyDetailInAmendConfirm() {
        return showStrategyDetailInAmendConfirm;
    }

    /**
     * determines whether the close yest button should become "sticky".
     *
     */
    public void setEnableCloseYest(boolean enableCloseYest) {
        // Kept only in memory and false until set.
        this.enableCloseYest = enableCloseYest;
    }

    public boolean isEnableCloseYest() {
        return this.enableCloseYest;
    }

    /* Get indicator determining whether or not a dialog confirming an order activation for the market should appear */
    public boolean isShowOrderActivationConfirm() {

        return showOrderActivationConfirm;
    }

    /* Set indicator determining whether or not a dialog confirming an order activation for the market should appear */
    public void setShowOrderActivationConfirm(boolean showOrderActivationConfirm) {
        // Kept only in memory; a new instance starts with the confirmation turned off.
        this.showOrderActivationConfirm = showOrderActivationConfirm;
    }
}
