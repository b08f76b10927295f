/*
 * Stores and resolves per-contract trading preferences in the shared GUISettings store: lot
 * buttons, price check, alarms, order type, tick size and width, commission, quantities,
 * short-price counts, colours, trader account, fat-finger limits and the broadcast flag. Each
 * value is kept under a node path and keyed by a tradable's code, a commodity's code, an
 * exchange's name, or a commodity code joined to a tradable type's plural name. Getters go through
 * getObjectValue, or getDefaultObjectValue, which reads settings.getDefault instead. When
 * useDefaults is true, lookup climbs from a tradable to its tradable type, or straight to its
 * exchange if it has no commodity, then to the commodity and then to the exchange, and many public
 * getters end at a global key. Per-object setters write only at the level of the object passed,
 * and tick-size and colour lookups are memoised in caches that their setters clear whole.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableType;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.util.ExpirableCache;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;

/**
 * Keeps no settings of its own: reads and writes go to the GUISettings passed to the constructor,
 * and three caches sit in front of the tick-size and colour getters.
 */
public final class GUIContractSettings
{
    /**
     * Holds whatever colour getForeground resolved for an object, which can be null when no colour
     * is configured at any level; setForeground clears it whole before each write.
     */
    private ExpirableCache<Object, Color> foregroundCache = new ExpirableCache<Object, Color>();

    /**
     * Holds whatever colour getBackground resolved for an object, which can be null when nothing
     * is configured; setBackground clears it whole before each write.
     */
    private ExpirableCache<Object, Color> backgroundCache = new ExpirableCache<Object, Color>();

    /**
     * Filled only by getTickSize calls with useDefaults true, so non-inheriting lookups never read
     * or populate it; setTickSize clears it whole.
     */
    private ExpirableCache<Object, String> tickSizeCache = new ExpirableCache<Object, String>(); 
    
    /**
     * Node paths for lot-button strings at each of the four levels; inside each node, the key is
     * the exchange name, the commodity code, the tradable code or the commodity-code-plus-type key
     * that getObjectValue builds.
     */
    public static final String EXCHANGE_LOTS_BUTTONS_NODE = "exchange/lotsButtons";
    public static final String COMMODITY_LOTS_BUTTONS_NODE = "commodity/lotsButtons";
    public static final String TRADABLE_LOTS_BUTTONS_NODE = "tradable/lotsButtons";
    public static final String TRADABLETYPE_LOTS_BUTTONS_NODE = "tradabletype/lotsButtons";

    /**
     * Global key that is read when no per-object lot-button string applies, or when the stored
     * string equals USE_DEFAULT_LOTS.
     */
    public static final String DEFAULT_LOTS_BUTTONS_KEY = "defaultLotsButtons";
    /**
     * Colon-separated list of fifteen lot sizes, from 1 to 10 and then 20, 50, 100, 200 and 500,
     * returned when the global key has never been written.
     */
    public static final String DEFAULT_LOTS_BUTTONS = "1:2:3:4:5:6:7:8:9:10:20:50:100:200:500";
    /**
     * Sentinel that a per-object entry can hold so that the getters return the global lot buttons
     * instead of a literal list.
     */
    public static final String USE_DEFAULT_LOTS = "DEFAULT_LOTS";
    
    private static final String EXCHANGE_PRICE_CHECK_NODE = "exchange/priceCheck";
    private static final String COMMODITY_PRICE_CHECK_NODE = "commodity/priceCheck";
    private static final String TRADABLETYPE_PRICE_CHECK_NODE = "tradabletype/priceCheck";
    private static final String TRADABLE_PRICE_CHECK_NODE = "tradable/priceCheck";
    private static final String DEFAULT_PRICE_CHECK_KEY = "defaultPriceCheck";
    /**
     * Returned by the price-check getters when nothing is stored, or when the stored text is not
     * an integer.
     */
    public static final int DEFAULT_PRICE_CHECK_VALUE = -1;

    public static final String EXCHANGE_DEFAULT_ACCOUNT_NODE = "exchange/defaultAccount";
    public static final String COMMODITY_DEFAULT_ACCOUNT_NODE = "commodity/defaultAccount";
    public static final String TRADABLETYPE_DEFAULT_ACCOUNT_NODE = "tradabletype/defaultAccount";
    /**
     * This path is spelled tradeable, and TRADABLE_CONTRACT_SETTING_NAME_ARRAY lists the same
     * spelling; if one is changed without the other, getTradablesWithContractSettings stops seeing
     * tradables whose only setting is an account.
     */
    public static final String TRADABLE_DEFAULT_ACCOUNT_NODE = "tradeable/defaultAccount";
    
    public static final String DEFAULT_DEFAULT_ACCOUNT_KEY = "defaultAccount";
    /**
     * With no global entry the default account name is null, and getTraderAccount then returns
     * null instead of querying the RefDataManager.
     */
    public static final String DEFAULT_DEFAULT_ACCOUNT_VALUE = null;
    
    private static final String EXCHANGE_LOW_PRICE_ALARM = "exchange/lowPriceAlarm";
    private static final String COMMODITY_LOW_PRICE_ALARM = "commodity/lowPriceAlarm";
    private static final String TRADABLETYPE_LOW_PRICE_ALARM = "tradabletype/lowPriceAlarm";
    private static final String TRADABLE_LOW_PRICE_ALARM = "tradable/lowPriceAlarm";
    /**
     * The active flags exist only at tradable level; the alarm setters write "active" or
     * "inactive" here next to the threshold itself.
     */
    private static final String TRADABLE_ACTIVE_LOW_PRICE_ALARMS = "tradable/activeLowPriceAlarms";
    
    private static final String EXCHANGE_HIGH_PRICE_ALARM = "exchange/highPriceAlarm";
    private static final String COMMODITY_HIGH_PRICE_ALARM = "commodity/highPriceAlarm";
    private static final String TRADABLETYPE_HIGH_PRICE_ALARM = "tradabletype/highPriceAlarm";
    private static final String TRADABLE_HIGH_PRICE_ALARM = "tradable/highPriceAlarm";
    private static final String TRADABLE_ACTIVE_HIGH_PRICE_ALARMS = "tradable/activeHighPriceAlarms";
    
    private static final String EXCHANGE_VOLUME_ALARM = "exchange/volumeAlarm";
    private static final String COMMODITY_VOLUME_ALARM = "commodity/volumeAlarm";
    private static final String TRADABLETYPE_VOLUME_ALARM = "tradabletype/volumeAlarm";
    private static final String TRADABLE_VOLUME_ALARM = "tradable/volumeAlarm";
    private static final String TRADABLE_ACTIVE_VOLUME_ALARMS = "tradable/activevolumeAlarms";

    public static final String EXCHANGE_ORDER_TYPE_NODE = "exchange/orderType";
    private static final String COMMODITY_ORDER_TYPE_NODE = "commodity/orderType";
    private static final String TRADABLETYPE_ORDER_TYPE_NODE = "tradabletype/orderType";
    public static final String TRADABLE_ORDER_TYPE_NODE = "tradable/orderType";

    /**
     * There is no exchange-level tick size: getTickSize and setTickSize pass null for the exchange
     * node, so inheritance ends at the commodity.
     */
    public static final String COMMODITY_TICK_SIZE_NODE = "commodity/tickSize";
    public static final String TRADABLETYPE_TICK_SIZE_NODE = "tradabletype/tickSize";
    public static final String TRADABLE_TICK_SIZE_NODE = "tradable/tickSize";

    private static final String EXCHANGE_TICK_WIDTH_NODE = "exchange/tickWidth";
    private static final String COMMODITY_TICK_WIDTH_NODE = "commodity/tickWidth";
    private static final String TRADABLETYPE_TICK_WIDTH_NODE = "tradabletype/tickWidth";
    private static final String TRADABLE_TICK_WIDTH_NODE = "tradable/tickWidth";
    private static final String DEFAULT_TICK_WIDTH_KEY = "defaultTickWidth";
    /**
     * Global tick width returned when no override exists; setTickWidth treats zero or negative
     * per-object widths as no override.
     */
    public static final int DEFAULT_TICK_WIDTH_VALUE = 0;

    private static final String EXCHANGE_COMMISSION_NODE = "exchange/commission";
    private static final String COMMODITY_COMMISSION_NODE = "commodity/commission";
    private static final String TRADABLE_COMMISSION_NODE = "tradable/commission";
    private static final String TRADABLETYPE_COMMISSION_NODE = "tradabletype/commission";
    private static final String DEFAULT_COMMISSION_KEY = "defaultCommission";
    public static final double DEFAULT_COMMISSION_VALUE = 0;
    
    private static final String EXCHANGE_FG_COLOR_NODE = "exchange/fgColor";
    private static final String COMMODITY_FG_COLOR_NODE = "commodity/fgColor";
    private static final String TRADABLE_FG_COLOR_NODE = "tradable/fgColor";
    private static final String TRADABLETYPE_FG_COLOR_NODE = "tradabletype/fgColor";
    private static final String DEFAULT_FG_COLOR_KEY = "defaultFgColor";
    /**
     * With no stored global colour, getDefaultForeground returns null instead of decoding a
     * string.
     */
    private static final String DEFAULT_FG_COLOR_VALUE = null;

    private static final String EXCHANGE_BG_COLOR_NODE = "exchange/bgColor";
    private static final String COMMODITY_BG_COLOR_NODE = "commodity/bgColor";
    private static final String TRADABLE_BG_COLOR_NODE = "tradable/bgColor";
    private static final String TRADABLETYPE_BG_COLOR_NODE = "tradabletype/bgColor";
    private static final String DEFAULT_BG_COLOR_KEY = "defaultBgColor";

    /**
     * Global keys for the default order quantity and its reflector variant; both fall back to zero
     * when unset.
     */
    private static final String DEFAULT_QUANTITY_KEY = "defaultQty";
    private static final int DEFAULT_QUANTITY_VALUE = 0;
    private static final String DEFAULT_QUANTITY_REFLECTOR_KEY = "defaultQtyRflr";

