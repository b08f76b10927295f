/*
 * Turns a trade initiator's choices and the order handler's current selections into an order
 * specification, and sends it through that handler when activated. The four-argument populate
 * checks the tradable, order type and price, and records any failure in a field instead of
 * throwing. activate throws that recorded failure first, then checks lots and price before calling
 * newOrder. The confirm flag passed to newOrder comes from the trading settings unless a subclass
 * such as ConfirmTradeAction overrides it. A populate method must run before activate, since
 * activate reads the specification it builds.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.LimitFASOrderSpecification;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.swingext.desktop.Desktop;

import javax.swing.JComponent;

/**
 * Implementation of TradeAction which allows orders to be issued directly, but
 * imposes certain order validation/warning possibilities.
 */
public class DirectTradeAction
    implements TradeAction 
{
	/**
	 * Read once, when the class is initialised, and shared by every instance.
	 */
	protected final static GUITradingSettings tradingSettings =
		GUISettings.getTradingSettings();

	protected OrderHandler orderHandler;
	protected OrderSpecification orderSpec;
	protected OrderSpecification orderSpec2 = null;

	public DirectTradeAction() {
		this.problem = null;
	}

	/**
	 * Failure found by the four-argument populate, held back so activate can throw it before any
	 * other check; the two-argument populate leaves it untouched.
	 */
	private OrderException problem;

	public void activate(Desktop desktop) throws OrderException {

	    if (problem != null) {
	    	throw problem;
	    }

	    // Rejects negative as well as zero lot counts, all with the ZERO_LOTS message.
	    if (orderSpec.getLots() <=0 ) {
	    	throw new OrderException( ZERO_LOTS );
	    }

	    // A false result ends activate quietly: nothing is sent and nothing is thrown.
	    boolean status = DefaultOrderHandler.verifyOrderPrice(orderSpec, null);

	    if (!status) {
	    	return;
	    }

	    if (!status) {
	    	return;
	    }

	    // orderHandler is only assigned when a populate call gets past its checks; while it is
	    // null, no order is sent.
	    if (orderHandler != null) {
	        try {
	            orderHandler.newOrder(orderSpec, confirm(), (JComponent)desktop.getSelectedWindow());
	        }
	        catch (OrderException e) {
	            // Rethrows with the localized message only, so the caller sees a new exception
	            // without the original as its cause.
	            throw new OrderException(e.getLocalizedMessage());
	        }
	    }
	}

	public void deactivate() {
	}

    /**
     * Whether the order is to be confirmed before it is sent, taken from the
     * trading settings.
     * <br>This method is overriden by subclasses to control the behaviour of
     * traders.
     */   
    boolean confirm() {
        // Subclasses override this to force or skip the confirmation that newOrder is asked for.
        return tradingSettings.isDialogToBeShown(GUITradingSettings.ADD_ORDER_INDEX);
    }

	/**
	 * Builds the order specification from a single price.
	 */
	public void populate(OrderHandler orderHandler,
						 TradeInitiator initiator,
						 Price comparePrice) {
        populate(orderHandler, initiator, comparePrice, null);
	}
    
	/**
	 * Builds the order specification; a problem found on the way is thrown by activate.
	 */
	public void populate(OrderHandler orderHandler,
						 TradeInitiator initiator,
						 Price comparePrice1,
                         Price comparePrice2) {
         
		OrderType orderType = null;

        Tradable tradable = orderHandler.getSelectedTradable();
        // A selected tradable is required
        if (orderHandler.getSelectedTradable() == null) {
            // Returns with orderSpec and orderHandler unchanged; activate throws this problem
            // instead.
            problem = new OrderException("No tradable object selected");
            return;
        }

        // The number of prices given picks the order type: one when only comparePrice1 is set, two
        // when comparePrice2 is set too.
        int priceCount = 1;
        
        if (comparePrice2!=null) {
            priceCount = 2;
        }                

        if (initiator.getOrderType(tradable.getExchange(), priceCount, orderHandler) == null) {
            problem = new OrderException("Order Type not supported by exchange");
            return;
        }
        
        // For example, an order type needing at least one price with comparePrice1 null records
        // this problem and returns.
        if (initiator.getOrderType(tradable.getExchange(), priceCount,
                orderHandler).getNumPricesReqd() > 0 &&
            comparePrice1 == null) {
            problem = new OrderException("This order cannot be sent without a price");
            return;
        }

                
        // Lots are taken from the initiator, which may base them on the first price.
        int lots = initiator.getLots(orderHandler, comparePrice1);

        orderType =  initiator.getOrderType(tradable.getExchange(), priceCount, orderHandler);

        // An order type with id 140 gets a LimitFASOrderSpecification; every other type gets a
        // plain OrderSpecification.
        if (orderType != null && orderType.getOrderTypeId() == 140) {
            orderSpec = new LimitFASOrderSpecification(initiator.getBuySell(orderHandler),
                                                       tradable,
                                                       orderHandler.getSelectedAccount(),
                                                       orderType,
                                                       comparePrice1,
                                                       comparePrice2,
                                                       false,
                                                       -1,
                                                       null,
                                                       orderHandler.getReference(),
                                                       lots,
                                                       0);
        }
        else {
            orderSpec = new OrderSpecification(initiator.getBuySell(orderHandler),
                                               tradable,
                                               orderHandler.getSelectedAccount(),
                                               orderType,
                                               comparePrice1,
                                               comparePrice2,
                                               lots,
                                               false,
                                               -1,
                                               null,
                                               orderHandler.getReference());
        }

        // Set last, so the handler is only kept once a specification has been built.
        this.orderHandler = orderHandler;
	}

    public boolean canReplaceTradeActionType(TradeActionCreator tradeActionType) {
        return false;
    }
        
        
    public boolean isActive() {
        return false;
    }

	/**
	 * Uses the given order specification as it is.
	 */
	public void populate(OrderHandler orderHandler, OrderSpecification orderSpecification) {
	    this.orderHandler = orderHandler;
	    orderSpec = orderSpecification;
	}
    
	public static final String ZERO_LOTS = "Order may not have zero lots";
}
