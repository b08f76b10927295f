/*
 * Holds the GUI's trading preferences and reads and writes each one through the GUISettings store
 * passed to the constructor, filing every write under the "Trading" category. Most getters read
 * straight from that store with a fixed fallback, and most getDefault and isDefault variants ask
 * the store for its default value instead. Per-dialog mouse and display flags, sound URLs and
 * buy/sell tab orders are loaded lazily into arrays on first read. Their setters fill the array
 * first if needed, then update the entry and persist it. Fat finger limits are read from the
 * contract settings rather than from this store.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.Tradable;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.util.PlaySoundsManager;
import com.peltalor.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public final class GUITradingSettings {
	/**
	 * Values that setDialogMouseLocation stores for each dialog, with MOUSE_NO_MOVE as the
	 * fallback when nothing is stored.
	 */
	public static final int MOUSE_CENTER_BUTTON = 0;
	public static final int MOUSE_YES_BUTTON = 1;
	public static final int MOUSE_NO_BUTTON= 2;
	public static final int MOUSE_NO_MOVE = 3;
	
	/**
	 * Dialog indexes, used both to index the cached arrays and to build the keys
	 * "dialog.<index>.mouse" and "dialog.<index>.display". They must stay in 0 to NUMBER_DIALOGS -
	 * 1, and GOTO_MARKET_INDEX takes 2, between amend and pull.
	 */
	public static final int ADD_ORDER_INDEX = 0;
	public static final int AMEND_ORDER_INDEX = 1;
	public static final int PULL_ORDER_INDEX = 3;
	public static final int PULL_ALL_ORDERS_INDEX = 4;
	public static final int TRADE_TICKET_INDEX = 5;
	public static final int GOTO_MARKET_INDEX = 2;
	
	/**
	 * Length of the cached mouse and display arrays. Any index at or above it throws
	 * ArrayIndexOutOfBoundsException in the cached getters and setters.
	 */
	public static final int NUMBER_DIALOGS = 6;
	
	private static final String DIALOG_BASE_NODE = "dialog";
	private static final String DIALOG_MOUSE_KEY = "mouse";
	private static final String DIALOG_DISPLAY_KEY = "display";
	/*
	 * Order Cancellation settings
	 */
	private static final String FAILURE_NOTIFICATION_KEY = "failureNotification";
	/**
	 * Shared fallback for all four timeout keys below, so each one reads 5 while it has no stored
	 * value.
	 */
	private static final int DEFAULT_FAILURE_NOTIFICATION = 5;
	
	private static final String FAILURE_NOTIFICATION_CP_KEY = "failureNotificationcp";
	private static final String FAILURE_NOTIFICATION_QUEUED_KEY = "failureNotificationqueued";
	private static final String FAILURE_NOTIFICATION_SENT_KEY = "failureNotificationsent";

	private static final String FAILURE_NOTIFICATION_SELECTED = "failureNotificationselected";
	private static final boolean DEFAULT_FAILURE_NOTIFICATION_SELECTED = false;
	
	private static final String ACTION_ON_PRESS_KEY = "actionOnPress";
	private static final boolean DEFAULT_ACTION_ON_PRESS = false;
	

	/*
	 * Fat finger limit settings
	 */
	public static final int LOW_LIMIT_INDEX = 0;
	public static final int MEDIUM_LIMIT_INDEX = 1;
	public static final int HIGH_LIMIT_INDEX = 2;
	/**
	 * Length that setFatFingerLimits demands of its argument and that both limit getters return.
	 */
	private static final int NUMBER_FAT_FINGER_LIMITS = 3;
	private static final String FAT_FINGER_LIMIT_NODE = "ffl";
	
	/*
	 * Sound settings
	 */
	public static final int ACCOUNT_LIMIT_BREACHED_SOUND = 0;
	public static final int FILL_RECEIVED_SOUND = 1;
	public static final int ORDER_RECEIVED_SOUND = 2;
	public static final int ORDER_REJECTED_SOUND = 3;
	public static final int FAT_FINGER_LOWER_SOUND = 4;
	public static final int FAT_FINGER_UPPER_SOUND = 5;
	public static final int OTHER_SOUND = 6;
	public static final int TAG_FILL_RECEIVED_SOUND = 7;	
	public static final int PRICE_ALERT_SOUND = 8;
	public static final int VOLUME_ALERT_SOUND = 9;	
	public static final int PRISM_ORDER_HUNG_SOUND = 10;	
	public static final int MARKET_STATUS_CHANGE_SOUND = 11;
	/**
	 * Must match the length of DEFAULT_SOUNDS, since getSoundFile indexes both the cache and that
	 * array over the same range. Both hold 12 entries.
	 */
	private static final int NUMBER_SOUNDS = 12;
	
	private static final String LOW_FAT_FINGER_KEY = "low";
	private static final String MEDIUM_FAT_FINGER_KEY = "medium"; 
	private static final String HIGH_FAT_FINGER_KEY = "high";
	
	private static final int DEFAULT_LOW_FAT_FINGER = 0;
	private static final int DEFAULT_MEDIUM_FAT_FINGER = 0;
	private static final int DEFAULT_HIGH_FAT_FINGER = 0;

	private static final String SOUND_NODE = "sounds";
	/**
	 * Classpath resources loaded with GuiUtils.loadURL as fallbacks, one per sound index. The null
	 * at OTHER_SOUND (6) means that sound has no default, so getSoundFile returns null for it when
	 * no playable URL is stored.
	 */
	private static final String[] DEFAULT_SOUNDS = new String[]{"com/peltalor/generalgui/sounds/limitbreach.wav",
		"com/peltalor/generalgui/sounds/fill.wav","com/peltalor/generalgui/sounds/order.wav",
		"com/peltalor/generalgui/sounds/reject.wav","com/peltalor/generalgui/sounds/fatfinger1.wav",
		"com/peltalor/generalgui/sounds/fatfinger2.wav",null,"com/peltalor/generalgui/sounds/tagfill.wav",
		"com/peltalor/generalgui/sounds/pricealert.wav","com/peltalor/generalgui/sounds/volumealert.wav",
		 "com/peltalor/generalgui/sounds/hungprism.wav","com/peltalor/generalgui/sounds/marketstatuschange.wav"};
	//Sound enabled node
	private static final String SOUND_ENABLED_NODE = "sound_enabled";
	
	/**
	 * Backing store for every value here, set once by the package-private constructor.
	 */
	private GUISettings settings;
	
	private int[] limits;	
	
	/**
	 * Filled lazily by getSoundFile. A null entry means nothing usable is stored for that index,
	 * even when a default sound is returned for it.
	 */
	private URL[] soundFiles;
	
	/**
	 * Cache filled on the first read and then kept in step by the matching setter. Values changed
	 * in the store by other means are not seen after the first read.
	 */
	private int[] mouseLocations;
	
	private boolean[] displayDialogs;

	/*
	 * Size action settings
	 */
	

	public static final String SIZE_ACTION_NODE_KEY = "sizeAction";

	public static final String SIZE_ACTION_KEY = "action";

	/**
	 * The only values setSizeAction accepts. Any other int makes it throw.
	 */
	public static final int LOTS_AT_MARKET = 1;

	public static final int LOTS_AT_LIMIT = 2;

	public static final int BEST_AT_MARKET = 3;
	
	public static final int BEST_AT_LIMIT = 4;

	public static final int DEFAULT_SIZE_ACTION = LOTS_AT_MARKET;
	
	GUITradingSettings(GUISettings settings)
	{
		this.settings = settings;		
	}

	public int getDialogMouseLocation(int dialogIndex)
	{
		// The first call loads all six entries and later calls answer from the array, so the store
		// is read only once per instance.
		if(mouseLocations == null)
		{
			mouseLocations = new int[NUMBER_DIALOGS];
			for(int i=0;i<NUMBER_DIALOGS;i++)
			{
				// For dialog 2 the key is "dialog.2.mouse" with sub-key "mouse". With nothing
				// stored, the entry becomes 3.
				mouseLocations[i] = settings.getInt(DIALOG_BASE_NODE+'.'+i+'.'+DIALOG_MOUSE_KEY,DIALOG_MOUSE_KEY,MOUSE_NO_MOVE);//Default to not moving
			}
		}
		
		return mouseLocations[dialogIndex];
	}
	
	/**
	 * Reads the store on every call and bypasses the cache, using the key "dialog.<index>" rather
	 * than the "dialog.<index>.mouse" key the cached getter uses.
	 */
	public int getDefaultDialogMouseLocation(int dialogIndex) {
		return settings.getInt(DIALOG_BASE_NODE+'.'+dialogIndex,DIALOG_MOUSE_KEY,MOUSE_NO_MOVE);
	}
	
	public boolean isDialogToBeShown(int dialogIndex)
	{
		// Same lazy load as the mouse locations: the first call reads all six flags, and a missing
		// flag counts as shown.
		if(displayDialogs == null)
		{
			displayDialogs = new boolean[NUMBER_DIALOGS];
			for(int i=0;i<NUMBER_DIALOGS;i++)
			{
				displayDialogs[i] = settings.getBoolean(DIALOG_BASE_NODE+'.'+i+'.'+DIALOG_DISPLAY_KEY,DIALOG_DISPLAY_KEY,true);//Default to display
			}
		}
		
		return displayDialogs[dialogIndex];
	}

	public boolean isDefaultDialogToBeShown(int dialogIndex) {
		return settings.getDefaultBoolean(DIALOG_BASE_NODE+'.'+dialogIndex,DIALOG_DISPLAY_KEY,true);
	}
	
	/**
	 * Each timeout getter rereads the store on every call. No timeout is cached.
	 */
	public int getOrderCancellationTimeout() {
		return settings.getInt(FAILURE_NOTIFICATION_KEY,DEFAULT_FAILURE_NOTIFICATION);
	}
	
	public int getOrderCancelPendingTimeout() {
		return settings.getInt(FAILURE_NOTIFICATION_CP_KEY,DEFAULT_FAILURE_NOTIFICATION);
	}
	
	public int getOrderQueuedTimeout() {
		return settings.getInt(FAILURE_NOTIFICATION_QUEUED_KEY,DEFAULT_FAILURE_NOTIFICATION);
	}
	
	public int getOrderSentTimeout() {
		return settings.getInt(FAILURE_NOTIFICATION_SENT_KEY,DEFAULT_FAILURE_NOTIFICATION);
	}
	
	public int getDefaultOrderCancellationTimeout() {
		return settings.getDefaultInt(FAILURE_NOTIFICATION_KEY,DEFAULT_FAILURE_NOTIFICATION);
	}

	public int getDefaultOrderCancelPendingTimeout() {
		return settings.getDefaultInt(FAILURE_NOTIFICATION_CP_KEY,DEFAULT_FAILURE_NOTIFICATION);
	}
	
	public int getDefaultOrderQueuedTimeout() {
		return settings.getDefaultInt(FAILURE_NOTIFICATION_QUEUED_KEY,DEFAULT_FAILURE_NOTIFICATION);
	}

	public int getDefaultOrderSentTimeout() {
		return settings.getDefaultInt(FAILURE_NOTIFICATION_SENT_KEY,DEFAULT_FAILURE_NOTIFICATION);
	}
	
	public boolean isActionOnPress() {
		return settings.getBoolean(ACTION_ON_PRESS_KEY,DEFAULT_ACTION_ON_PRESS);
	}
	
	public boolean isDefaultActionOnPress() {
		return settings.getDefaultBoolean(ACTION_ON_PRESS_KEY,DEFAULT_ACTION_ON_PRESS);
	}
	
	/**
	 * Builds a new array on each call, filled in LOW, MEDIUM, HIGH order from the contract
	 * settings for the given tradable.
	 */
	public int[] getFatFingerLimits(Tradable t) {
		int[] fatFingerLimits = new int[NUMBER_FAT_FINGER_LIMITS];
			
		fatFingerLimits[LOW_LIMIT_INDEX] = GUISettings.getContractSettings().getLowFatFingerLimit(t, true);
		fatFingerLimits[MEDIUM_LIMIT_INDEX] = GUISettings.getContractSettings().getMediumFatFingerLimit(t, true);
		fatFingerLimits[HIGH_LIMIT_INDEX] = GUISettings.getContractSettings().getHighFatFingerLimit(t, true);
		return fatFingerLimits;
	}

	/**
	 * Same layout, but taken from the contract settings calls that take no tradable.
	 */
	public int[] getDefaultFatFingerLimits() {
		int[] defaultLimits = new int[NUMBER_FAT_FINGER_LIMITS];
		
		defaultLimits[LOW_LIMIT_INDEX] = GUISettings.getContractSettings().getLowFatFingerLimit();
		defaultLimits[MEDIUM_LIMIT_INDEX] = GUISettings.getContractSettings().getMediumFatFingerLimit();
		defaultLimits[HIGH_LIMIT_INDEX] = GUISettings.getContractSettings().getHighFatFingerLimit();
			
		return defaultLimits;
	}
	
	public URL getSoundFile(int index) {
		// The first call loads all twelve stored URLs from the "sounds" node, keyed by index as a
		// string, so later calls only consult the array.
		if(soundFiles == null) {
			soundFiles = new URL[NUMBER_SOUNDS];
			for(int i=0;i<NUMBER_SOUNDS;i++)
			{		
				String urlString = settings.get(SOUND_NODE,String.valueOf(i),null);
				// An empty or missing string leaves the entry null. A malformed one is printed and
				// also left null, so one bad entry does not stop the others from loading.
				if(urlString != null && urlString.length()>0) {
					try {
						soundFiles[i] = new URL(urlString);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		URL url = soundFiles[index];
		// A stored, playable URL is turned into a local URL and written back through setSoundFile,
		// which also re-caches it in PlaySoundsManager and persists it. soundFiles is already
		// assigned here, so setSoundFile does not re-enter the loading branch.
		if(url != null && Utils.canPlaySound(url))
		{
			URL soundURL = Utils.getLocalSoundURL(soundFiles[index]);
			setSoundFile(index, soundURL);
			return soundURL;
		}
		// Otherwise the code falls back to the bundled default. Example: index 1 stored as an
		// unplayable URL returns fill.wav and stores it in its place; index 1 with nothing stored
		// returns fill.wav but leaves the cache entry null; index 6 with nothing stored returns
		// null.
		if(DEFAULT_SOUNDS[index] != null) {
			URL defaultURL = GuiUtils.loadURL(DEFAULT_SOUNDS[index]);
			//Replace a stored sound that can't be played with the default
			if(url != null) {
				setSoundFile(index, defaultURL);
			}
			return defaultURL;
		}
		return null;
	}
	
	public int getNumberOfSounds() {
		return NUMBER_SOUNDS;
	}
	
	/**
	 * Loads the bundled resource anew on each call and ignores anything stored.
	 */
	public URL getDefaultSoundFile(int index) {
		if(DEFAULT_SOUNDS[index] != null) {
			return GuiUtils.loadURL(DEFAULT_SOUNDS[index]);
		}
		return null;
	}
	
	public void setDialogMouseLocation(int dialogIndex,int location)
	{
		// Loads the whole cache first so the array exists before one entry is overwritten. Without
		// this step the write below would hit a null array.
		if(mouseLocations == null)
		{
			getDialogMouseLocation(dialogIndex);
		}
		mouseLocations[dialogIndex] = location;
		// Persists under the same key the cached getter reads, so a new instance loads this
		// location.
		settings.putInt(DIALOG_BASE_NODE+'.'+dialogIndex+'.'+DIALOG_MOUSE_KEY,DIALOG_MOUSE_KEY,"Trading",location);
	}
	
	public void setDialogToBeShown(int dialogIndex,boolean cond)
	{
		if(displayDialogs == null)
		{
			// Same order as for mouse locations: fill the cache, then overwrite one entry and
			// persist it.
			isDialogToBeShown(dialogIndex);
		}
		displayDialogs[dialogIndex] = cond;
		settings.putBoolean(DIALOG_BASE_NODE+'.'+dialogIndex+'.'+DIALOG_DISPLAY_KEY,DIALOG_DISPLAY_KEY,"Trading",cond);
	}
	
	public void setOrderCancellationSelected(boolean value) {
		settings.putBoolean(FAILURE_NOTIFICATION_SELECTED,"Trading",value);
	}
	
	public boolean isOrderCancellationSelected() {
		return settings.getBoolean(FAILURE_NOTIFICATION_SELECTED,DEFAULT_FAILURE_NOTIFICATION_SELECTED);
	}
	
	public boolean getDefaultOrderCancellationSelected() {
		return settings.getDefaultBoolean(FAILURE_NOTIFICATION_SELECTED,DEFAULT_FAILURE_NOTIFICATION_SELECTED);
	}

	
	/**
	 * The timeout setters store the int as given, with no range check, and nothing is cached.
	 */
	public void setOrderCancellationTimeout(int delay) {
		settings.putInt(FAILURE_NOTIFICATION_KEY,"Trading",delay);
	}
	
	public void setOrderCancelPendingTimeout(int delay) {
		settings.putInt(FAILURE_NOTIFICATION_CP_KEY,"Trading",delay);
	}
	
	public void setOrderQueuedTimeout(int delay) {
		settings.putInt(FAILURE_NOTIFICATION_QUEUED_KEY,"Trading",delay);
	}

	public void setOrderSentTimeout(int delay) {
		settings.putInt(FAILURE_NOTIFICATION_SENT_KEY,"Trading",delay);
	}
	
	public void setActionOnPress(boolean action) {
		settings.putBoolean(ACTION_ON_PRESS_KEY,"Trading",action);
	}


	public void setFatFingerLimits(int[] newLimits) {
		// Requires exactly three values in LOW, MEDIUM, HIGH order. The array is copied so later
		// changes by the caller do not reach the held limits, and each value is written under the
		// "ffl" node.
		if(newLimits.length != NUMBER_FAT_FINGER_LIMITS) {
			throw new IllegalArgumentException("Incorrect number of fat finger limits");
		}
		
		this.limits = (int[])newLimits.clone();
		
		settings.putInt(FAT_FINGER_LIMIT_NODE,LOW_FAT_FINGER_KEY, "Trading",limits[LOW_LIMIT_INDEX]);
		settings.putInt(FAT_FINGER_LIMIT_NODE,MEDIUM_FAT_FINGER_KEY,"Trading",limits[MEDIUM_LIMIT_INDEX]);
		settings.putInt(FAT_FINGER_LIMIT_NODE,HIGH_FAT_FINGER_KEY,"Trading",limits[HIGH_LIMIT_INDEX]);
	}
	

	/**
	 * Holds the last value set or read. getSizeAction overwrites it from the store on every call,
	 * so it does not act as a cache.
	 */
	private int sizeAction = LOTS_AT_MARKET;

	public void setSizeAction(int a) {
		if(a != LOTS_AT_MARKET && a != LOTS_AT_LIMIT && a!= BEST_AT_MARKET && a != BEST_AT_LIMIT) {
			throw new IllegalArgumentException("Invalid value for size action defaults("+a+")");
		}
		sizeAction = a;
		settings.putInt(SIZE_ACTION_NODE_KEY,SIZE_ACTION_KEY, "Trading",sizeAction);
	}
			
	
	public int getSizeAction() {
		// Falls back to LOTS_AT_MARKET (1). Only the setter checks the range, so a stored value
		// outside 1 to 4 is returned as it is.
		sizeAction = settings.getInt(SIZE_ACTION_NODE_KEY,SIZE_ACTION_KEY, LOTS_AT_MARKET);
		return sizeAction;		
	}

	
	public static final String BUY_DEFAULTS_NODE_KEY = "buydefaults";
	public static final String SELL_DEFAULTS_NODE_KEY = "selldefaults";
	public static final String BUY_FLOATING_CONFIRMATION_KEY = "buyfloatconf";
	public static final String SELL_FLOATING_CONFIRMATION_KEY = "sellfloatconf";
	public static final String SHARED_TICKET = "sharedticket";
	public static final String TRADE_ON_ENTER_KEY = "tradeOnEnterKey";
	public static final String REMOTE_INACTIVE = "remoteInactive";
	public static final String DISPLAY_REMOTE = "displayRemote";
	public static final String LOTS_TAB_KEY = "lots";
	public static final String PRICE_TAB_KEY = "price";
	public static final String ACCOUNT_TAB_KEY = "account";	
	public static final String DEFAULT_PRICE_KEY = "defaultPrice";
	public static final int LOTS_TAB_INDEX = 0;
	public static final int PRICE_TAB_INDEX = 1;
	public static final int ACCOUNT_TAB_INDEX = 2;
	public static final int DEFAULT_TAB_VALUE = 3;
	
	
	public static final int DEFAULT_PRICE_OFFER_VALUE = 0;
	public static final int DEFAULT_PRICE_BID_VALUE = 1;
	public static final int DEFAULT_PRICE_LAST_VALUE = 2;
	/**
	 * Fallback for both sides. It equals DEFAULT_PRICE_OFFER_VALUE, so with nothing stored both
	 * buy and sell tickets read 0.
	 */
	public static final int DEFAULT_PRICE_DEFAULT_VALUE = 0;
	private int buyDefaultPrice = DEFAULT_PRICE_DEFAULT_VALUE;
	private int sellDefaultPrice = DEFAULT_PRICE_DEFAULT_VALUE;
	
	private int[] buyTabOrder;
	private int[] sellTabOrder;
	
	public void setBuyDefaultPrice(int i) {
		// Accepts only 0, 1 or 2, and persists under the "buydefaults" node with the key
		// "defaultPrice".
		if(i != DEFAULT_PRICE_OFFER_VALUE && i != DEFAULT_PRICE_BID_VALUE && i!= DEFAULT_PRICE_LAST_VALUE){
			throw new IllegalArgumentException("Invalid value for buy ticket default price");
		}
		buyDefaultPrice = i;
		settings.putInt(BUY_DEFAULTS_NODE_KEY,DEFAULT_PRICE_KEY, "Trading",buyDefaultPrice);
	}
	
	public int getBuyDefaultPrice() {
		// Rereads the store on every call, so a value set elsewhere is picked up at once.
		buyDefaultPrice = settings.getInt(BUY_DEFAULTS_NODE_KEY,DEFAULT_PRICE_KEY, DEFAULT_PRICE_DEFAULT_VALUE);
		return buyDefaultPrice;
	}
	
	public void setSellDefaultPrice(int i) {
		// Same check as the buy side, persisted under the "selldefaults" node instead.
		if(i != DEFAULT_PRICE_OFFER_VALUE && i != DEFAULT_PRICE_BID_VALUE && i!= DEFAULT_PRICE_LAST_VALUE){
			throw new IllegalArgumentException("Invalid value for sell ticket default price");
		}
		sellDefaultPrice = i;
		settings.putInt(SELL_DEFAULTS_NODE_KEY,DEFAULT_PRICE_KEY, "Trading",sellDefaultPrice);
	}

	public int getSellDefaultPrice() {
		sellDefaultPrice = settings.getInt(SELL_DEFAULTS_NODE_KEY,DEFAULT_PRICE_KEY, DEFAULT_PRICE_DEFAULT_VALUE);
		return sellDefaultPrice;
	}
	
	
	/**
	 * For these methods we assume that lots, account and price are the 
	 * three tabs, with indexes given by LOTS_TAB_INDEX etc.
	 */
	public void setBuyTabOrder(int[] newOrder) {
		if(newOrder.length != 3) {//Only 3 entries
			throw new IllegalArgumentException("Incorrect number of tab order entries.  Should be 3, there was "+newOrder.length);
		}
		// Copied in and persisted one entry per tab key. Entries are stored as given, with no
		// check of their range or that they differ.
		buyTabOrder = (int[]) newOrder.clone();		
		settings.putInt(BUY_DEFAULTS_NODE_KEY,LOTS_TAB_KEY, "Trading",buyTabOrder[LOTS_TAB_INDEX]);
		settings.putInt(BUY_DEFAULTS_NODE_KEY,PRICE_TAB_KEY, "Trading",buyTabOrder[PRICE_TAB_INDEX]);
		settings.putInt(BUY_DEFAULTS_NODE_KEY,ACCOUNT_TAB_KEY, "Trading",buyTabOrder[ACCOUNT_TAB_INDEX]);
	}
	
	public int[] getBuyTabOrder() {
		// Loaded once. With nothing stored, the buy order is lots 2, price 1, account 3, so the
		// price tab comes first. A copy is returned, so callers cannot change the cache.
		if(buyTabOrder == null) {
			buyTabOrder = new int[3];
			buyTabOrder[LOTS_TAB_INDEX] = settings.getInt(BUY_DEFAULTS_NODE_KEY,LOTS_TAB_KEY, 2);
			buyTabOrder[PRICE_TAB_INDEX] = settings.getInt(BUY_DEFAULTS_NODE_KEY,PRICE_TAB_KEY, 1);
			buyTabOrder[ACCOUNT_TAB_INDEX] = settings.getInt(BUY_DEFAULTS_NODE_KEY,ACCOUNT_TAB_KEY, 3);
		}
		return (int[])buyTabOrder.clone();
	}
	
	public void setSellTabOrder(int[] newOrder) {
		if(newOrder.length != 3) {//Only 3 entries
			throw new IllegalArgumentException("Incorrect number of tab order entries.  Should be 3, there was "+newOrder.length);
		}
		sellTabOrder = (int[]) newOrder.clone();		
		settings.putInt(SELL_DEFAULTS_NODE_KEY,LOTS_TAB_KEY, "Trading",sellTabOrder[LOTS_TAB_INDEX]);
		settings.putInt(SELL_DEFAULTS_NODE_KEY,PRICE_TAB_KEY, "Trading",sellTabOrder[PRICE_TAB_INDEX]);
		settings.putInt(SELL_DEFAULTS_NODE_KEY,ACCOUNT_TAB_KEY, "Trading",sellTabOrder[ACCOUNT_TAB_INDEX]);
	}
	
	public int[] getSellTabOrder() {
		if(sellTabOrder == null) {
			sellTabOrder = new int[3];
			// The sell fallback differs from the buy one: lots 1, price 2, account 3, so the lots
			// tab comes first.
			sellTabOrder[LOTS_TAB_INDEX] = settings.getInt(SELL_DEFAULTS_NODE_KEY,LOTS_TAB_KEY, 1);
			sellTabOrder[PRICE_TAB_INDEX] = settings.getInt(SELL_DEFAULTS_NODE_KEY,PRICE_TAB_KEY, 2);
			sellTabOrder[ACCOUNT_TAB_INDEX] = settings.getInt(SELL_DEFAULTS_NODE_KEY,ACCOUNT_TAB_KEY, 3);
		}
		return (int[])sellTabOrder.clone();
	}
	
	
	public void setSoundFile(int index,URL url) {
		// Fills the cache first. A null url is then ignored, leaving the cache, the sound manager
		// and the store unchanged. Otherwise the cache entry is replaced, the sound is re-cached
		// for this index and the URL string is persisted.
		if(soundFiles == null) {
			getSoundFile(index);
		}
		if(url != null) {
			soundFiles[index] = url;
			//Re-cache the sound for this index
			PlaySoundsManager.getInstance().cacheSoundForIndex(index, url);			
			settings.put(SOUND_NODE,String.valueOf(index),"Trading",url==null?null:url.toString());
		}
	}
	
	public void setSoundEnabled(int index,boolean enabled) {		
		// Loads the sound cache first, although the flag itself is stored only under the
		// "sound_enabled" node, keyed by index.
		if(soundFiles == null) {
			getSoundFile(index);
		}
		settings.putBoolean(SOUND_ENABLED_NODE,String.valueOf(index),"Trading",enabled);
	}
	
	public URL[] getSoundFiles() {
		// Walking every index loads the cache and applies getSoundFile's write-backs. The array
		// returned is the cache itself, not a copy, and holds null wherever only a default would
		// be returned.
		for(int i=0;i<NUMBER_SOUNDS;i++) {
			getSoundFile(i);
		}
		return soundFiles;
	}
	
	public boolean isSoundEnabled(int index) {
		// A sound is off unless a flag is stored for its index.
		return settings.getBoolean(SOUND_ENABLED_NODE,String.valueOf(index),false);
	}

	public boolean isDefaultSoundEnabled(int index) {
		return settings.getDefaultBoolean(SOUND_ENABLED_NODE,String.valueOf(index),false);
	}

	
	public void setBuyFloatingConfirmation(boolean b){
		settings.putBoolean(BUY_FLOATING_CONFIRMATION_KEY, "Trading", b);
	}
	
	public void setSellFloatingConfirmation(boolean b){
		settings.putBoolean(SELL_FLOATING_CONFIRMATION_KEY, "Trading", b);
	}
	
	public void setSharedTicket(boolean b) {
		settings.putBoolean(SHARED_TICKET, "Trading", b);
	}
	
	public void setTradeOnEnterKey(boolean b) {
		settings.putBoolean(TRADE_ON_ENTER_KEY, "Trading", b);
	}
	
	public void setRemoteInactive(boolean b) {
		settings.putBoolean(REMOTE_INACTIVE, "Trading", b);
	}
	
	public void setDisplayRemote(boolean b) {
		settings.putBoolean(DISPLAY_REMOTE, "Trading", b);
	}
	
	/**
	 * Fallbacks: buy and sell floating confirmation, trade on enter and remote inactive default to
	 * true, while shared ticket and display remote default to false. Each getter rereads the store
	 * on every call.
	 */
	public boolean getBuyFloatingConfirmation(){
		return settings.getBoolean(BUY_FLOATING_CONFIRMATION_KEY,true);
	}
	
	public boolean getSellFloatingConfirmation(){
		return settings.getBoolean(SELL_FLOATING_CONFIRMATION_KEY,true);
	}
	
	public boolean getSharedTicket() {
		return settings.getBoolean(SHARED_TICKET, false);
	}
	
	public boolean isTradeOnEnterKey() {
		return settings.getBoolean(TRADE_ON_ENTER_KEY, true);
	}
	
	public boolean getRemoteInactive() {
		return settings.getBoolean(REMOTE_INACTIVE, true);
	}
	
	public boolean getDisplayRemote() {
		return settings.getBoolean(DISPLAY_REMOTE, false);
	}
}
