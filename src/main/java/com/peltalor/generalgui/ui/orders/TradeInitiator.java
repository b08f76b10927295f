/*
 * Holds one trade initiator's optional user overrides for buy/sell direction, order type, price
 * type, lots mode and trade-action creator. Each getter falls back to the subclass's defaults
 * object, then to fixed values. The trade-action methods build an action with the resolved creator
 * and populate it from the order handler and this initiator. saveState and loadState persist only
 * the overrides, under a preference child node named after the label; loadState goes through the
 * setters, so subclass support checks still apply. The abstract setDefaults runs inside the
 * constructor, before any subclass field initializers.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderPosition;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.PreferenceConfigurable;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

public abstract class TradeInitiator implements PreferenceConfigurable {

    private String label;

    private String description;

    /**
     * Shared by every instance; toString looks up the label as a key in this bundle.
     */
    protected static ResourceBundle uiBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");


    /**
     * Keys written under each initiator's own preference node.
     */
    private static String TRADE_ACTION_NODE ="TA" ;

    private static String LOTS_TYPE_NODE ="lotsType" ;

    private static String PRICE_TYPE_NODE ="priceType" ;

    private static String ORDER_TYPE_NODE ="orderType" ;

    private static String BUYSELL_NODE ="buySell" ;


    /**
     * Null means no override, so getLotsType and getLots use the defaults instead.
     */
    public LotsType lotsType;

    /**
     * Null means no override; getBuySell then uses the defaults, or BUY if there are none.
     */
    private BuySell buySell;

    /**
     * -1 marks no override, but getOrderType honours only positive values, so a stored 0 also
     * falls through to the defaults.
     */
    private int orderType = -1;

    /**
     * -1 marks no override; unlike orderType, 0 counts as a real override here.
     */
    private int priceType = -1;

    /**
     * Null means use the defaults' creator, or TICKET_TRADE if there are no defaults.
     */
    TradeActionCreator tradeActionCreator = null;



    private TradeInitiatorDefaults defaults; // defaults set by each subclass


    public TradeInitiator(String label) {
        super();
        this.label = label;
        // Runs the subclass implementation during construction, so it must not rely on the
        // subclass's own instance fields being initialized yet.
        setDefaults();
    }

    public String toString() {
        // Caches a found description; a missing key returns the raw label and does not cache it,
        // so the lookup is retried on each call.
        if (description==null) {
            try {
                description = uiBundle.getString(label);
            } catch (MissingResourceException ex) {
                return label;
            }
        }
        return description;
    }

    public TradeInitiatorDefaults getDefaults() {
        return this.defaults;
    }

    protected abstract void setDefaults();

    /**
     * Creates an inner-class instance bound to this initiator and replaces any earlier defaults.
     */
    protected void setDefaults(TradeActionCreator tac, BuySell buyOrSell, LotsType lotsType, int priceType, int orderType) {
        this.defaults = new TradeInitiatorDefaults(tac, buyOrSell, lotsType, priceType, orderType);
    }

    protected void setDefaults(TradeInitiator.TradeInitiatorDefaults defaults) {
        this.defaults = defaults;
    }


    public String getName() {
        return this.label;
    }

    /**
     * In flatten mode the direction closes the net position. With no handler it returns null; with
     * no selected tradable or account it falls through to the stored or default direction.
     */
    public BuySell getBuySell(OrderHandler orderHandler) 
    {
        if (getLotsType() == LotsType.LOTS_FLATTEN) 
        {
            
            if (orderHandler == null)
            {
                return null; // prevent null reference below
            }
            if (orderHandler.getSelectedTradable() != null && orderHandler.getSelectedAccount() != null)
            {
                TraderPosition pos = orderHandler.getSelectedTradable().getTraderPosition(orderHandler.getSelectedAccount());        
                // Example: bought 5, sold 3 gives SELL. A flat or net-short position (bought 3,
                // sold 5) gives BUY.
                if (pos.getBoughtLots() > pos.getSoldLots()) {
                    return BuySell.SELL;
                } 
                else 
                {
                    return BuySell.BUY;
                }
            }
        }
        
        if (buySell == null) 
        {
            if(getDefaults() == null)
            {
                return BuySell.BUY;
            }
            else
            {
                return getDefaults().getBuyMode();
            }
        }
        return buySell;
    }

    /**
     * Only a positive override wins, then the defaults' order type, then 2 when there are no
     * defaults.
     */
    public int getOrderType()  {
      if (orderType > 0) {
          return orderType;
      }
      if (getDefaults()!=null) {
          return getDefaults().getOrderType();
      }
      return 2;
  }

    /**
     *  Find the appropriate order type for the exchange, and if necessary for the number of prices.
     */
    public OrderType getOrderType(Exchange exchange, int priceCount, OrderHandler orderHandler) {
        // Example: order type 5 with two prices becomes 16. If the exchange lacks 16, the fallback
        // below asks for 28.
        int orderType = getOrderType();

        if ((orderType == 5 || orderType == 27) && priceCount > 1) {
            orderType = 16;
        }
        // The remap to 10010 happens only when the exchange offers it, so ot below is never null
        // for that reason.
        if (orderType == 2 && priceCount > 1 && exchange.getOrderType(10010) != null) {
            orderType = 10010;
        }
        OrderType ot = exchange.getOrderType(orderType);
        // fall back to a related order type when the exchange lacks the requested one
        if (ot == null) {
            if (orderType == 5) {
                ot = exchange.getOrderType(27);
            } else if (orderType == 16) {
                ot = exchange.getOrderType(28);
            } else if (orderType == 10006) {
                ot = exchange.getOrderType(5);
                if (ot == null)
                {
                    ot = exchange.getOrderType(27);
                }
            } else if (orderType == 2 && exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.FX)
            {
                ot = exchange.getOrderType(21);
            } else if (orderType == 2 && exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.BTEC)
            {
                ot = exchange.getOrderType(140);
            } else if (orderType == 1 && exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.FX)
            {
                ot = exchange.getOrderType(3);
            }
        }

        // May be null when the exchange offers neither the requested type nor its fallback, so
        // callers must check.
        return ot;
    }

    /**
     * The handler must be non-null because it is dereferenced at once. The lots mode is resolved
     * in the same order as getLotsType.
     */
    public int getLots(OrderHandler orderhandler, Price price){
        Tradable tradable = orderhandler.getSelectedTradable();

        LotsType volumeMode;
        if (this.lotsType != null) {
            volumeMode = this.lotsType;
        } else {
            if (getDefaults() != null) {
                volumeMode = getDefaults().getLotsType();
            } else {
                volumeMode = LotsType.LOTS_ENTERED;
            }
        }

        // Without a price this mode returns 0. It also returns 0 when the direction is null, e.g.
        // a flatten-mode call with no handler.
        if(volumeMode == LotsType.LOTS_ENTIRE) {
            // if price is not null, sum the volume of the prices that are at least as good as it
            int totalVolume = 0;
            if(price != null){

                BuySell buySell = this.getBuySell(orderhandler);
                if(buySell==BuySell.SELL){
                    //loop through 20 'bestest' prices until conditions fail
                    int max = 50;
                    // Sell side scans depth indices 30 to 49 and stops at the first missing level,
                    // empty level or level failing the offset test.
                    for (int i = 30; i < max; i++) {
                        Price p = tradable.getPrice(i, orderhandler.getImpliedPrices());
                        if (p != null && p.getVolume() > 0 && price.getPriceOffset(p) <= 0) {
                            totalVolume += p.getVolume();
                        } else {
                            break;
                        }
                    }
                } else if (buySell==BuySell.BUY){
                    //loop through 20 'bestest' prices until conditions fail
                    int max = 70;
                    // Buy side scans depth indices 50 to 69 under the opposite offset test.
                    for (int i = 50; i < max; i++) {
                        Price p = tradable.getPrice(i, orderhandler.getImpliedPrices());
                        if (p != null && p.getVolume() > 0 && price.getPriceOffset(p) >= 0) {
                            totalVolume += p.getVolume();
                        } else {
                            break;
                        }
                    }
                }
            }
            // Example: levels with volumes 10 and 5, then a null level, give 15.
            return totalVolume;
        }
        else if(volumeMode == LotsType.LOTS_ENTERED){
            return orderhandler.getLots();
        }
        else if(volumeMode == LotsType.LOTS_FLATTEN){
            TraderPosition pos = tradable.getTraderPosition(orderhandler.getSelectedAccount());
            // Size of the net position: bought 5, sold 8 gives 3. Assumes a tradable and account
            // are selected.
            return Math.abs(pos.getBoughtLots() - pos.getSoldLots());
        } else if (volumeMode == LotsType.LOTS_CONTRACT_DEFAULT){
            int lots = GUISettings.getContractSettings().getContractDefaultQuantity(tradable);
            // A negative contract default means none is configured, so the entered lots are used;
            // 0 is returned as is.
            return lots >= 0 ? lots : orderhandler.getLots();
        }
        else{
            // Any other LotsType yields 0 lots.
            return 0;
        }

    }

    public int getLots(OrderHandler orderhandler){
        return getLots(orderhandler, null);
    }

    public TradeAction getTradeAction() {
        TradeActionCreator tac = getTradeActionCreator();
        if (tac != null) {
            // Returns null only when the resolved creator is null, which can happen only if the
            // defaults hold a null creator. The overloads below dereference the result without
            // checking.
            return tac.create();
        } else {
            return null;
        }

    }

    /**
     * Gets the TradeAction populated with the operation price and, if given, the advice price.
     */
    public TradeAction getTradeAction(OrderHandler orderhandler, Price operationPrice, Price advicePrice) {
        TradeAction ta = this.getTradeAction();
        if (advicePrice == null) {
            // The advice-price overload is used only when an advice price is supplied.
            ta.populate(orderhandler, this, operationPrice);
        } else {
            ta.populate(orderhandler, this, operationPrice, advicePrice);
        }

        if (orderhandler.getAutoLots() && orderhandler.isLotsEdited()) {
            orderhandler.setAutoLots(true);
        }


        return ta;
    }

    public TradeAction getTradeAction(OrderHandler orderhandler, Price price) {
        return getTradeAction(orderhandler, price, null);

    }

    public TradeAction getTradeAction(OrderHandler orderhandler) {
        TradeAction ta = this.getTradeAction();
        // Populated with a null operation price; allowNullPrice tells whether that is acceptable.
        ta.populate(orderhandler, this, null);
        return ta;
    }

    public TradeAction getTradeAction(OrderHandler orderHandler, OrderSpecification orderSpecification)
    {
        TradeAction ta = getTradeAction();
        // Populated from the given specification instead of from this initiator's settings.
        ta.populate(orderHandler, orderSpecification);
        return ta;
    }

    public TradeActionCreator getTradeActionCreator()
    {
        if (this.tradeActionCreator != null) {
            return this.tradeActionCreator;
        } else if (getDefaults() != null) {
            return getDefaults().getTradeActionCreator();
        } else {
            return TradeActionCreator.TICKET_TRADE;
        }
    }

    public LotsType getLotsType()
    {
        if (this.lotsType != null) {
            return this.lotsType;
        }
        if (getDefaults() != null) {
            return getDefaults().getLotsType();
        }
        return LotsType.LOTS_ENTERED;
    }

    public int getPriceType()
    {
        if (this.priceType != -1) {
            return this.priceType;
        }
        if (getDefaults() != null) {
            return getDefaults().getPriceType();
        }
        return 0;

    }

    /**
     * Sets the action creator for this <code>TradeInitiator</code>; null reverts to the default.
     * @param tradeActionCreator the creator of the TradeAction
     */
    public void setTradeActionCreator(TradeActionCreator tradeActionCreator) {
        // Null clears the override. An unsupported creator is silently ignored, keeping the
        // previous value.
        if (tradeActionCreator == null ||
                (supportsTradeActionCreator(tradeActionCreator))) {
            this.tradeActionCreator = tradeActionCreator;
        }
    }

    abstract public boolean canChangeBuySell();

    abstract public boolean canChangeOrderType();

    abstract public boolean canChangePriceType();

    abstract public boolean canChangeLotsType();

    abstract public boolean canChangeTradeAction();


    /**
     * Specify the buy or sell mode that this TradeInitiator will use.
     * @param buyMode
     */
    public void setBuySell(BuySell buyMode) {
        // Ignored when the subclass forbids changes. The linked initiator's field is set directly
        // to the opposite side, bypassing its own canChangeBuySell; a null buyMode sets it to BUY.
        if (this.canChangeBuySell()) {
            this.buySell = buyMode;
            if (getBuySellLinked() != null) {
                getBuySellLinked().buySell = (buyMode == BuySell.BUY ? BuySell.SELL : BuySell.BUY);
            }
        }
    }

    public void setLotsType(LotsType numLots) {
        // Null clears; an unsupported type is ignored and the previous value kept.
        if (numLots == null || (supportsLotsType(numLots))) {
            this.lotsType = numLots;
        }
    }

    public void setPriceType(int index) {
        // Unlike the other setters, no support check is made.
        this.priceType = index;
    }

    public void setOrderType(int index) {
        // Any negative index clears the override; getOrderType ignores it anyway.
        if (index < 0 || (supportsOrderType(index))) {
            this.orderType = index;
        }
    }

    /**
     * Clears every override except the linked initiator's direction, so each getter then returns
     * its default.
     */
    public void setUseDefaults() {
        setOrderType(-1);
        priceType = -1;
        setLotsType(null);
        setTradeActionCreator(null);
        buySell = null;
    }



    abstract public TradeInitiator getBuySellLinked();


    public void saveState(Preferences node){
        // The child node is named after the label, so initiators sharing a label share stored
        // state.
        Preferences theNode = node.node(getName());
        if (buySell!=null) {
            theNode.putInt(BUYSELL_NODE, buySell.getId());
        }
        if (this.tradeActionCreator!=null) {
            theNode.put(TRADE_ACTION_NODE, tradeActionCreator.getName());
        }
        if (this.orderType != -1) {
            theNode.putInt(ORDER_TYPE_NODE, this.orderType);
        }
        if (this.priceType != -1) {
            theNode.putInt(PRICE_TYPE_NODE, this.priceType);
        }
        if (this.lotsType != null) {
            theNode.putInt(LOTS_TYPE_NODE, this.lotsType.getId());
        }
    }


    public void loadState(Preferences node){
        Preferences theNode = node.node(getName());
        // A missing key clears the override; any stored id other than BUY's maps to SELL.
        int bMode = theNode.getInt(BUYSELL_NODE, -1);
        if (bMode == -1) {
            buySell = null;
        } else if (bMode == BuySell.BUY.getId()) {
            buySell = BuySell.BUY;
        } else {
            buySell = BuySell.SELL;
        }
        String tradeActionCreatorName = theNode.get(TRADE_ACTION_NODE, null);
        // A name matching no known creator leaves the current creator unchanged; a missing key
        // clears it.
        if (tradeActionCreatorName != null) {
            for (TradeActionCreator creator: TradeActionCreator.ALL) {
                if (tradeActionCreatorName.equals(creator.getName())) {
                    setTradeActionCreator(creator);
                    break;
                }
            }
        } else {
            setTradeActionCreator(null);
        }
        // A missing key gives -1, which clears the override through the setter.
        setOrderType(theNode.getInt(ORDER_TYPE_NODE, -1));
        priceType = theNode.getInt(PRICE_TYPE_NODE, -1);
        // When no LotsType matches the stored id, as with a missing key (-1), the current lotsType
        // is kept rather than cleared.
        int lotsType = theNode.getInt(LOTS_TYPE_NODE, -1);

        LotsType[] arr = LotsType.values();
        for(LotsType lt : arr){
            if(lt.getId() == lotsType){
                setLotsType(lt);
            }
        }
    }

    /**
     * A non-static inner class, so each instance belongs to one enclosing initiator; the
     * constructor overwrites every field initializer.
     */
    public class TradeInitiatorDefaults {

        private TradeActionCreator tac;

        private BuySell buyMode = BuySell.BUY;

        private LotsType lotsType = LotsType.LOTS_ENTERED;

        private int priceType = 0;

        private int orderType = 2;

        public TradeInitiatorDefaults(TradeActionCreator tac, BuySell buyOrSell, LotsType lotsType, int priceType, int orderType) {
            super();
            this.tac = tac;
            this.buyMode = buyOrSell;
            this.lotsType = lotsType;
            this.priceType = priceType;
            this.orderType =orderType;
        }


        /**
         * @return Returns the tac.
         */
        public TradeActionCreator getTradeActionCreator() {
            return tac;
        }

        /**
         * @return Returns the buyMode.
         */
        public BuySell getBuyMode() {
            return buyMode;
        }

        /**
         * @return Returns the lotsType.
         */
        public LotsType getLotsType() {
            return lotsType;
        }

        /**
         * @return Returns the priceType.
         */
        public int getPriceType() {
            return priceType;
        }

        public int getOrderType() {
            return orderType;
        }

        /**
         * Lets a subclass adjust its lots and direction defaults after they are built.
         */
        public void setLotsType(LotsType lt) {
            lotsType = lt;
        }
        public void setBuySell(BuySell buySell) {
            this.buyMode = buySell;
        }

    }

    /**
     * Base hooks accept everything; subclasses may restrict them, and the setters consult the
     * hooks before storing a value.
     */
    public boolean supportsTradeActionCreator(TradeActionCreator tradeActionCreator) {
        return true;
    }

    public boolean supportsPriceTicker()
    {
        return true;
    }

    public boolean supportsLotsType(LotsType lotsType) {
        return true;
    }

    public boolean supportsOrderType(int orderTypeID) {
        return true;
    }

    /**
     * Returns true if null selected prices may be posted to a ticket,
     * i.e. when the trade action is a ticket trade.
     */
    public boolean allowNullPrice()
    {
        // Checks the resolved creator, so a default creator counts when no override is set.
        TradeActionCreator tac = getTradeActionCreator();
        return ((tac == TradeActionCreator.TICKET_TRADE)
                || (tac == TradeActionCreator.ONE_SIDE_TICKET_TRADE));
    }

    /**
     * Returns true if a zero quantity may be posted to a ticket.
     */
    public boolean allowZeroLots()
    {
        // The base implementation never allows zero lots; subclasses may override it.
        return false;
    }

}
