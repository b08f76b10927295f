package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.PropertyChangeSource;
import com.peltalor.util.autocomplete.AutoSource;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Extending Cloneable makes every implementation Cloneable, so Object.clone() will not throw
 * CloneNotSupportedException for them.
 */
public interface OrderHandler extends PreferenceConfigurable, PropertyChangeSource, Cloneable
{
    
    /**
     * As an interface field this array is implicitly public, static and final, so one array
     * instance is shared by every implementation and caller. The entries are listed in the order
     * 1, 3, 2, 4, 5.
     */
    public int [] supportedOrderTypes = new int[] { 
            1,
            3,
            2,
            4,
            5 };
    
    // Proprieties
    public static final int MAX_PRICES = 2;
    
    public enum ProtectOrderTickType
    {
    	/**
    	 * Ordinal 0 is the fallback for out-of-range integers in fromInteger.
    	 */
    	POTT_TICK,
    	POTT_PRICE;
    	
    	/**
    	 * Any value outside 0 to values().length - 1, including negatives, falls back to POTT_TICK
    	 * instead of throwing. With two constants, 1 gives POTT_PRICE, while 2 and -1 both give
    	 * POTT_TICK.
    	 */
    	public static ProtectOrderTickType fromInteger(int intValue)
    	{
    		if (intValue < 0 || intValue >= ProtectOrderTickType.values().length) return POTT_TICK;
    		
    		// The int is treated as the constant's ordinal. Reordering or inserting constants
    		// changes what every stored integer decodes to.
    		return values()[intValue];
    	}
    }
    
	/**
	 * Names used for property change events. Listeners registered through
	 * addPropertyChangeListener(String, ...) match on the exact string, so changing a value breaks
	 * those registrations.
	 */
	public static final String PRICE_CHANGE = "price";
    public static final String CHECK_ENABLED = "CHECK_ENABLED";
    public static final String ORDER_TYPE_CHANGE = "orderType";
    public static final String GTD               = "gtd";
    /**
     * This is not the same name as SPECULATIVE_HEDGE_CHANGE.
     */
    public static final String SPECULATIVE_HEDGE_TYPE = "speculativeHedgeType";
    public static final String ICEBERG_TYPE = "icebergType";
    public static final String OPEN_CLOSE_CHANGED = "OPEN_CLOSE_CHANGED";
    public static final String TICKET_MODE_CHANGE = "ticketMode";
    public static final String ORDER_TRADABLE = "orderTradable";
    public static final String PROTECT_ORDER_TICK_TYPE = "protectOrderTickType";
    public static final String PROTECT_ORDER_TICK = "protectOrderTick";
    
    /**
     * Being an interface field, there is one logger for all implementations, and it logs under
     * OrderHandler's name rather than the implementing class's name.
     */
    public final static Logger logger = Logger.getLogger(OrderHandler.class);

    /**
     * Property names for the selection and lot state of the ticket.
     */
    public final static String HAS_ORDER_CONTEXT_PROPERTY = "hasOrderContext";
    public final static String SELECTED_TRADABLE_PROPERTY = "selectedTradable";
    public final static String SELECTED_ORDERS_PROPERTY = "selectedOrders";
    public final static String AUTO_LOTS_PROPERTY = "autoLots";
    public final static String LOTS_PROPERTY = "lots";
    /**
     * Listeners must use this exact spelling, "lotsMultipler".
     */
    public final static String LOTS_MULTIPLIER_PROPERTY = "lotsMultipler";
    public final static String CLIPSIZE_PROPERTY = "clipsize";
    public final static String MIN_CLIPSIZE_PROPERTY = "minclipsize";
    /**
     * Same string as REFERNCE_AUTOSOURCE_CONTEXT below. Only the constant used tells the property
     * and the auto-complete context apart.
     */
    public static final String REFERENCE_PROPERTY = "reference";
    /**
     * Same string as BIG_REFERNCE_AUTOSOURCE_CONTEXT below.
     */
    public static final String BIG_REFERENCE_PROPERTY = "bigReference";
    /**
     * Pairs with getTriggerTime and setTriggerTime.
     */
    public static final String SYOMS_TRIGGER_TIME_PROPERTY = "syomsTriggerTime";
    /**
     * Pairs with getPriority and setPriority.
     */
    public static final String SYOMS_PRIORITY = "syomsPriority";
    public static final String SELECTED_ACCOUNT_PROPERTY = "selectedAccount";
    public static final String SELECTED_POSITION_FILTER_PROPERTY = "selectedPositionFilter";
    