    public static final String EXCHANGE_DEFAULT_QUANTITY_NODE = "exchange/defaultQty";
    private static final String COMMODITY_DEFAULT_QUANTITY_NODE = "commodity/defaultQty";
    public static final String TRADABLE_DEFAULT_QUANTITY_NODE = "tradable/defaultQty";
    private static final String TRADABLETYPE_DEFAULT_QUANTITY_NODE = "tradabletype/defaultQty";

    private static final String EXCHANGE_DEFAULT_QUANTITY_REFLECTOR_NODE = "exchange/defaultQtyRflr";
    private static final String COMMODITY_DEFAULT_QUANTITY_REFLECTOR_NODE = "commodity/defaultQtyRflr";
    private static final String TRADABLE_DEFAULT_QUANTITY_REFLECTOR_NODE = "tradable/defaultQtyRflr";
    private static final String TRADABLETYPE_DEFAULT_QUANTITY_REFLECTOR_NODE = "tradabletype/defaultQtyRflr";

    public static final String EXCHANGE_SHORT_PRICE_ORDER_NODE = "exchange/shortPriceOrders";
    public static final String COMMODITY_SHORT_PRICE_ORDER_NODE = "commodity/shortPriceOrders";
    public static final String TRADABLE_SHORT_PRICE_ORDER_NODE = "tradable/shortPriceOrders";
    public static final String TRADABLETYPE_SHORT_PRICE_ORDER_NODE = "tradabletype/shortPriceOrders";

    public static final String EXCHANGE_SHORT_PRICE_NODE = "exchange/shortPrice";
    public static final String COMMODITY_SHORT_PRICE_NODE = "commodity/shortPrice";
    public static final String TRADABLE_SHORT_PRICE_NODE = "tradable/shortPrice";
    public static final String TRADABLETYPE_SHORT_PRICE_NODE = "tradabletype/shortPrice";

    /**
     * Global keys for the two short-price counts; their getters fall back to 3 when these keys are
     * unset.
     */
    public static final String DEFAULT_SHORT_PRICE_ORDER_KEY = "defaultShortPriceOrderRflr";
    public static final String DEFAULT_SHORT_PRICE_KEY = "defaultShortPriceRflr";

    private static final String EXCHANGE_LOW_FAT_FINGER_LIMIT_NODE = "exchange/lowFatFingerLimit";
    private static final String COMMODITY_LOW_FAT_FINGER_LIMIT_NODE = "commodity/lowFatFingerLimit";
    private static final String TRADABLE_LOW_FAT_FINGER_LIMIT_NODE = "tradable/lowFatFingerLimit";
    private static final String TRADABLETYPE_LOW_FAT_FINGER_LIMIT_NODE = "tradabletype/lowFatFingerLimit";
    private static final String DEFAULT_LOW_FAT_FINGER_LIMIT_KEY = "defaultLowFatFingerLimit";
    /**
     * The three fat-finger global defaults are zero until a setDefault method writes a value.
     */
    private static final int DEFAULT_LOW_FAT_FINGER_LIMIT_KEY_VALUE = 0;

    private static final String EXCHANGE_MEDIUM_FAT_FINGER_LIMIT_NODE = "exchange/mediumFatFingerLimit";
    private static final String COMMODITY_MEDIUM_FAT_FINGER_LIMIT_NODE = "commodity/mediumFatFingerLimit";
    private static final String TRADABLE_MEDIUM_FAT_FINGER_LIMIT_NODE = "tradable/mediumFatFingerLimit";
    private static final String TRADABLETYPE_MEDIUM_FAT_FINGER_LIMIT_NODE = "tradabletype/mediumFatFingerLimit";
    private static final String DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY = "defaultMediumFatFingerLimit";
    private static final int DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY_VALUE = 0;

    private static final String EXCHANGE_HIGH_FAT_FINGER_LIMIT_NODE = "exchange/highFatFingerLimit";
    private static final String COMMODITY_HIGH_FAT_FINGER_LIMIT_NODE = "commodity/highFatFingerLimit";
    private static final String TRADABLE_HIGH_FAT_FINGER_LIMIT_NODE = "tradable/highFatFingerLimit";
    private static final String TRADABLETYPE_HIGH_FAT_FINGER_LIMIT_NODE = "tradabletype/highFatFingerLimit";
    private static final String DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY = "defaultHighFatFingerLimit";
    private static final int DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY_VALUE = 0;

    private static final String EXCHANGE_BROADCAST_MESSAGE_NODE = "exchange/broadcastMessage";
    private static final String COMMODITY_BROADCAST_MESSAGE_NODE = "commodity/broadcastMessage";
    private static final String TRADABLETYPE_BROADCAST_MESSAGE_NODE = "tradabletype/broadcastMessage";
    private static final String TRADABLE_BROADCAST_MESSAGE_NODE = "tradable/broadcastMessage";
    private static final String DEFAULT_BROADCAST_MESSAGE_KEY = "defaultBroadcastMessage";
    /**
     * Read by getDefaultBroadcastMessage when the global key is absent.
     */
    private static final boolean DEFAULT_BROADCAST_MESSAGE_VALUE = false;

    private static final String DEFAULT_BG_COLOR_VALUE = null;

    private static final String PRICE_ALARM_NODE = "tradable/priceAlarm/";    
    private static final String PRICE_ALARM_LOW_PRICE_KEY = "lowPrice";
    private static final String PRICE_ALARM_HIGH_PRICE_KEY = "highPrice";

    /**
     * The isXxxAlertEnabled methods compare against this case-insensitively; any other stored
     * text, including "inactive", counts as disabled.
     */
    private static final String ALARM_ACTIVE = "active";
    private static final String ALARM_INACTIVE = "inactive";
    
    /**
     * Lists every tradable-level node path above, so that getTradablesWithContractSettings can
     * collect tradable codes across settings; a new tradable-level node needs adding here as well.
     */
    public static final String[] TRADABLE_CONTRACT_SETTING_NAME_ARRAY = {"tradable/lowPriceAlarm",
        "tradable/activeLowPriceAlarms", "tradable/highPriceAlarm", "tradable/activeHighPriceAlarms",
        "tradable/volumeAlarm", "tradable/activevolumeAlarms", "tradable/orderType",
        "tradable/priceCheck", "tradable/tickSize", "tradable/tickWidth", "tradable/lotsButtons",
        "tradable/bgColor", "tradable/fgColor", "tradable/commission", "tradable/defaultQty",
        "tradable/defaultQtyRflr", "tradeable/defaultAccount", "tradable/lowFatFingerLimit",
        "tradable/mediumFatFingerLimit", "tradable/highFatFingerLimit", "tradable/broadcastMessage",
        "tradable/shortPrice", "tradable/shortPriceOrders"};
            
    /**
     * Backing store for every lookup; its get, getDefault, put and typed accessors decide how
     * values persist.
     */
    private GUISettings settings;

    /**
     * Package-private, so instances are built from inside this package around an existing
     * GUISettings.
     */
    GUIContractSettings(final GUISettings settings)
    {
        this.settings = settings;
    }

    /**
     * Reads the global lot-button string, giving DEFAULT_LOTS_BUTTONS when the key is unset.
     */
    public String getDefaultLotsButtons()
    {
        return settings.get(DEFAULT_LOTS_BUTTONS_KEY, DEFAULT_LOTS_BUTTONS);
    }

    public String getLotsButtons(final Object o)
    {
        return getLotsButtons(o, true);
    }

    /**
     * Example: a tradable stored as "1:5:25" returns that string; a stored "DEFAULT_LOTS" returns
     * the global list; with no entry and useDefaults false it returns null; a null object matches
     * no level in getObjectValue and so returns the global list.
     */
    public String getLotsButtons(final Object o, final boolean useDefaults)
    {
        String value = getObjectValue(o, EXCHANGE_LOTS_BUTTONS_NODE, COMMODITY_LOTS_BUTTONS_NODE,
                TRADABLETYPE_LOTS_BUTTONS_NODE, TRADABLE_LOTS_BUTTONS_NODE, useDefaults);

        // Only a real object lookup with inheritance turned off may report null, which tells
        // callers that nothing is set at this exact level.
        if (o != null && value == null && !useDefaults)
        {
            return null;
        }

        return value == null || value.equals(USE_DEFAULT_LOTS) ? getDefaultLotsButtons() : value;
    }

    /**
     * Same outcome rules as getLotsButtons, but the per-object value comes through
     * settings.getDefault instead of the current settings.
     */
    public String getDefaultLotsButtons(final Object o, final boolean useDefaults)
    {
        String value = getDefaultObjectValue(o, EXCHANGE_LOTS_BUTTONS_NODE, COMMODITY_LOTS_BUTTONS_NODE,
                TRADABLETYPE_LOTS_BUTTONS_NODE, TRADABLE_LOTS_BUTTONS_NODE, useDefaults);

        if (o != null && value == null && !useDefaults)
        {
            return null;
        }

        return value == null || value.equals(USE_DEFAULT_LOTS) ? getDefaultLotsButtons() : value;
    }

    /**
     * Reads the global price-check value, falling back to -1.
     */
    public int getDefaultOrderPriceCheck()
    {
        return getDefaultOrderPriceCheck(DEFAULT_PRICE_CHECK_VALUE);
    }

    public int getDefaultOrderPriceCheck(final int defaultValue)
    {
        return settings.getInt(DEFAULT_PRICE_CHECK_KEY, defaultValue);
    }

    public int getOrderPriceCheck(final Object o)
    {
        return getOrderPriceCheck(o, true);
    }

    /**
     * The stored value is text and is parsed here; an entry that does not parse falls back to the
     * global value when inheriting, and to -1 otherwise.
     */
    public int getOrderPriceCheck(final Object o, final boolean useDefaults)
    {
        if (o == null)
        {
            // A null object has no level to look up, so either branch reads the global key with -1
            // as the fallback.
            return useDefaults ? getDefaultOrderPriceCheck() : getDefaultOrderPriceCheck(DEFAULT_PRICE_CHECK_VALUE);
        }

        String value = getObjectValue(o, EXCHANGE_PRICE_CHECK_NODE,
                COMMODITY_PRICE_CHECK_NODE, TRADABLETYPE_PRICE_CHECK_NODE, TRADABLE_PRICE_CHECK_NODE, useDefaults);

        if (value != null)
        {
            try
            {
                return Integer.parseInt(value);
            }
            catch (final NumberFormatException formatEx)
            {
                // Non-numeric stored text is treated like a missing entry instead of throwing.
                return useDefaults ? getDefaultOrderPriceCheck() : DEFAULT_PRICE_CHECK_VALUE;
            }
        }

        return useDefaults ? getDefaultOrderPriceCheck() : DEFAULT_PRICE_CHECK_VALUE;
    }