    // Ordertaking related action property .
    public final static String PULL_ALL_ACCOUNT_ORDERS_ACTION = "PullAllAccountOrders";
    /**
     * Action ids are looked up as strings by getAction(String), so each value must stay unique and
     * unchanged.
     */
    public final static String PULL_CONTRACT_ALL_ACTION ="PullContractAll";
    public final static String PULL_CONTRACT_BIDS_ACTION = "PullContractBids";
    public final static String PULL_BIDS_CALL_ACTION = "PullBidsForSelectedCall";
    public final static String PULL_OFFERS_CALL_ACTION = "PullOffersForSelectedCall";
    public final static String PULL_ORDERS_CALL_ACTION = "PullOrdersForSelectedCall";
    public final static String PULL_BIDS_PUT_ACTION = "PullBidsForSelectedPut";
    public final static String PULL_OFFERS_PUT_ACTION = "PullOffersForSelectedPut";
    public final static String PULL_ORDERS_PUT_ACTION = "PullOrdersForSelectedPut";
    public final static String UNDERLYING_TRADE_ACTION = "UnderlyingTrade";
    public final static String CALL_TRADE_ACTION = "CallTrade";
    public final static String PUT_TRADE_ACTION = "PutTrade";
    
    public final static String UNDERLYING_REFLECTOR_ACTION = "UnderlyingReflector";
    public final static String CALL_REFLECTOR_ACTION = "CallReflector";
    public final static String PUT_REFLECTOR_ACTION = "PutReflector";
    
    public final static String UPDATE_ACTION_STATES = "updateActionStates";
    public final static String PLACE_BID_MARKET_ACTION = "BidMarket";  
    public final static String PLACE_OFFER_MARKET_ACTION = "OfferMarket";  

    // For order booking. 
	public final static String PULL_CONTRACT_OFFERS_ACTION = "PullContractOffers";
    /**
     * More ids that getAction(String) resolves.
     */
    public final static String PULL_CONTRACT_ORDERS_ACTION = "PullContractOrders";
	public final static String PULL_SELECTED_ORDERS_ACTION = "PullSelectedOrders";
	public final static String ACTIVATE_SELECTED_ORDERS_ACTION = "ActivateSelectedOrders";
	/**
	 * The value is "DeactivatedSelectedOrders". Lookups through getAction must pass this exact
	 * string.
	 */
	public final static String DEACTIVATE_SELECTED_ORDERS_ACTION = "DeactivatedSelectedOrders";
	public final static String TRANSFER_SELECTED_ORDERS_ACTION = "TransferSelectedOrders";
  	public final static String STATUS_TRADE_ACTION = "StatusTrade";
  	public final static String DOME_ACTION = "Dome";

	/**
	 * Ids for trading against the current bid or offer, also resolved by getAction(String).
	 */
	public final static String BUY_AT_OFFER_ACTION ="BuyAtOfferAction"; 
	public final static String SELL_AT_OFFER_ACTION ="SellAtOfferAction"; 
	public final static String BUY_AT_BID_ACTION ="BuyAtBidAction"; 
	public final static String SELL_AT_BID_ACTION ="SellAtBidAction";
	public final static String HIT_ACTION ="HitAction";
	public final static String TAKE_ACTION ="TakeAction";

    /**
     * Implicitly static and final, like every interface field.
     */
    public String USE_TRAILING_STOPS = "UseTrailingstops";

    /**
     * Fields in an interface are public static final even without the modifiers. This value equals
     * REFERENCE_PROPERTY.
     */
    public String REFERNCE_AUTOSOURCE_CONTEXT="reference";
    /**
     * This value equals BIG_REFERENCE_PROPERTY.
     */
    public String BIG_REFERNCE_AUTOSOURCE_CONTEXT="bigReference";

    
    /**
     * Chooses which of the two reference fields getReferenceSuggestions(Reference) serves.
     */
    public static enum Reference {REFERENCE, BIG_REFERENCE}

    /**
     * Returned by getTicketMode().
     */
    public static enum TicketMode {BUY_OR_SELL,BUY,SELL,AMEND,BROKER_INTERVENTION}
    public static enum WholeSaleAndOCO {OCO,BASIS,CROSS,BLOCK,AA}
    /**
     * Passed to setIcebergType. Change events use ICEBERG_TYPE.
     */
    public static enum IcebergType {FIXED, RANDOM}
    
    public static enum LotsMultiple {
    	/**
    	 * The pattern only adds a suffix and does not scale the value. Formatting 2 gives "2m",
    	 * while 2 × getMultiplier() is 2,000,000. In int arithmetic, more than 2,147 lots times
    	 * 1,000,000 exceeds Integer.MAX_VALUE.
    	 */
    	MILLIONS	(new DecimalFormat("#,###'m'"), 1000000),
    	/**
    	 * Formatting 5 gives "5k", and 5 × 1,000 is 5,000.
    	 */
    	THOUSANDS   (new DecimalFormat("#,###,###'k'"), 1000),
        /**
         * A multiplier of 1 leaves lot counts unchanged.
         */
        UNITS   	(new DecimalFormat ("#,###,###,###"), 1);    	
    	
    	
		/**
		 * Each constant holds one DecimalFormat instance, shared by everyone who calls
		 * getDecimalFormat().
		 */
		private DecimalFormat decimalFormat;
		private int multiplier;

		LotsMultiple(DecimalFormat newDecimalFormat, int newMultiplier) {
			decimalFormat = newDecimalFormat;
	    	multiplier = newMultiplier;
		}
    	
    	public DecimalFormat getDecimalFormat(){
    		return decimalFormat;
    	}
    	
    	public int getMultiplier() {
    		return multiplier;
    	}
    }
     
    /**
     * Values passed as ordSpecType or orderSpecificationType to newOrder, createOrderSpecification
     * and setOrderSpecificationType.
     */
    public static final int ORDER_SPEC_TYPE_NORMAL = 0;
    public static final int ORDER_SPEC_TYPE_ICEBERG = 1;
    public static final int ORDER_SPEC_TYPE_RANDOMIZED_ICEBERG = 2;
    public static final int ORDER_SPEC_TYPE_RESERVED_QTY = 3;
    public static final int ORDER_SPEC_TYPE_LIMIT_FAS = 4;
    
	
	/**
	 * This string differs from SPECULATIVE_HEDGE_TYPE. A listener registered for one name does not
	 * receive events fired under the other.
	 */
	public static final String SPECULATIVE_HEDGE_CHANGE = "SPECULATIVE_HEDGE_CHANGE";
	public static final String FX_MODE_PROPERTY = "FX_MODE";
    
     public static final int NORMAL_MIN_VALUE = 0;
     public static final int AMEND_MIN_VALUE = 0;

	/**
	 * Property name that goes with setImpliedPrices and getImpliedPrices.
	 */
	public static final String IMPLIED_PRICES_PROPERTY = "IMPLIEDS";

	public abstract void setRandom(boolean isRandom);
	public abstract boolean isRandom();

    /**
     * Set the selected Tradable.
     */
    public abstract void setSelectedTradable(Tradable tradable, boolean changeDefaults);

    /**
     * Set the selected Tradable.
     */
    public abstract void setSelectedTradable(Tradable tradable);