    /**
     * Mirrors getOrderPriceCheck, with the per-object text read through getDefaultObjectValue.
     */
    public int getDefaultOrderPriceCheck(final Object o, final boolean useDefaults)
    {
        if (o == null)
        {
            return useDefaults ? getDefaultOrderPriceCheck() : getDefaultOrderPriceCheck(DEFAULT_PRICE_CHECK_VALUE);
        }

        String value = getDefaultObjectValue(o, EXCHANGE_PRICE_CHECK_NODE,
                COMMODITY_PRICE_CHECK_NODE, TRADABLETYPE_PRICE_CHECK_NODE, TRADABLE_PRICE_CHECK_NODE, useDefaults);

        if (value != null)
        {
            try
            {
                return Integer.parseInt(value);
            }
            catch (final NumberFormatException formatEx)
            {
                return useDefaults ? getDefaultOrderPriceCheck() : DEFAULT_PRICE_CHECK_VALUE;
            }
        }

        return useDefaults ? getDefaultOrderPriceCheck() : DEFAULT_PRICE_CHECK_VALUE;
    }

    /**
     * Passes useDefaults false, so only the tradable's own entry is read; the exchange, commodity
     * and type nodes are never reached, and a null tradable yields null because getObjectValue
     * matches no type.
     */
    public Price getLowPriceAlert(final Tradable tradable)
    {
        String str = getObjectValue(tradable, EXCHANGE_LOW_PRICE_ALARM,
                COMMODITY_LOW_PRICE_ALARM, TRADABLETYPE_LOW_PRICE_ALARM, TRADABLE_LOW_PRICE_ALARM, false);
        Price lp = null;

        if (str != null)
        {
            // Parses with the same PriceFormat that setLowPriceAlert used to format the value, so
            // that the text round-trips to a Price.
            lp = tradable.getPriceFormat().getPriceFor(str);
        }

        return lp;
    }

    public boolean isLowPriceAlertEnabled(final Tradable tradable)
    {
        // Only the tradable-level flag node is given, so a flag set on nothing but an exchange or
        // commodity cannot be seen here.
        String str = getObjectValue(tradable, null, null, null, TRADABLE_ACTIVE_LOW_PRICE_ALARMS, false);
        boolean result = false;

        if (str != null)
        {
            result = str.equalsIgnoreCase(ALARM_ACTIVE);
        }

        return result;
    }

    /**
     * Same as getLowPriceAlert for the high threshold: tradable level only, parsed back with the
     * tradable's PriceFormat.
     */
    public Price getHighPriceAlert(final Tradable tradable)
    {
        String str = getObjectValue(tradable, EXCHANGE_HIGH_PRICE_ALARM,
                COMMODITY_HIGH_PRICE_ALARM, TRADABLETYPE_HIGH_PRICE_ALARM, TRADABLE_HIGH_PRICE_ALARM, false);

        Price hp = null;

        if (str != null)
        {
            hp = tradable.getPriceFormat().getPriceFor(str);
        }

        return hp;
    }

    public boolean isHighPriceAlertEnabled(final Tradable tradable)
    {
        // Reads only the tradable's own active flag; a missing flag means disabled.
        String str = getObjectValue(tradable, null, null, null, TRADABLE_ACTIVE_HIGH_PRICE_ALARMS, false);
        boolean result = false;

        if (str != null)
        {
            result = str.equalsIgnoreCase(ALARM_ACTIVE);
        }

        return result;
    }

    /**
     * Builds a map of every stored high-price threshold by scanning the whole tradable node,
     * without looking at the active flags.
     */
    public Map<Tradable, Price> getHighPriceAlerts()
    {
        final HashMap<Tradable, Price> result = new HashMap<Tradable, Price>();
        // Needs a live session, because the stored codes are turned back into Tradable objects
        // through the session's RefDataManager.
        final RefDataManager dm = SessionContext.getSessionContext().getSession().getRefDataManager();

        for (Map.Entry<String, String> entry : settings.get(TRADABLE_HIGH_PRICE_ALARM).entrySet())
        {
            // Entry keys are the tradable codes that setObjectValue writes; codes the
            // RefDataManager cannot resolve are left out of the result.
            final Tradable tradable = dm.getTradableFromCode(entry.getKey());

            if (tradable != null && entry.getValue() != null)
            {
                final Price price = tradable.getPriceFormat().getPriceFor(entry.getValue());

                // A value that the tradable's PriceFormat cannot turn into a Price is skipped
                // rather than added as null.
                if (price != null)
                {
                    result.put(tradable, price);
                }
            }
        }

        return result;
    }

    /**
     * Mirror of getHighPriceAlerts over the low-price node: it resolves codes through the
     * RefDataManager, skips unknown tradables and unparsable prices, and ignores the active flags.
     */
    public Map<Tradable, Price> getLowPriceAlerts()
    {
        final HashMap<Tradable, Price> result = new HashMap<Tradable, Price>();
        final RefDataManager dm = SessionContext.getSessionContext().getSession().getRefDataManager();

        for (Map.Entry<String, String> entry : settings.get(TRADABLE_LOW_PRICE_ALARM).entrySet())
        {
            final Tradable tradable = dm.getTradableFromCode(entry.getKey());

            if (tradable != null && entry.getValue() != null)
            {
                final Price price = tradable.getPriceFormat().getPriceFor(entry.getValue());

                if (price != null)
                {
                    result.put(tradable, price);
                }
            }
        }

        return result;
    }

    /**
     * Scans the tradable volume node and maps each resolvable tradable to its stored integer
     * threshold, whether or not the alarm is active.
     */
    public Map<Tradable, Integer> getVolumeAlerts()
    {
        final HashMap<Tradable, Integer> result = new HashMap<Tradable, Integer>();
        final RefDataManager dm = SessionContext.getSessionContext().getSession().getRefDataManager();

        for (Map.Entry<String, String> entry : settings.get(TRADABLE_VOLUME_ALARM).entrySet())
        {
            final Tradable tradable = dm.getTradableFromCode(entry.getKey());

            if (tradable != null && entry.getValue() != null)
            {
                // Stored text that is not an integer makes Integer.parseInt throw
                // NumberFormatException, which leaves this method.
                final Integer volume = Integer.parseInt(entry.getValue());

                if (volume != null)
                {
                    result.put(tradable, volume);
                }
            }
        }

        return result;
    }

    /**
     * Reads the tradable-level volume flag; anything other than "active", ignoring case, gives
     * false.
     */
    public boolean isVolumeAlertEnabled(final Tradable tradable)
    {
        String str = getObjectValue(tradable, null, null, null, TRADABLE_ACTIVE_VOLUME_ALARMS, false);
        boolean result = false;

        if (str != null)
        {
            result = str.equalsIgnoreCase(ALARM_ACTIVE);
        }

        return result;
    }

    public OrderType getOrderType(final Object o)
    {
        return getOrderType(o, true);
    }

    /**
     * The stored value is an order-type name; it becomes an OrderType through the exchange that
     * owns the object, so for example a tradable whose commodity stores a name resolves that name
     * on the tradable's own exchange.
     */
    public OrderType getOrderType(final Object o, final boolean useDefaults)
    {
        String str = getObjectValue(o, EXCHANGE_ORDER_TYPE_NODE,
                COMMODITY_ORDER_TYPE_NODE, TRADABLETYPE_ORDER_TYPE_NODE, TRADABLE_ORDER_TYPE_NODE, useDefaults);

        if (str != null)
        {
            // The exchange comes from the object asked about, not from the level where the name
            // was found, which is the same exchange within one contract hierarchy.
            final Exchange xchg = getExchangeFor(o);

            if (xchg != null)
            {
                return xchg.getOrderType(str);
            }
        }

        return null;
    }

    /**
     * Same resolution as getOrderType, but the name is read through settings.getDefault.
     */
    public OrderType getDefaultOrderType(final Object o, final boolean useDefaults)
    {
        String str = getDefaultObjectValue(o, EXCHANGE_ORDER_TYPE_NODE,
                COMMODITY_ORDER_TYPE_NODE, TRADABLETYPE_ORDER_TYPE_NODE, TRADABLE_ORDER_TYPE_NODE, useDefaults);

        if (str != null)
        {
            final Exchange xchg = getExchangeFor(o);

            if (xchg != null)
            {
                return xchg.getOrderType(str);
            }
        }

        return null;
    }

    public String getTickSize(final Object obj)
    {
        return getTickSize(obj, true);
    }

    /**
     * Returns the stored tick-size text, inheriting from type and commodity when useDefaults is
     * true; with no exchange node, a tradable without a commodity jumps to its exchange and finds
     * nothing.
     */
    public String getTickSize(final Object obj, final boolean useDefaults)
    {
    	// Only inheriting lookups use the cache, because a non-inheriting result for the same
    	// object can differ.
    	if (useDefaults && tickSizeCache.containsKey(obj)) 
    	{
    		return tickSizeCache.get(obj);
    	}
        String str = getObjectValue(obj, null, COMMODITY_TICK_SIZE_NODE, TRADABLETYPE_TICK_SIZE_NODE, TRADABLE_TICK_SIZE_NODE, useDefaults);
        if (useDefaults)
        {
            // A null result is cached too, so repeated misses do not repeat the settings lookup
            // until setTickSize clears the cache.
            tickSizeCache.put(obj, str);
        }

        return str;
    }

    /**
     * Uncached lookup through settings.getDefault, with the same levels as getTickSize.
     */
    public String getDefaultTickSize(final Object obj, final boolean useDefaults)
    {
        String str = getDefaultObjectValue(obj, null, COMMODITY_TICK_SIZE_NODE, TRADABLETYPE_TICK_SIZE_NODE, TRADABLE_TICK_SIZE_NODE, useDefaults);

        return str;
    }