    /**
     * Get the selected Tradable.
     */
    public abstract Tradable getSelectedTradable();

    /**
     * Set the selected Orders.
     */
    public abstract void setSelectedOrders(Order[] orders);
    

    /**
     * Set the selected Account.
     */
    public abstract void setSelectedAccount(TraderAccount account);

    /**
     * Set the selected Account
     */
    public void setSelectedAccount(int iPos, TraderAccount account);
    
    /**
     * Set the selected Postion Filter
     */
    public void setSelectedPositionFilter(String positionFilter);

    /**
     * Get the selected Orders.
     */
    public abstract Order[] getSelectedOrders();

    /**
     * Get the selected Account.
     */
    public abstract TraderAccount getSelectedAccount();

    /**
     * Get the selected Account.
     */
    public abstract TraderAccount getSelectedAccount(int iPos);
    
    public abstract Map<Integer, TraderAccount> getTraderAcctMap();
    
    /**
     * Get the selected Positiion Filter.
     */
    public abstract String getSelectedPositionFilter();

    /**
     * get the number of lots to trade with.
     */
    public abstract int getLots();

    /**
     * set the number of lots to trade with.
     */
    public abstract void setLots(int lots);
    
    
    /**
     * Takes one of the ORDER_SPEC_TYPE_* values.
     */
    public abstract void setOrderSpecificationType(int orderSpecificationType);
    public abstract int getOrderSpecificationType();

    /**
     * set the clip-size of the order (0 for none).
     */
    public abstract void setClipSize(int clipsize);
    
    /**
     * set the min clip-size of the order (0 for none).
     */
    public abstract void setMinClipSize(int clipsize);
    
    /**
     * get the hidden volume.
     */
    public abstract int getHiddenVolume();

    /**
     * set the hidden volume.
     */
    public abstract void setHiddenVolume(int hiddenVolume);

    /**
     * get the clip-size of the order.
     */
    public abstract int getClipSize();
    


    /**
     * get the min clip-size of the order.
     */
    public abstract int getMinClipSize();

    /**
     * does the order context have all valid values required to enter an order
     */
    public abstract boolean hasValidOrderContext();

    /**
     * Implied prices option set
     *   
     * @param impliedPrices
     */
    public abstract void setImpliedPrices(boolean impliedPrices);
    
    /**
     * Will prices be implied for all orders
     */
    public abstract boolean getImpliedPrices();

    /**
     * Can you buy, sell or buy/sell the given tradable
     *
     * @param tradable the Tradable to trade
     * @param price the Price being traded
     * @param side the TradeInitator (buy, sell or both)
     */
    public abstract boolean canTrade(Tradable tradable, Price price, TradeInitiator side);

    /**
     * Can you buy, sell or buy/sell the given tradable
     *
     * @param tradable the Tradable to trade
     * @param price the Price being traded
     * @param mode the trade mode
     */
    public abstract boolean canTrade(Tradable tradable, Price price, int mode);

    /**
     * Create a new trade/order.
     */
    public abstract Order newOrder(BuySell buySell, Tradable tradable,
                                   TraderAccount traderAcct, int lots, Price price,
                                   Price price2, int clipSize, boolean isRandom, int ordSpecType, boolean showLog, Component parent) throws OrderException;

    /**
     * Returns a specification that can be passed to newOrder(OrderSpecification, boolean,
     * Component). Unlike newOrder, it declares no OrderException.
     */
    public abstract OrderSpecification createOrderSpecification(BuySell buySell, Tradable tradable,
                                                                TraderAccount tradingAccount, int lots, Price price1,
                                                                Price price2, int clipSize, boolean isRandom, int orderSpecificationType,
                                                                Date gtd, String customAccount);

    /**
     * Create a new trade/order.
     */
    public abstract Order newOrder(OrderSpecification orderSpecification, boolean showLog, Component parent) throws OrderException;

    /**
     * Create a pair of buy and sell orders as an OCO
     */
    public abstract Order newOrder(OrderSpecification buySpecification, OrderSpecification sellSpecification
            , boolean showLog, Component parent) throws OrderException;

    /**
     * Create a pair of buy and sell orders 
     */
    public abstract List<Order> newBuySellOrders(OrderSpecification buySpecification, OrderSpecification sellSpecification
            , boolean showLog, Component parent) throws OrderException;

    
    /**
     * Create a new trade/order.
     */
    public abstract Order newOrder(BuySell buySell, Tradable tradable, int lots, int clipSize,
                                   Component parent) throws OrderException;

    /**
     * Create a new trade/order.
     */
    public abstract Order newOrder(BuySell buySell, Tradable tradable, int lots, Price price,
                                   Component parent) throws OrderException;

    /**
     * Shorter form without account, second price, clip size or good-till date. It declares no
     * OrderException either.
     */
    public abstract OrderSpecification createOrderSpecification(BuySell buySell, Tradable tradable, int lots, Price price);

    /**
     * Cancel orders matching the specified specs.
     * If all parameters are null, ALL ORDERS MATCHING THE
     * CURRENT TRADER WILL BE CANCELLED.
     * If a given parameter IS NOT NULL, it will be added to the list
     * of matching specs (but ONLY IF THE ORDER PROPERTIES HAVE BEEN SET).
     */
    public abstract void cancelOrders(BuySell buySellSpec, Tradable tradableSpec, Price priceSpec,
                                      TraderAccount accountSpec, Component parent) throws OrderException;

    /**
     * Cancel an order.
     */
    public abstract void cancelOrder(Order order, Component parent) throws OrderException;

    /**
     * amend an order
     */
    public abstract boolean amendOrder(Order order, OrderAmendment orderAmendment, Component parent) throws OrderException;

    /**
     * amend an order
     */
    public abstract boolean amendOrder(Order order, OrderAmendment orderAmendment, Component parent, boolean checkLiveRules) throws OrderException;

    /**
     * amend a list of orders
     */
    boolean amendOrders(ArrayList orderList, OrderAmendment orderAmendment, Component parent) throws OrderException;
    
    /**
     * Activate an order
     */
    public abstract Order activateOrder(Order order) throws OrderException;

    /**
     * Deactivate an order
     */
    public abstract Order deactivateOrder(Order order, InactiveType inactiveType) throws OrderException;

	/**
	 * The id is one of the *_ACTION strings declared above.
	 */
	public abstract BasicAction getAction(String id);

    public abstract BasicAction [] getPullActions(); 

    /**
     * Add a PropertyChangeListener.
     */
    public abstract void addPropertyChangeListener(PropertyChangeListener l);

    /**
     * The property argument is one of the name constants above.
     */
    public abstract void addPropertyChangeListener(String propery, PropertyChangeListener l);
    
    /**
     * Remove a PropertyChangeListener.
     */
    public abstract void removePropertyChangeListener(PropertyChangeListener l);

    /**
     * Removes only listeners that were registered under the same property name.
     */
    public abstract void removePropertyChangeListener(String property, PropertyChangeListener l);

    /**
     * Free resources.
     */
    public abstract void dispose();

    /**
     * Gives you the state of the lots field.
     * @return true if lots has been edited.
     * */
    public abstract boolean isLotsEdited();

    /**
     * Sets whether default lots should be enabled.
     * @param enableDefaultLots true to enable default lots.
     * */
    public abstract void enableDefaultLots(boolean enableDefaultLots);

    /**
     * Gives you the state of default lots.
     * @return true if default lots is enabled.
     * */
    public abstract boolean isDefaultLotsEnabled();

    /**
     * Move a tradable to the market.
     */
    public abstract void gotoMarket(Order order, Component parent) throws OrderException;


    /**
     * Creates a new order from the order action reflectors.
     * @param side - BID/OFFER - order side for the order
     * @param orderType - the order type for the order
     * @param price - price to be used in the order
     * @param parent - parent component
     * @throws com.peltalor.api.OrderException
     */
    public void newOrder( BuySell side, OrderType orderType, Price price, Component parent) throws OrderException;
    