    public int getDefaultTickWidth()
    {
        return settings.getInt(DEFAULT_TICK_WIDTH_KEY, DEFAULT_TICK_WIDTH_VALUE);
    }

    public int getTickWidth(final Object o)
    {
        return getTickWidth(o, true);
    }

    /**
     * Uses -1 as an internal marker for nothing found or not numeric, because zero is a valid
     * global width.
     */
    public int getTickWidth(final Object o, final boolean useDefaults)
    {
        int tickWidth = getIntObjectValue(o, -1, EXCHANGE_TICK_WIDTH_NODE,
                COMMODITY_TICK_WIDTH_NODE, TRADABLETYPE_TICK_WIDTH_NODE, TRADABLE_TICK_WIDTH_NODE, useDefaults);

        // Example: a tradable with no width and useDefaults false returns -1, which means no
        // override; the same call with useDefaults true, or with a null object, returns the global
        // width, which is 0 when unset.
        return tickWidth < 0 && (o == null || useDefaults) ? getDefaultTickWidth() : tickWidth;
    }

    /**
     * Same rule as getTickWidth, with the per-object value read through getDefaultIntObjectValue.
     */
    public int getDefaultTickWidth(final Object o, final boolean useDefaults)
    {
        int tickWidth = getDefaultIntObjectValue(o, -1, EXCHANGE_TICK_WIDTH_NODE,
                COMMODITY_TICK_WIDTH_NODE, TRADABLETYPE_TICK_WIDTH_NODE, TRADABLE_TICK_WIDTH_NODE, useDefaults);

        return tickWidth < 0 && (o == null || useDefaults) ? getDefaultTickWidth() : tickWidth;
    }

    /**
     * Reads the global commission, which is 0 when unset.
     */
    public double getDefaultCommission()
    {
        return getDefaultCommission(DEFAULT_COMMISSION_VALUE);
    }

    public double getDefaultCommission(final double defaultValue)
    {
        return settings.getDouble(DEFAULT_COMMISSION_KEY, defaultValue);
    }

    public double getCommission(final Object o)
    {
        return getCommission(o, true);
    }

    /**
     * Returns the commission that applies, or -1 for nothing set at this level when not
     * inheriting; negative setter input clears entries, so -1 cannot be a stored value.
     */
    public double getCommission(final Object o, final boolean useDefaults)
    {
        if (o == null)
        {
            // With no object, the global key is read; when not inheriting, -1 instead of 0 marks
            // it as absent.
            return useDefaults ? getDefaultCommission() : getDefaultCommission(-1);
        }

        String value = getObjectValue(o, EXCHANGE_COMMISSION_NODE,
                COMMODITY_COMMISSION_NODE, TRADABLETYPE_COMMISSION_NODE, TRADABLE_COMMISSION_NODE, useDefaults);

        if (value != null)
        {
            // The fallback is chosen before parsing so that a non-numeric entry leaves it in
            // place: for example "abc" gives the global commission when inheriting and -1
            // otherwise, while "0.5" gives 0.5.
            double commission = useDefaults ? getDefaultCommission() : -1;

            try
            {
                if (value != null)
                {
                    commission = Double.parseDouble(value);
                }
            }
            catch (final NumberFormatException e)
            {

            }

            return commission;
        }

        return useDefaults ? getDefaultCommission() : -1;
    }

    /**
     * Mirrors getCommission, with the per-object text read through settings.getDefault.
     */
    public double getDefaultCommission(final Object o, final boolean useDefaults)
    {
        if (o == null)
        {
            return useDefaults ? getDefaultCommission() : getDefaultCommission(-1);
        }

        String value = getDefaultObjectValue(o, EXCHANGE_COMMISSION_NODE,
                COMMODITY_COMMISSION_NODE, TRADABLETYPE_COMMISSION_NODE, TRADABLE_COMMISSION_NODE, useDefaults);

        if (value != null)
        {
            double commission = useDefaults ? getDefaultCommission() : -1;

            try
            {
                if (value != null)
                {
                    commission = Double.parseDouble(value);
                }
            }
            catch (final NumberFormatException e)
            {

            }

            return commission;
        }

        return useDefaults ? getDefaultCommission() : -1;
    }

    /**
     * Global default quantity, which is 0 when unset.
     */
    public int getDefaultQuantity()
    {
        return getDefaultQuantity(DEFAULT_QUANTITY_VALUE);
    }

    public int getDefaultQuantity(final int defaultValue)
    {
        return settings.getInt(DEFAULT_QUANTITY_KEY, defaultValue);
    }

    /**
     * Global reflector quantity, which also falls back to DEFAULT_QUANTITY_VALUE, that is 0.
     */
    public int getDefaultQuantityReflector()
    {
        return settings.getInt(DEFAULT_QUANTITY_REFLECTOR_KEY, DEFAULT_QUANTITY_VALUE);
    }

    /**
     * Global count of short-price orders, which is 3 when unset.
     */
    public int getShortPriceOrders()
    {
        return settings.getInt(DEFAULT_SHORT_PRICE_ORDER_KEY, 3);
    }

    /**
     * Global short-price count, which is 3 when unset.
     */
    public int getShortPrice()
    {
        return settings.getInt(DEFAULT_SHORT_PRICE_KEY, 3);
    }

    /**
     * Returns the stored quantity for an object; with useDefault false, -1 means nothing is stored
     * at this exact level.
     */
    public int getContractDefaultQuantity(final Object o, final boolean useDefault)
    {
        if (o == null)
        {
            // A null object reads the global quantity with 0 as the fallback, whichever way
            // useDefault is set.
            return useDefault ? getDefaultQuantity() : getDefaultQuantity(DEFAULT_QUANTITY_VALUE);
        }

        String value = getObjectValue(o, EXCHANGE_DEFAULT_QUANTITY_NODE,
                COMMODITY_DEFAULT_QUANTITY_NODE, TRADABLETYPE_DEFAULT_QUANTITY_NODE, TRADABLE_DEFAULT_QUANTITY_NODE, useDefault);

        if (value != null)
        {
            // Stored text that is not an integer makes parseInt throw here; there is no fallback.
            return Integer.parseInt(value);
        }

        return useDefault ? getDefaultQuantity() : -1;
    }

    /**
     * Same as getContractDefaultQuantity, but through settings.getDefault; for a null object
     * without defaults it returns 0 directly, without reading the global key.
     */
    public int getDefaultContractDefaultQuantity(final Object o, final boolean useDefault)
    {
        if (o == null)
        {
            return useDefault ? getDefaultQuantity() : DEFAULT_QUANTITY_VALUE;
        }

        String value = getDefaultObjectValue(o, EXCHANGE_DEFAULT_QUANTITY_NODE,
                COMMODITY_DEFAULT_QUANTITY_NODE, TRADABLETYPE_DEFAULT_QUANTITY_NODE, TRADABLE_DEFAULT_QUANTITY_NODE, useDefault);

        if (value != null)
        {
            return Integer.parseInt(value);
        }

        return useDefault ? getDefaultQuantity() : -1;
    }

    /**
     * A null object always returns the global count, even when useDefault is false, so -1 only
     * appears for real objects.
     */
    public int getShortPriceOrders(final Object o, final boolean useDefault)
    {
        if (o == null)
        {
            return getShortPriceOrders();
        }

        String value = getObjectValue(o, EXCHANGE_SHORT_PRICE_ORDER_NODE,
                COMMODITY_SHORT_PRICE_ORDER_NODE, TRADABLETYPE_SHORT_PRICE_ORDER_NODE, TRADABLE_SHORT_PRICE_ORDER_NODE, useDefault);

        if (value != null)
        {
            // Non-numeric stored text throws NumberFormatException out of this method.
            return Integer.parseInt(value);
        }

        return useDefault ? getShortPriceOrders() : -1;
    }

    /**
     * Same rules as getShortPriceOrders, with the per-object value read through
     * settings.getDefault.
     */
    public int getDefaultShortPriceOrders(final Object o, final boolean useDefault)
    {
        if (o == null)
        {
            return getShortPriceOrders();
        }

        String value = getDefaultObjectValue(o, EXCHANGE_SHORT_PRICE_ORDER_NODE,
                COMMODITY_SHORT_PRICE_ORDER_NODE, TRADABLETYPE_SHORT_PRICE_ORDER_NODE, TRADABLE_SHORT_PRICE_ORDER_NODE, useDefault);

        if (value != null)
        {
            return Integer.parseInt(value);
        }

        return useDefault ? getShortPriceOrders() : -1;
    }

    /**
     * A null object returns the global short-price count; a real object with nothing stored
     * returns that global count when inheriting, or -1.
     */
    public int getShortPrice(final Object o, final boolean useDefault)
    {
        if (o == null)
        {
            return getShortPrice();
        }

        String value = getObjectValue(o, EXCHANGE_SHORT_PRICE_NODE,
                COMMODITY_SHORT_PRICE_NODE, TRADABLETYPE_SHORT_PRICE_NODE, TRADABLE_SHORT_PRICE_NODE, useDefault);

        if (value != null)
        {
            return Integer.parseInt(value);
        }

        return useDefault ? getShortPrice() : -1;
    }

    /**
     * Same rules as getShortPrice, with the per-object value read through settings.getDefault.
     */
    public int getDefaultShortPrice(final Object o, final boolean useDefault)
    {
        if (o == null)
        {
            return getShortPrice();
        }

        String value = getDefaultObjectValue(o, EXCHANGE_SHORT_PRICE_NODE,
                COMMODITY_SHORT_PRICE_NODE, TRADABLETYPE_SHORT_PRICE_NODE, TRADABLE_SHORT_PRICE_NODE, useDefault);

        if (value != null)
        {
            return Integer.parseInt(value);
        }

        return useDefault ? getShortPrice() : -1;
    }

    /**
     * No null check is needed: a null object matches no level in getObjectValue and so falls
     * through to the global reflector value or -1.
     */
    public int getContractDefaultQuantityReflector(final Object o, final boolean useDefault)
    {
        String value = getObjectValue(o, EXCHANGE_DEFAULT_QUANTITY_REFLECTOR_NODE, 
                COMMODITY_DEFAULT_QUANTITY_REFLECTOR_NODE, TRADABLETYPE_DEFAULT_QUANTITY_REFLECTOR_NODE, 
                TRADABLE_DEFAULT_QUANTITY_REFLECTOR_NODE, useDefault);

        if (value != null)
        {
            return Integer.parseInt(value);
        }

        return useDefault ? getDefaultQuantityReflector() : -1;
    }

    /**
     * Same as getContractDefaultQuantityReflector, but the per-object text comes through
     * settings.getDefault.
     */
    public int getDefaultContractDefaultQuantityReflector(final Object o, final boolean useDefault)
    {
        String value = getDefaultObjectValue(o, EXCHANGE_DEFAULT_QUANTITY_REFLECTOR_NODE, 
                COMMODITY_DEFAULT_QUANTITY_REFLECTOR_NODE, TRADABLETYPE_DEFAULT_QUANTITY_REFLECTOR_NODE, 
                TRADABLE_DEFAULT_QUANTITY_REFLECTOR_NODE, useDefault);

        if (value != null)
        {
            return Integer.parseInt(value);
        }
        
        return useDefault ? getDefaultQuantityReflector() : -1;
    }

    public int getContractDefaultQuantity(final Object o)
    {
        return getContractDefaultQuantity(o, true);
    }

    public int getContractDefaultQuantityReflector(final Object o)
    {
        return getContractDefaultQuantityReflector(o, true);
    }

    /**
     * The global colour is stored as text that Color.decode turns back into a colour; if no colour
     * is stored, the result is null.
     */
    public Color getDefaultForeground()
    {
        String value = settings.get(DEFAULT_FG_COLOR_KEY, DEFAULT_FG_COLOR_VALUE);

        return value == null ? null : Color.decode(value);
    }

    public Color getForeground(final Object o)
    {
        return getForeground(o, true);
    }

    /**
     * Returns the cached colour for inheriting lookups; otherwise it resolves the stored text
     * through the level chain and falls back to the global foreground.
     */
    public Color getForeground(final Object o, final boolean useDefaults)
    {
    	if (useDefaults && foregroundCache.containsKey(o)) 
    	{
    		return foregroundCache.get(o);
    	}
        String value = getObjectValue(o, EXCHANGE_FG_COLOR_NODE,
                COMMODITY_FG_COLOR_NODE, TRADABLETYPE_FG_COLOR_NODE, TRADABLE_FG_COLOR_NODE, useDefaults);

        // Returns null to say that nothing is set at this exact level; the global colour is
        // reached only when inheriting or when the object is null.
        if (o != null && value == null && !useDefaults)
        {
            return null;
        }

        // Per-object colours are written as String.valueOf(getRGB()), so for example opaque red is
        // stored as "-65536", and decoding keeps only the low 24 bits to give red 255, green 0 and
        // blue 0.
        final Color color = value == null ? getDefaultForeground() : Color.decode(value);
        
        // The resolved colour is stored under the object even for non-inheriting calls, and later
        // inheriting calls for that object read it back from the cache.
        foregroundCache.put(o, color);
        return color;
    }
    
    /**
     * Uncached counterpart of getForeground that reads per-object colours through
     * settings.getDefault.
     */
    public Color getDefaultForeground(final Object o, final boolean useDefaults)
    {
        String value = getDefaultObjectValue(o, EXCHANGE_FG_COLOR_NODE,
                COMMODITY_FG_COLOR_NODE, TRADABLETYPE_FG_COLOR_NODE, TRADABLE_FG_COLOR_NODE, useDefaults);

        if (o != null && value == null && !useDefaults)
        {
            return null;
        }

        final Color color = value == null ? getDefaultForeground() : Color.decode(value);
        
        return color;
    }

    /**
     * Decodes the stored global background text, or returns null if none is stored.
     */
    public Color getDefaultBackground()
    {
        String value = settings.get(DEFAULT_BG_COLOR_KEY, DEFAULT_BG_COLOR_VALUE);

        return value == null ? null : Color.decode(value);
    }

    public Color getBackground(final Object o)
    {
        return getBackground(o, true);
    }

    /**
     * Caches and resolves backgrounds the same way getForeground does for foregrounds, using the
     * background nodes and backgroundCache.
     */
    public Color getBackground(final Object o, final boolean useDefaults)
    {
    	if (useDefaults && backgroundCache.containsKey(o)) 
    	{
    		return backgroundCache.get(o);
    	}
        String value = getObjectValue(o, EXCHANGE_BG_COLOR_NODE,
                COMMODITY_BG_COLOR_NODE, TRADABLETYPE_BG_COLOR_NODE, TRADABLE_BG_COLOR_NODE, useDefaults);

        if (o != null && value == null && !useDefaults)
        {
            return null;
        }

        Color color = value == null ? getDefaultBackground() : Color.decode(value);
        backgroundCache.put(o, color);
        return color;
    }

    /**
     * Uncached counterpart of getBackground that reads through settings.getDefault.
     */
    public Color getDefaultBackground(final Object o, final boolean useDefaults)
    {
        String value = getDefaultObjectValue(o, EXCHANGE_BG_COLOR_NODE,
                COMMODITY_BG_COLOR_NODE, TRADABLETYPE_BG_COLOR_NODE, TRADABLE_BG_COLOR_NODE, useDefaults);

        if (o != null && value == null && !useDefaults)
        {
            return null;
        }

        Color color = value == null ? getDefaultBackground() : Color.decode(value);
        return color;
    }

    /**
     * Writes the global lot-button string in the "Contract" group; a null string is passed
     * straight to settings.put.
     */
    public void setDefaultLotsButtons(final String str)
    {
        settings.put(DEFAULT_LOTS_BUTTONS_KEY, "Contract", str);
    }

    /**
     * A null object means the global setting; otherwise the string is stored only at the level
     * that matches the object's type.
     */
    public void setLotsButtons(final Object o, final String str)
    {
        if (o == null)
        {
            setDefaultLotsButtons(str);
        }
        else
        {
            setObjectValue(o, EXCHANGE_LOTS_BUTTONS_NODE,
                    COMMODITY_LOTS_BUTTONS_NODE, TRADABLETYPE_LOTS_BUTTONS_NODE, TRADABLE_LOTS_BUTTONS_NODE,
                    "Contract", str);
        }
    }

    /**
     * A null value is written as null under the global key rather than as a number, so that
     * getDefaultOrderPriceCheck then falls back to -1.
     */
    public void setDefaultOrderPriceCheck(final Integer value)
    {
        if (value == null)
        {
            settings.put(DEFAULT_PRICE_CHECK_KEY, "Contract", null);
        }
        else
        {
            settings.putInt(DEFAULT_PRICE_CHECK_KEY, "Contract", value);
        }
    }

    /**
     * Per-object values are stored as decimal text, which the getters parse back; null stores null
     * at that level.
     */
    public void setOrderPriceCheck(final Object o, final Integer value)
    {
        if (o == null)
        {
            setDefaultOrderPriceCheck(value);
        }
        else
        {
            setObjectValue(o, EXCHANGE_PRICE_CHECK_NODE,
                    COMMODITY_PRICE_CHECK_NODE, TRADABLETYPE_PRICE_CHECK_NODE, TRADABLE_PRICE_CHECK_NODE,
                    "Contract", value == null ? null : value.toString());
        }
    }

    /**
     * A null object matches no branch in setObjectValue, so nothing is written; to clear an entry,
     * pass the object with a null name.
     */
    public void setOrderType(final Object o, final String orderType)
    {
        setObjectValue(o, EXCHANGE_ORDER_TYPE_NODE,
                COMMODITY_ORDER_TYPE_NODE, TRADABLETYPE_ORDER_TYPE_NODE, TRADABLE_ORDER_TYPE_NODE,
                "Contract", orderType);
    }

    /**
     * The threshold and its active flag are written together; a null alert writes null to both
     * entries, while a non-null alert needs a non-null tradable because its PriceFormat formats
     * the price.
     */
    public void setLowPriceAlert(final Tradable o, final Price lowAlert, final boolean active)
    {
        String value = null;
        String activeAlarm = null;

        if (lowAlert != null)
        {
            value = o.getPriceFormat().format(lowAlert);

            if (active)
            {
                activeAlarm = ALARM_ACTIVE;
            }
            else
            {
                activeAlarm = ALARM_INACTIVE;
            }
        }

        setObjectValue(o, EXCHANGE_LOW_PRICE_ALARM,
                COMMODITY_LOW_PRICE_ALARM, TRADABLETYPE_LOW_PRICE_ALARM, TRADABLE_LOW_PRICE_ALARM,
                "Contract", value);
        // The flag is written only at tradable level, matching the single node that
        // isLowPriceAlertEnabled reads.
        setObjectValue(o, null, null, null, TRADABLE_ACTIVE_LOW_PRICE_ALARMS,
                "Contract", activeAlarm);
    }

    /**
     * High-price twin of setLowPriceAlert: it formats with the tradable's PriceFormat, and a null
     * alert clears both the threshold and the flag.
     */
    public void setHighPriceAlert(final Tradable o, final Price highAlert, final boolean active)
    {
        String value = null;
        String activeAlarm = null;

        if (highAlert != null)
        {
            value = o.getPriceFormat().format(highAlert);

            if (active)
            {
                activeAlarm = ALARM_ACTIVE;
            }
            else
            {
                activeAlarm = ALARM_INACTIVE;
            }
        }

        setObjectValue(o, EXCHANGE_HIGH_PRICE_ALARM,
                COMMODITY_HIGH_PRICE_ALARM, TRADABLETYPE_HIGH_PRICE_ALARM, TRADABLE_HIGH_PRICE_ALARM,
                "Contract", value);
        setObjectValue(o, null, null, null, TRADABLE_ACTIVE_HIGH_PRICE_ALARMS,
                "Contract", activeAlarm);
    }