    public void setShortKeys(JComponent component);
    
    public void setReference(String reference);
    public String getReference();

    public void setBigReference(String reference);
    public String getBigReference();
    
    public Date getTriggerTime();
    public void setTriggerTime(Date date);
    
    public int getPriority();
    public void setPriority(int priority);
    
    /**
     * amend a set of orders, fills will be taken off the orders in the reverse
     * order they occur in the Order array, i.e. considering time/recent fills.
     */
    public boolean lifoAmendOrders(List<Order> orderList, int newLots, Component parent) throws OrderException;
    
    /**
     * amend a set of orders
     * Method provided for symmetry, fills will be taken off the orders in whatever
     * order they are specified
     */
    public boolean splitAmendOrders(List<Order> orderList, int newLots, Component parent) throws OrderException;

    /**
     * Get the ticket mode, buy,sell,amned, etc.
     */
    public TicketMode getTicketMode();
    
    /**
     * Get the protect order tick type, ticks or price.
     */
    public ProtectOrderTickType getProtectOrderTickType();
    
    /**
     * Set a price
     */
    public abstract void setPrice(int priceFieldNumber, Price price);

    /**
     * Get the price
     */
    public abstract Price getPrice(int priceFieldNumber);
    /**
     * notify listeners of changed content
     */
    public void checkEnabled ();
    /**
     * return ths current order type.
     */
    public abstract OrderType getOrderType();
    /**
     * Set up the ticket for the given order type please.
     */
    public abstract void setOrderType(OrderType orderType);
    /**
     * Return a list of the ordertypes supported 
     */
    public abstract int[] getSupportedOrderTypes(Exchange exchange);
    /**
     * Return a list of the ordertypes supported by this ticket
     */
    public abstract int[] getSupportedTicketTypes();

	/**
	 * Change events use GTD.
	 */
	public abstract void setGoodTillDate(Date gtd);
	public abstract Date getGoodTillDate();

	/**
	 * Set the spec hedge type.
	 */
	public abstract void setSpeculativeHedgeType(SpeculativeHedgeType specType, boolean user);

	/**
	 * Set the speculative hedge type, and prevent a hand edited event to occur.
	 */
	public abstract void setSpeculativeHedgeType(SpeculativeHedgeType specType);

	/**
	 * Get the spec hedge type.
	 */
	public abstract SpeculativeHedgeType getSpeculativeHedgeType();
	
	/**
	 * Set the iceberg type.
	 */
	public abstract void setIcebergType(IcebergType icebergType);
	
    /**
     * Get the where the order is open or close type. 
     */
    public abstract int getOpenClose();
    
    /**
     * The flag is for values shown while editing. getOpenClose() takes no such flag.
     */
    public abstract int getOpenClose(boolean forEditDisplay);
    
    /**
     * Change events use OPEN_CLOSE_CHANGED.
     */
    public abstract void setOpenClose(int openClose);

    /**
     * Is the order an OCO. 
     */
    public abstract boolean isOrderTypeOCO();
    
    /**
     * Pairs with isOrderTypeOCO().
     */
    public abstract void setOrderTypeOCO(boolean orderTypeOCO);
    
    /**
     * Set whole sale and OCO terms. 
     */
    public abstract void setWholeSaleAndOCO(WholeSaleAndOCO orderType);

    /**
     * Get whole sale and OCO terms. 
     */
    public abstract  WholeSaleAndOCO getWholeSaleAndOCO();

    /**
     * Get whether RFQs are supported
     */
    public abstract boolean canRfq();

    /**
     * RFQ the given tradable
     */
    public abstract void rfq(TraderAccount account, Tradable tradable, int mode) throws OrderException;
    
    /**
     * RFQ the currently selected tradable
     */
    public abstract void rfq() throws OrderException;
    
    /**
     * RFQ the currently selected cross
     */
    public abstract void rfqCMECross() throws OrderException;

    /**
     * mode chooses the side, and ticksAway is a distance in ticks.
     */
    public abstract void rfqCME(BuySell mode, boolean useHiddenVolume, int ticksAway) throws OrderException;
    
    /**
     * Returns a separate OrderHandler. copy(OrderHandler) instead loads another handler's state
     * into this one.
     */
    public abstract OrderHandler getCopy();
    
    /**
     * The receiver takes its state from sourceOrderHandler.
     */
    public abstract void copy(OrderHandler sourceOrderHandler);

    public abstract void checkOrder(Order order, boolean showLog) throws OrderException;
    
    /**
     * on drag and dropping a tradable, check to see if a trader account has to be selected before the operation completes successfully
     * if so then pop up a dialog to show all available accounts or one account if there is only 1 account
     */
    public void checkDefaultTraderAccount();
    
    public abstract void addRef();

    
    /**
     * Recomputes lots for the given initiator and price. AUTO_LOTS_PROPERTY names the related
     * setting.
     */
    public abstract void updateLotsAccordingTo(TradeInitiator tradeInitiator, Price price);

    public abstract void setAutoLots(boolean autoLots);

    /**
     * Declared without modifiers, but interface methods are public and abstract anyway.
     */
    void setAutoLots(boolean autoLots, boolean save);

    public abstract boolean getAutoLots();

    /**
     * The no-argument form serves a single default context. The other form picks REFERENCE or
     * BIG_REFERENCE.
     */
    public abstract AutoSource getReferenceSuggestions();
    public abstract AutoSource getReferenceSuggestions(Reference reference);
    public abstract void resetLotsToDefault();
    public abstract void setUpdateReference(boolean updateDefault);
    
    /**
   * Checks the OrderSpecification to see if it will pass the limit filter (currently based
   * on the limit between price field 1 and price field 2
   * @param spec
   * @param msgParent component used by this to pop up modal messages
   * @return true if a trade will be allowed
   */
    public abstract boolean checkOrderLimitPrice(OrderSpecification spec, Component msgParent);
    
    /**
     * Adds a TradeActionListener to the TradeHandler
     */
    public void addTradeActionListener(TradeActionListener listener);
    
    /**
     * Removes a TradeActionListener from the TradeHandler
     */
    public void removeTradeActionListener(TradeActionListener listener);
    
    /**
     * Fires a TradeActionEvent
     */
    public void fireTradeActionEvent(TradeActionEvent e);
    
    /**
     * Method sets a timer on an order. Time is in seconds
     */
    public void setOrderQueuedTimer(Order order, int seconds) throws OrderException;
    

    /**
     * Returns the currently selected lots multiple enumeration
     * */
    public LotsMultiple getLotsMultiple();
    
    /**
     * Sets the lots multiple
     * */
    public void setLotsMultiple(LotsMultiple lotMult);

    /**
     * Matches the FX_MODE_PROPERTY name.
     */
    public boolean isInFxMode();
    
    /**
     * Bounds for the lot value. NORMAL_MIN_VALUE and AMEND_MIN_VALUE are both 0.
     */
    public int getMaxValue();
    public int getMinValue();
    public void setMinValue(int minValue);

    /**
     * Set the inactive type.
     */
	public abstract void setInactiveType(com.peltalor.api.InactiveType inactiveType);
	/**
	 * Get the inactive type.
	 */
	public abstract  InactiveType getInactiveType();
	
	public abstract boolean isDefaultLotsSetForTradable();
	
	/**
	 * Redeclaring clone() as public and abstract widens Object's protected clone to public and
	 * narrows the return type to OrderHandler. Because no CloneNotSupportedException is declared,
	 * implementations must not let that checked exception escape.
	 */
	public abstract OrderHandler clone();
	
	public abstract Component getParent();
	
	/**
	 * priceNum numbers the same price fields as setPrice and getPrice.
	 */
	public abstract boolean isPriceTrackingEnabled(int priceNum);
	
}