    public void setVolumeAlert(final Tradable o, final Integer volumeAlert, final boolean active)
    {
        // The volume is stored as decimal text; null clears both the threshold and, below, the
        // active flag.
        String value = volumeAlert == null ? null : String.valueOf(volumeAlert);
        String activeAlarm = null;

        if (volumeAlert != null)
        {
            if (active)
            {
                activeAlarm = ALARM_ACTIVE;
            }
            else
            {
                activeAlarm = ALARM_INACTIVE;
            }
        }

        setObjectValue(o, EXCHANGE_VOLUME_ALARM,
                COMMODITY_VOLUME_ALARM, TRADABLETYPE_VOLUME_ALARM, TRADABLE_VOLUME_ALARM,
                "Contract", value);
        setObjectValue(o, null, null, null, TRADABLE_ACTIVE_VOLUME_ALARMS,
                "Contract", activeAlarm);
    }

    public void setTickSize(final Object obj, final String tickSize)
    {
    	// The cache is cleared before the write, because one commodity or type change can alter
    	// the inherited tick size of many cached tradables.
    	synchronized (tickSizeCache) 
    	{
			tickSizeCache.clear();
		}
        setObjectValue(obj, null, COMMODITY_TICK_SIZE_NODE, TRADABLETYPE_TICK_SIZE_NODE, TRADABLE_TICK_SIZE_NODE, "Contract", tickSize);
    }

    public void setDefaultTickWidth(final int tickWidth)
    {
        // Negative widths are clamped to 0 in the global entry, because the global width has no
        // "unset" marker.
        settings.putInt(DEFAULT_TICK_WIDTH_KEY, "Contract", tickWidth <= 0 ? 0 : tickWidth);
    }

    public void setTickWidth(final Object o, final int tickWidth)
    {
        if (o == null)
        {
            setDefaultTickWidth(tickWidth <= 0 ? 0 : tickWidth);
        }
        else
        {
            // Zero or negative widths store null, which removes the override so that the object
            // inherits again.
            setObjectValue(o, EXCHANGE_TICK_WIDTH_NODE, COMMODITY_TICK_WIDTH_NODE, TRADABLETYPE_TICK_WIDTH_NODE, TRADABLE_TICK_WIDTH_NODE,
                    "Contract", tickWidth <= 0 ? null : String.valueOf(tickWidth));
        }
    }

    public void setDefaultCommission(final double value)
    {
        // A negative value removes the global commission by writing null, so that
        // getDefaultCommission returns its fallback afterwards.
        if (value < 0)
        {
            settings.put(DEFAULT_COMMISSION_KEY, "Contract", null);
        }
        else
        {
            settings.putDouble(DEFAULT_COMMISSION_KEY, "Contract", value);
        }
    }

    public void setCommission(final Object o, final double commission)
    {
        if (o == null)
        {
            setDefaultCommission(commission);
        }
        else
        {
            // Negative commissions store null, which clears the override; zero is stored as a real
            // commission of 0.0.
            setObjectValue(o, EXCHANGE_COMMISSION_NODE,
                    COMMODITY_COMMISSION_NODE, TRADABLETYPE_COMMISSION_NODE, TRADABLE_COMMISSION_NODE,
                    "Contract", commission < 0 ? null : String.valueOf(commission));
        }
    }

    /**
     * The global quantity is written as given, with no range check.
     */
    public void setDefaultQuantity(final int lots)
    {
        settings.putInt(DEFAULT_QUANTITY_KEY, "Contract", lots);
    }

    public void setDefaultQuantityReflector(final int lots)
    {
        settings.putInt(DEFAULT_QUANTITY_REFLECTOR_KEY, "Contract", lots);
    }

    public void setDefaultShortPriceOrders(final int lots)
    {
        settings.putInt(DEFAULT_SHORT_PRICE_ORDER_KEY, "Contract", lots);
    }

    public void setDefaultShortPrice(final int lots)
    {
        settings.putInt(DEFAULT_SHORT_PRICE_KEY, "Contract", lots);
    }

    /**
     * Per-object quantities below 0 clear the entry, while 0 is stored as a real quantity.
     */
    public void setContractDefaultQuantity(final Object o, final int lots)
    {
        if (o == null)
        {
            setDefaultQuantity(lots);
        }
        else
        {
            setObjectValue(o, EXCHANGE_DEFAULT_QUANTITY_NODE,
                    COMMODITY_DEFAULT_QUANTITY_NODE, TRADABLETYPE_DEFAULT_QUANTITY_NODE, TRADABLE_DEFAULT_QUANTITY_NODE,
                    "Contract", lots < 0 ? null : String.valueOf(lots));
        }
    }

    /**
     * Unlike setContractDefaultQuantity, a reflector of 0 also clears the entry, so only positive
     * values are ever stored.
     */
    public void setContractDefaultQuantityReflector(final Object o, final int lots)
    {
        if (o == null)
        {
            setDefaultQuantityReflector(lots);
        }
        else
        {
            setObjectValue(o, EXCHANGE_DEFAULT_QUANTITY_REFLECTOR_NODE, COMMODITY_DEFAULT_QUANTITY_REFLECTOR_NODE,
                    TRADABLETYPE_DEFAULT_QUANTITY_REFLECTOR_NODE, TRADABLE_DEFAULT_QUANTITY_REFLECTOR_NODE, 
                    "Contract", lots <= 0 ? null : String.valueOf(lots));
        }
    }

    /**
     * Negative counts clear the per-object entry, and 0 is stored.
     */
    public void setContractShortPriceOrders(final Object o, final int lots)
    {
        if (o == null)
        {
            setDefaultShortPriceOrders(lots);
        }
        else
        {
            setObjectValue(o, EXCHANGE_SHORT_PRICE_ORDER_NODE,
                    COMMODITY_SHORT_PRICE_ORDER_NODE, TRADABLETYPE_SHORT_PRICE_ORDER_NODE, TRADABLE_SHORT_PRICE_ORDER_NODE, 
                    "Contract", lots < 0 ? null : String.valueOf(lots));
        }
    }

    /**
     * Negative counts clear the per-object short-price entry, and 0 is stored.
     */
    public void setShortPrice(final Object o, final int lots)
    {
        if (o == null)
        {
            setDefaultShortPrice(lots);
        }
        else
        {
            setObjectValue(o, EXCHANGE_SHORT_PRICE_NODE,
                    COMMODITY_SHORT_PRICE_NODE, TRADABLETYPE_SHORT_PRICE_NODE, TRADABLE_SHORT_PRICE_NODE, 
                    "Contract", lots < 0 ? null : String.valueOf(lots));
        }
    }

    public void setDefaultBackground(final Color color)
    {
    	// The global background goes through putColor in the "ColorsGroup" group, while per-object
    	// colours are stored as RGB integer text.
    	settings.putColor(DEFAULT_BG_COLOR_KEY, "ColorsGroup", color);
    }

    public void setBackground(final Object o, final Color color)
    {
    	// Cleared first, because changing an exchange or commodity colour can change the inherited
    	// colour of every cached object below it.
    	synchronized (backgroundCache) {
			backgroundCache.clear();
		}
        if (o == null)
        {
            setDefaultBackground(color);
        }
        else
        {
            setObjectValue(o, EXCHANGE_BG_COLOR_NODE,
                    COMMODITY_BG_COLOR_NODE, TRADABLETYPE_BG_COLOR_NODE, TRADABLE_BG_COLOR_NODE,
                    "ColorsGroup", color == null ? null : String.valueOf(color.getRGB()));
        }
    }

    public void setDefaultForeground(final Color color)
    {
        settings.putColor(DEFAULT_FG_COLOR_KEY, "ColorsGroup", color);
    }

    public void setForeground(final Object o, final Color color)
    {
    	// Cleared for the same reason as in setBackground: one write can change inherited
    	// foregrounds anywhere below that level.
    	synchronized (foregroundCache) {
			foregroundCache.clear();
		}
        if (o == null)
        {
            setDefaultForeground(color);
        }
        else
        {
            setObjectValue(o, EXCHANGE_FG_COLOR_NODE,
                    COMMODITY_FG_COLOR_NODE, TRADABLETYPE_FG_COLOR_NODE, TRADABLE_FG_COLOR_NODE,
                    "ColorsGroup", color == null ? null : String.valueOf(color.getRGB()));
        }
    }

    /**
     * Each level is tried only if nothing was found yet and that level's node is non-null; o is
     * replaced by its parent only when useDefaults is true, so without it only the object's own
     * level is read.
     */
    private String getObjectValue(Object o, final String exchangeNode,
            final String commodityNode, final String tradableType,
            final String tradableNode, final boolean useDefaults)
    {
        String value = null;

        if (o instanceof Tradable)
        {
            Tradable tradable = (Tradable)o;

            // Tradable entries are keyed by tradable code.
            value = settings.get(tradableNode, tradable.getCode(), null);

            if (value == null && useDefaults)
            {
                // A tradable with a commodity moves up to a fresh TradableType for its type and
                // commodity; one without a commodity skips the type and commodity levels and goes
                // straight to its exchange.
                o = tradable.hasCommodity() ? new TradableType(tradable.getType(),tradable.getCommodity()) : tradable.getExchange();
            }
        }

        if (value == null && tradableType != null && o instanceof TradableType)
        {
            TradableType tt = (TradableType)o;

            // Tradable-type keys join the commodity code and the plural type name with an
            // underscore, the same key that setObjectValue builds.
            value = settings.get(tradableType, tt.getCommodity().getCode() + "_" + tt.getPluralName(), null);

            if (value == null)
            {
                // Falls back to an older key built from the commodity's display name, which
                // getObjectValueByName moves to the code key when it finds it.
                value = getObjectValueByName(o, null, null, tradableType);
            }

            if (value == null && useDefaults)
            {
                o = tt.getCommodity();
            }
        }

        // Also reached when a Commodity is passed in directly, not only after climbing up from a
        // tradable type.
        if (value == null && commodityNode != null && o instanceof Commodity)
        {
            Commodity commodity = (Commodity)o;

            // Commodity entries are keyed by commodity code.
            value = settings.get(commodityNode ,commodity.getCode(), null);

            if (value == null)
            {
                value = getObjectValueByName(o, null, commodityNode, null);
            }

            if (value == null && useDefaults)
            {
                // Climbing stops at the exchange; there is no level above it, and callers supply
                // the global fallback.
                o = commodity.getExchange();
            }
        }

        if (value == null && exchangeNode != null && o instanceof Exchange)
        {
            Exchange exchange = (Exchange) o;

            // Exchange entries are keyed by exchange name, not by display name.
            value = settings.get(exchangeNode, exchange.getName(), null);

            if (value == null)
            {
                // The display-name key is tried last, and it is moved to the name key if found.
                value = getObjectValueByName(o, exchangeNode, null, null);
            }
        }

        return value;
    }

    /**
     * Returns the keys found in every tradable-level node, which are tradable codes as written by
     * setObjectValue; duplicates across nodes merge in the set.
     */
    public Set<String> getTradablesWithContractSettings() {
        Set<String> set = new HashSet<String>(); 
        try {
            for (String str : TRADABLE_CONTRACT_SETTING_NAME_ARRAY) {
                    String[] keys = settings.getKeysInNode(str);
                    set.addAll(Arrays.asList(keys));
            }
        } catch (BackingStoreException e) {
            // On a store failure the stack trace is printed and the codes gathered so far are
            // returned, so the set may be partial.
            e.printStackTrace();
        }

        return set;
    }
    
    /**
     * Same walk and climbing rules as getObjectValue, but each level is read through
     * settings.getDefault.
     */
    private String getDefaultObjectValue(Object o, final String exchangeNode,
            final String commodityNode, final String tradableType,
            final String tradableNode, final boolean useDefaults)
    {
        String value = null;

        if (o instanceof Tradable)
        {
            Tradable tradable = (Tradable) o;

            // Tradable entries are keyed by code here too, so that both lookups see the same keys.
            value = settings.getDefault(tradableNode, tradable.getCode(), null);

            if (value == null && useDefaults)
            {
                o = tradable.hasCommodity() ? new TradableType(tradable.getType(),tradable.getCommodity()) : tradable.getExchange();
            }
        }

        if (value == null && tradableType != null && o instanceof TradableType)
        {
            TradableType tt = (TradableType)o;

            value = settings.getDefault(tradableType, tt.getCommodity().getCode() + "_" + tt.getPluralName(), null);

            if (value == null)
            {
                // Uses the read-only name lookup, so this path never rewrites stored keys.
                value = getDefaultObjectValueByName(o, null, null, tradableType);
            }

            if (value == null && useDefaults)
            {
                o = tt.getCommodity();
            }
        }

        if (value == null && commodityNode != null && o instanceof Commodity)
        {
            Commodity commodity = (Commodity)o;

            value = settings.getDefault(commodityNode ,commodity.getCode(), null);

            if (value == null)
            {
                value = getDefaultObjectValueByName(o, null, commodityNode, null);
            }

            if (value == null && useDefaults)
            {
                o = commodity.getExchange();
            }
        }

        if (value == null && exchangeNode != null && o instanceof Exchange)
        {
            Exchange exchange = (Exchange) o;

            value = settings.getDefault(exchangeNode, exchange.getName(), null);

            if (value == null)
            {
                value = getDefaultObjectValueByName(o, exchangeNode, null, null);
            }
        }

        return value;
    }

    /**
     * Looks up a value stored under the display name and, if found, moves it to the code-based key.
     */
    private String getObjectValueByName(Object o, final String exchangeNode,
            final String commodityNode, final String tradableType)
    {
        // Only the branch whose node argument is non-null and matches the object's type runs;
        // callers pass exactly one node, matching the level being checked.
        String value = null;
        
        if (tradableType != null && o instanceof TradableType)
        {
            TradableType tt = (TradableType)o;

            value = settings.get(tradableType, tt.getCommodity().getFullDisplayName() + "_" + tt.getPluralName(), null);

            if (value != null)
            {
            	// The value is written under the new key before the old key is cleared, so it
            	// stays stored somewhere between the two writes; afterwards getObjectValue finds
            	// it under the code key directly.
            	settings.put(tradableType, tt.getCommodity().getCode() + "_" + tt.getPluralName(), value);
            	settings.put(tradableType, tt.getCommodity().getFullDisplayName() + "_" + tt.getPluralName(), null);
            }
        }
        else if (commodityNode != null && o instanceof Commodity)
        {
            Commodity commodity = (Commodity)o;

            value = settings.get(commodityNode, commodity.getFullDisplayName(), null);

            if (value != null)
            {
            	settings.put(commodityNode, commodity.getCode(), value);
            	settings.put(commodityNode, commodity.getFullDisplayName(), null);
            }
        }
        else if (exchangeNode != null && o instanceof Exchange)
        {
            Exchange exchange = (Exchange) o;

            value = settings.get(exchangeNode, exchange.getFullDisplayName(), null);

            if (value != null)
            {
            	// Exchanges move from the display-name key to the name key, which is what
            	// getObjectValue reads first.
            	settings.put(exchangeNode, exchange.getName(), value);
            	settings.put(exchangeNode, exchange.getFullDisplayName(), null);
            }
        }

        return value;
    }

    /**
     * Same display-name keys as getObjectValueByName, read through settings.getDefault and never
     * rewritten.
     */
    private String getDefaultObjectValueByName(Object o, final String exchangeNode,
            final String commodityNode, final String tradableType)
    {
        String value = null;

        if (tradableType != null && o instanceof TradableType)
        {
            TradableType tt = (TradableType)o;

            value = settings.getDefault(tradableType, tt.getCommodity().getFullDisplayName() + "_" + tt.getPluralName(), null);
        }
        else if (commodityNode != null && o instanceof Commodity)
        {
            Commodity commodity = (Commodity)o;

            value = settings.getDefault(commodityNode, commodity.getFullDisplayName(), null);
        }
        else if (exchangeNode != null && o instanceof Exchange)
        {
            Exchange exchange = (Exchange) o;

            value = settings.getDefault(exchangeNode, exchange.getFullDisplayName(), null);
        }

        return value;
    }

    /**
     * Parses the inherited value, and returns defaultValue both when nothing is found and when the
     * text is not an integer, so callers pick a marker such as -1 to tell that apart from real
     * values.
     */
    private int getIntObjectValue(Object o, final int defaultValue,
            final String exchangeNode, final String commodityNode,
            final String tradableTypeNode, final String tradableNode,
            final boolean useDefaults)
    {
        String value = getObjectValue(o, exchangeNode, commodityNode, tradableTypeNode, tradableNode, useDefaults);

        if (value != null)
        {
            try
            {
                return Integer.parseInt(value);
            }
            catch (final NumberFormatException formatEx)
            {
                return defaultValue;
            }
        }
        
        return defaultValue;
    }

    /**
     * Integer wrapper around getDefaultObjectValue, with the same defaultValue behaviour for
     * missing or non-numeric text.
     */
    private int getDefaultIntObjectValue(Object o, final int defaultValue,
            final String exchangeNode, final String commodityNode,
            final String tradableTypeNode, final String tradableNode,
            final boolean useDefaults)
    {
        String value = getDefaultObjectValue(o, exchangeNode, commodityNode, tradableTypeNode, tradableNode, useDefaults);

        if (value != null)
        {
            try
            {
                return Integer.parseInt(value);
            }
            catch (final NumberFormatException formatEx)
            {
                return defaultValue;
            }
        }
        
        return defaultValue;
    }


    /**
     * Writes at one level only: the first branch whose type matches o and whose node is non-null;
     * a null object, or a null node for the object's type, writes nothing.
     */
    private void setObjectValue(Object o, final String exchangeNode,
            final String commodityNode, final String tradableTypeNode,
            final String tradableNode, final String group, final String value)
    {
        if (o instanceof Tradable && tradableNode != null)
        {
            Tradable tradable = (Tradable)o;

            // The keys here match those that getObjectValue reads: tradable code, commodity code,
            // exchange name and commodity-code-plus-type.
            settings.put(tradableNode, tradable.getCode(), group, value);
        }
        else if (o instanceof Commodity && commodityNode != null)
        {
            Commodity commodity = (Commodity)o;

            settings.put(commodityNode, commodity.getCode(), group, value);

        }
        else if (o instanceof Exchange && exchangeNode != null)
        {
            Exchange exchange = (Exchange)o;

            settings.put(exchangeNode, exchange.getName(), group, value);            
        }
        else if (o instanceof TradableType && tradableTypeNode != null)
        {
            TradableType tt = (TradableType)o;

            Commodity ttCm = tt.getCommodity();

            // getTradableTypeName adds "_" and the plural name, giving the same key that
            // getObjectValue builds for tradable types.
            settings.put(tradableTypeNode, ttCm.getCode() + getTradableTypeName(tt), group, value);            
        }
    }

    /**
     * Finds the exchange that owns an object, climbing through the commodity for commodities and
     * tradable types; any other type, or null, gives null.
     */
    private Exchange getExchangeFor(final Object o)
    {
        if (o instanceof Tradable)
        {
            return ((Tradable)o).getExchange();
        }
        else if (o instanceof Commodity)
        {
            return ((Commodity) o).getExchange();
        }
        else if (o instanceof Exchange)
        {
            return (Exchange) o;
        }
        else if (o instanceof TradableType)
        {
            return ((TradableType) o).getCommodity().getExchange();
        }

        return null;
    }
    
    /**
     * Inheriting form of getTraderAccount.
     */
    public TraderAccount getTraderAccount(Object obj) {
        return getTraderAccount(obj, true);        
    }

    /**
     * Resolves an account name through the level chain, falls back to the global default name, and
     * then turns the name into a TraderAccount through the session's RefDataManager.
     */
    public TraderAccount getTraderAccount(Object obj, boolean useDefaults) {
        TraderAccount ta = null;
        String value = null;

        if (obj != null) {
            value = getObjectValue(obj, EXCHANGE_DEFAULT_ACCOUNT_NODE,
                    COMMODITY_DEFAULT_ACCOUNT_NODE, TRADABLETYPE_DEFAULT_ACCOUNT_NODE, TRADABLE_DEFAULT_ACCOUNT_NODE, useDefaults);
        }

        // && binds tighter than ||: the global name is used for a null object, or when nothing was
        // found and useDefaults is true.
        if (obj == null || value == null && useDefaults) {
            value = getDefaultTraderAccount();
        }

        if (value != null) {
            // Needs a live session; whether an unknown name yields null is up to the
            // RefDataManager.
            ta = SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccount(value);
        }

        return ta;
    }

    /**
     * A null name is passed through to settings.put, and getDefaultTraderAccount then falls back
     * to null.
     */
    public void setDefaultTraderAccount(String traderAcctName) {
        settings.put(DEFAULT_DEFAULT_ACCOUNT_KEY, "DefaultAccount", traderAcctName);
    }

    public String getDefaultTraderAccount() {
        return settings.get(DEFAULT_DEFAULT_ACCOUNT_KEY, DEFAULT_DEFAULT_ACCOUNT_VALUE);
    }

    /**
     * Stores accounts by name: a null object targets the global entry, and a null account stores
     * null at the chosen level.
     */
    public void setTraderAccount(Object obj, TraderAccount traderAccount) {
        if (obj == null) {
            if (traderAccount == null) {
                setDefaultTraderAccount(null);
            } else {
                setDefaultTraderAccount(traderAccount.getName());
            }
        } else if (traderAccount == null) {
            setObjectValue(obj, EXCHANGE_DEFAULT_ACCOUNT_NODE,
                    COMMODITY_DEFAULT_ACCOUNT_NODE, TRADABLETYPE_DEFAULT_ACCOUNT_NODE, TRADABLE_DEFAULT_ACCOUNT_NODE, 
                    "DefaultAccount", null);
        } else {
            setObjectValue(obj, EXCHANGE_DEFAULT_ACCOUNT_NODE,
                    COMMODITY_DEFAULT_ACCOUNT_NODE, TRADABLETYPE_DEFAULT_ACCOUNT_NODE, TRADABLE_DEFAULT_ACCOUNT_NODE, 
                    "DefaultAccount", traderAccount.getName());
        }
    }

    public int getLowFatFingerLimit() {
        return settings.getInt(DEFAULT_LOW_FAT_FINGER_LIMIT_KEY, DEFAULT_LOW_FAT_FINGER_LIMIT_KEY_VALUE);
    }

    /**
     * A null object returns the global limit; otherwise the stored text is parsed, and non-numeric
     * text throws NumberFormatException.
     */
    public int getLowFatFingerLimit(Object o, boolean useDefault) {
        if (o == null)  {
            return getLowFatFingerLimit();
        }

        String value = getObjectValue(o, EXCHANGE_LOW_FAT_FINGER_LIMIT_NODE,
                COMMODITY_LOW_FAT_FINGER_LIMIT_NODE, TRADABLETYPE_LOW_FAT_FINGER_LIMIT_NODE, 
                TRADABLE_LOW_FAT_FINGER_LIMIT_NODE, useDefault);

        if (value != null) {
            return Integer.parseInt(value);
        }

        // With nothing stored, -1 tells non-inheriting callers that no limit is set at this level.
        return useDefault ? getLowFatFingerLimit() : -1;
    }
    
    public int getMediumFatFingerLimit() {
        return settings.getInt(DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY, DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY_VALUE);
    }

    /**
     * Same pattern as getLowFatFingerLimit over the medium-limit nodes.
     */
    public int getMediumFatFingerLimit(Object o, boolean useDefault) {
        if (o == null)  {
            return getMediumFatFingerLimit();
        }

        String value = getObjectValue(o, EXCHANGE_MEDIUM_FAT_FINGER_LIMIT_NODE,
                COMMODITY_MEDIUM_FAT_FINGER_LIMIT_NODE, TRADABLETYPE_MEDIUM_FAT_FINGER_LIMIT_NODE, 
                TRADABLE_MEDIUM_FAT_FINGER_LIMIT_NODE, useDefault);

        if (value != null) {
            return Integer.parseInt(value);
        }

        return useDefault ? getMediumFatFingerLimit() : -1;
    }

    public int getHighFatFingerLimit() {
        return settings.getInt(DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY, DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY_VALUE);
    }

    /**
     * Same pattern as getLowFatFingerLimit over the high-limit nodes.
     */
    public int getHighFatFingerLimit(Object o, boolean useDefault) {
        if (o == null)  {
            return getHighFatFingerLimit();
        }

        String value = getObjectValue(o, EXCHANGE_HIGH_FAT_FINGER_LIMIT_NODE,
                COMMODITY_HIGH_FAT_FINGER_LIMIT_NODE, TRADABLETYPE_HIGH_FAT_FINGER_LIMIT_NODE, 
                TRADABLE_HIGH_FAT_FINGER_LIMIT_NODE, useDefault);

        if (value != null) {
            return Integer.parseInt(value);
        }

        return useDefault ? getHighFatFingerLimit() : -1;
    }

    public void setLowFatFingerLimit(Object o, int lots) {
        if (o == null) {
            setDefaultLowFatFingerLimit(lots);
        } else {
            // Zero or negative limits clear the per-object entry, while the global setter stores
            // them as given.
            setObjectValue(o, EXCHANGE_LOW_FAT_FINGER_LIMIT_NODE, 
                    COMMODITY_LOW_FAT_FINGER_LIMIT_NODE, TRADABLETYPE_LOW_FAT_FINGER_LIMIT_NODE, TRADABLE_LOW_FAT_FINGER_LIMIT_NODE, 
                    "Contract", lots <= 0 ? null : String.valueOf(lots));
        }
    }

    public void setDefaultLowFatFingerLimit(int lots) {
        settings.putInt(DEFAULT_LOW_FAT_FINGER_LIMIT_KEY, "Contract", lots);
    }
    
    public int getDefaultLowFatFingerLimit() {
        return settings.getInt(DEFAULT_LOW_FAT_FINGER_LIMIT_KEY, DEFAULT_LOW_FAT_FINGER_LIMIT_KEY_VALUE);
    }

    /**
     * A null object writes the global medium limit through setDefaultMediumFatFinger; other
     * objects clear their entry for limits of zero or less.
     */
    public void setMediumFatFingerLimit(Object o, int lots) {
        if (o == null) {
            setDefaultMediumFatFinger(lots);
        } else {
            setObjectValue(o, EXCHANGE_MEDIUM_FAT_FINGER_LIMIT_NODE, 
                    COMMODITY_MEDIUM_FAT_FINGER_LIMIT_NODE, TRADABLETYPE_MEDIUM_FAT_FINGER_LIMIT_NODE, TRADABLE_MEDIUM_FAT_FINGER_LIMIT_NODE, 
                    "Contract", lots <= 0 ? null : String.valueOf(lots));
        }
    }

    public void setDefaultMediumFatFinger(int lots) {
        settings.putInt(DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY, "Contract", lots);
    }

    public int getDefaultMediumFatFingerLimit() {
        return settings.getInt(DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY, DEFAULT_MEDIUM_FAT_FINGER_LIMIT_KEY_VALUE);
    }

    /**
     * A null object writes the global high limit; a per-object limit of zero or less clears the
     * entry.
     */
    public void setHighFatFingerLimit(Object o, int lots) {
        if (o == null) {
            setDefaultHighFatFingerLimit(lots);
        } else {
            setObjectValue(o, EXCHANGE_HIGH_FAT_FINGER_LIMIT_NODE, 
                    COMMODITY_HIGH_FAT_FINGER_LIMIT_NODE, TRADABLETYPE_HIGH_FAT_FINGER_LIMIT_NODE, TRADABLE_HIGH_FAT_FINGER_LIMIT_NODE, 
                    "Contract", lots <= 0 ? null : String.valueOf(lots));
        }
    }

    public void setDefaultHighFatFingerLimit(int lots) {
        settings.putInt(DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY, "Contract", lots);
    }

    public int getDefaultHighFatFingerLimit() {
        return settings.getInt(DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY, DEFAULT_HIGH_FAT_FINGER_LIMIT_KEY_VALUE);
    }

    /**
     * Only the exchange node is passed to setObjectValue, so only an Exchange target is written
     * here; a tradable, commodity or tradable type matches no branch.
     */
    public void setBroadcastMessage(Object o, boolean broadcast) {
        if (o == null) {
            setDefaultBroadcastMessage(broadcast);
        } else {
            setObjectValue(o, EXCHANGE_BROADCAST_MESSAGE_NODE, null, null, null, "Contract", Boolean.toString(broadcast));
        }
    }

    /**
     * Reads through all four levels, although setBroadcastMessage writes only exchange entries;
     * Boolean.parseBoolean treats any text other than "true", ignoring case, as false.
     */
    public boolean getBroadcastMessage(Object o, boolean useDefault) {
        if (o == null) {
            return getDefaultBroadcastMessage();
        }

        String value = getObjectValue(o, EXCHANGE_BROADCAST_MESSAGE_NODE,
                COMMODITY_BROADCAST_MESSAGE_NODE, TRADABLETYPE_BROADCAST_MESSAGE_NODE, TRADABLE_BROADCAST_MESSAGE_NODE, useDefault);

        if (value != null) {
            return Boolean.parseBoolean(value);
        }

        // When not inheriting, a missing entry reads as false, so it cannot be told apart from a
        // stored false.
        return useDefault ? getDefaultBroadcastMessage() : false;
    }

    public void setDefaultBroadcastMessage(boolean broadcast) {
        settings.putBoolean(DEFAULT_BROADCAST_MESSAGE_KEY, "Contract", broadcast);
    }

    public boolean getDefaultBroadcastMessage() {
        return settings.getBoolean(DEFAULT_BROADCAST_MESSAGE_KEY, DEFAULT_BROADCAST_MESSAGE_VALUE);
    }
    
    /**
     * Returns "_" plus the plural type name, or an empty string for null, and is appended to the
     * commodity code to form a tradable-type key.
     */
    private String getTradableTypeName(TradableType tt) {
        String name = "";
        if (tt != null) {
            name = "_"+ tt.getPluralName();
        }
        return name;
    }
}
