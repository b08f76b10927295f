/*
 * Wraps a master OrderHandler and forwards nearly every call to it, so several views can share one
 * handler's selection, lots and order actions. The master's property changes are re-published with
 * this handler as their source, after a protected hook sees them, while trade-action listeners are
 * kept locally and the master's listeners are notified afterwards. A reference count tracks how
 * many holders share the handler; dispose only releases the master once that count reaches zero.
 * The master can be replaced through setMaster, copy or loadState, and each replacement re-fires
 * the watched properties so listeners catch up. With no master, queries fall back to neutral
 * defaults and most order operations throw OrderException.
 */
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
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.PropertyChangeSupportEx;
import com.peltalor.util.autocomplete.AutoSource;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Instead of implementing and maintaining a base order handling entity and variations of it, this class
 * implements a read through order handler entity for specific customisations
 * 
 * So generally any method call results in a pass through. Specific methods are overloaded to have an effect in
 * the specific order handler 
 */
public class SlaveOrderHandler extends PropertyChangeSupportEx implements OrderHandler {

    private static final Logger logger = Logger.getLogger(SlaveOrderHandler.class);
    private OrderHandler master = null;
    private static final String NO_MASTER_ERROR = "No Master Order Handler, Please report Error ";
    /**
     * Starts at 1 to count the creator; addRef raises it and dispose lowers it, and the master is
     * released only when it falls to zero or below.
     */
    private int refCount = 1;

    /**
     * Re-fires all the property changes that happen to the master
     */
    private PropertyChangeListener masterListener = createMasterListener();

    /**
     * The anonymous listener keeps a reference to the handler that created it, so clone() must
     * build a fresh one for the copy, or the copy's events would carry the original as their
     * source. Field initializers run before the constructor body, so this listener already exists
     * when the constructor registers it.
     */
    private PropertyChangeListener createMasterListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The re-fired event keeps the master's property name and values but uses this
                // handler as its source, so listeners here never see the master directly.
                PropertyChangeEvent e = new PropertyChangeEvent(SlaveOrderHandler.this, evt.getPropertyName(),
                        evt.getOldValue(), evt.getNewValue());
                // The hook gets the master's original event, whose source is still the master, and
                // runs before this handler's listeners are told.
                dealWithMasterEvent(evt);
                firePropertyChange(e);
            }
        };
    }
    
    /**
     * This method should be overridden to deal with events.
     * @param evt
     */
    protected void dealWithMasterEvent(PropertyChangeEvent evt) {
    }

    /**
     * Holds only listeners added to this handler; the master keeps its own set, which
     * fireTradeActionEvent reaches separately.
     */
    private Set<TradeActionListener> tradeActionListenerSet = new HashSet<TradeActionListener>();

    /**
     * @param master for this hander, the master ordere handler that each event and call is
     * passed through to
     */
    public SlaveOrderHandler(OrderHandler master) {
        // A null master is accepted; every delegating method then takes its no-master branch until
        // setMaster or loadState supplies one.
        this.master = master;
        if (master != null) {
            master.addPropertyChangeListener(masterListener);
            // Each slave holds one reference on its master, which dispose later gives back, so a
            // master shared by several slaves stays alive until all of them let go.
            master.addRef();
        }
    }

    @Override
    public void fireTradeActionEvent(TradeActionEvent event) {
        // Local listeners run first, in whatever order the HashSet returns them; a listener that
        // throws stops the rest and the master is never reached.
        Iterator<TradeActionListener> tradActListenerIter = tradeActionListenerSet.iterator();
        while (tradActListenerIter.hasNext()) {
            TradeActionListener tradActListener = tradActListenerIter.next();
            tradActListener.tradeActionPerformed(event);
        }

        if (master != null) {
            // After the local listeners, the event goes to the master's listeners, then the
            // master's lots go back to their default, so each trade action leaves the lot size
            // reset.
            master.fireTradeActionEvent(event);
            master.resetLotsToDefault();
        }
    }

    @Override
    public void addTradeActionListener(TradeActionListener listener) {
        tradeActionListenerSet.add(listener);

    }

    @Override
    public void removeTradeActionListener(TradeActionListener listener) {
        tradeActionListenerSet.remove(listener);
    }
    
    @Override
    public void resetLotsToDefault() {
        if (master != null) {
            master.resetLotsToDefault();
        }
    }

    @Override
    public void setRandom(boolean b) {
        if (master != null) {
            master.setRandom(b);
        }
    }

    @Override
    public boolean isRandom() {
        // Boolean queries here and below answer false when no master is set, so a masterless
        // handler reports no capability rather than failing.
        return (master != null && master.isRandom());
    }

    @Override
    public void setSelectedTradable(Tradable tradable, boolean changeDefaults) {
        if (master != null) {
            master.setSelectedTradable(tradable, changeDefaults);
        }

    }

    @Override
    public void setSelectedTradable(Tradable tradable) {
        if (master != null) {
            master.setSelectedTradable(tradable);
        }
    }

    /**
     * Object-valued getters return null without a master, and numeric ones return 0, so callers
     * must handle those defaults.
     */
    @Override
    public Tradable getSelectedTradable() {
        if (master != null) {
            return master.getSelectedTradable();
        }

        return null;
    }

    @Override
    public void setSelectedOrders(Order[] selectedOrders) {
        if (master != null) {
            master.setSelectedOrders(selectedOrders);
        }

    }

    @Override
    public void setSelectedAccount(TraderAccount selectedAccount) {
        if (master != null) {
            master.setSelectedAccount(selectedAccount);
        }
    }
    
    @Override
    public void setSelectedAccount(int source, TraderAccount selectedAccount) {
        if (master != null) {
            master.setSelectedAccount(source, selectedAccount);
        }
    }

    @Override
    public void setSelectedPositionFilter(String selectedUser) {
        if (master != null) {
            master.setSelectedPositionFilter(selectedUser);
        }
    }

    @Override
    public Order[] getSelectedOrders() {
        if (master != null) {
            return master.getSelectedOrders();
        }

        return null;
    }

    @Override
    public TraderAccount getSelectedAccount() {
        if (master != null) {
            return master.getSelectedAccount();
        }

        return null;
    }
    
    @Override
    public TraderAccount getSelectedAccount(int key) {
        if (master != null) {
            return master.getSelectedAccount(key);
        }

        return null;
    }
    
    @Override
    public Map<Integer, TraderAccount> getTraderAcctMap() {
        if (master != null) {
            return master.getTraderAcctMap();
        }

        return null;
    }

    @Override
    public String getSelectedPositionFilter() {
        if (master != null) {
            return master.getSelectedPositionFilter();
        }

        return null;
    }

    @Override
    public int getLots() {
        if (master != null) {
            return master.getLots();
        }

        return 0;
    }

    @Override
    public void setLots(int lots) {
        if (master != null) {
            master.setLots(lots);
        }
    }

    @Override
    public void setOrderSpecificationType(int type) {
        if (master != null) {
            master.setOrderSpecificationType(type);
        }
    }

    @Override
    public int getOrderSpecificationType() {
        if (master != null) {
            return master.getOrderSpecificationType();
        }

        return 0;
    }

    @Override
    public void setClipSize(int clipSize) {
        if (master != null) {
            master.setClipSize(clipSize);
        }

    }

    @Override
    public void setMinClipSize(int minClipSize) {
        if (master != null) {
            master.setMinClipSize(minClipSize);
        }
    }

    @Override
    public void setHiddenVolume(int hiddenVolume) {
        if (master != null) {
            master.setHiddenVolume(hiddenVolume);
        }        
    }

    @Override
    public int getClipSize() {
        if (master != null) {
            return master.getClipSize();
        }

        return 0;
    }

    @Override
    public int getHiddenVolume() {
        if (master != null) {
            return master.getHiddenVolume();
        }

        return 0;
    }

    @Override
    public int getMinClipSize() {
        if (master != null) {
            return master.getMinClipSize();
        }

        return 0;
    }

    @Override
    public boolean hasValidOrderContext() {
        return (master != null && master.hasValidOrderContext());
    }

    @Override
    public void setImpliedPrices(boolean b) {
        if (master != null) {
            master.setImpliedPrices(b);
        }
    }

    @Override
    public boolean getImpliedPrices() {
        return (master != null && master.getImpliedPrices());
    }

    @Override
    public boolean canTrade(Tradable tradable, Price price,
            TradeInitiator tradeInitiator) {
        return (master != null && master.canTrade(tradable, price,
                tradeInitiator));
    }

    @Override
    public boolean canTrade(Tradable tradable, Price price, int type) {
        return (master != null && master.canTrade(tradable, price, type));
    }

    /**
     * The order is created by the master and then given a queued timer whose timeout comes from
     * the global trading settings; without a master this overload throws before anything is sent.
     */
    @Override
    public Order newOrder(BuySell buySell, Tradable tradable, TraderAccount account,
            int orderType, Price price, Price stopPrice, int lots, boolean inactive,
            int openClose, boolean routeToExecution, Component userFeedbackParent)
            throws OrderException {
        Order order = null;

        if (master != null) {
            order = master.newOrder(buySell, tradable, account, orderType, price, stopPrice,
                    lots, inactive, openClose, routeToExecution, userFeedbackParent);
            // The timer starts on the order the master returned, so an exception from
            // master.newOrder means no timer is ever set.
            master.setOrderQueuedTimer(order, GUISettings.
                    getTradingSettings().getOrderCancellationTimeout());
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }

        return order;
    }

    /**
     * Unlike the overloads that throw, this one returns null when there is no master, and callers
     * must check for it.
     */
    @Override
    public Order newOrder(OrderSpecification orderSpec, OrderSpecification orderSpec2, boolean automatic,
            Component userFeedbackParent) throws OrderException {
        Order order = null;

        if (master != null) {
            order = master.newOrder(orderSpec, orderSpec2, automatic, userFeedbackParent);
            master.setOrderQueuedTimer(order, GUISettings.
                    getTradingSettings().getOrderCancellationTimeout());
        }

        return order;
    }

    /**
     * Returns null without a master; it only builds a specification and sends nothing, so no
     * queued timer is involved.
     */
    @Override
    public OrderSpecification createOrderSpecification(BuySell buySell, Tradable tradable, TraderAccount account, int orderType, Price limitPrice,
                                                       Price auxiliaryPrice, int lots, boolean manualFlag, int openClose,
                                                       Date goodTillDate, String reference) {
        OrderSpecification spec = null;

        if (master != null) {
            spec = master.createOrderSpecification(buySell, tradable, account, orderType, limitPrice,
                                                   auxiliaryPrice, lots, manualFlag, openClose, goodTillDate, reference);
        }

        return spec;
    }

    /**
     * Like the two-specification overload, this returns null rather than throwing when no master
     * is set.
     */
    @Override
    public Order newOrder(OrderSpecification orderSpec, boolean automatic,
            Component userFeedbackParent) throws OrderException {
        Order order = null;

        if (master != null) {
            order = master.newOrder(orderSpec, automatic, userFeedbackParent);
            master.setOrderQueuedTimer(order, GUISettings.
                    getTradingSettings().getOrderCancellationTimeout());
        }

        return order;
    }
    
    /**
     * No queued timer is set for the orders returned here, unlike the single-order overloads.
     */
    @Override
    public List<Order> newBuySellOrders(OrderSpecification sellOrderSpec, OrderSpecification buyOrderSpec, boolean automatic,
            Component userFeedbackParent) throws OrderException {
        List<Order> order = null;

        if (master != null) {
            order = master.newBuySellOrders(sellOrderSpec, buyOrderSpec, automatic, userFeedbackParent);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }

        return order;
    }

    /**
     * Price is taken as a plain int here, while the next overload takes a Price object; both start
     * the same cancellation timer.
     */
    @Override
    public Order newOrder(BuySell buySell, Tradable tradable, int orderType, int price,
            Component userFeedbackParent) throws OrderException {
        Order order = null;

        if (master != null) {
            order = master.newOrder(buySell, tradable, orderType, price,
                    userFeedbackParent);
            master.setOrderQueuedTimer(order, GUISettings.
                    getTradingSettings().getOrderCancellationTimeout());
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }

        return order;
    }

    @Override
    public Order newOrder(BuySell buySell, Tradable tradable, int orderType, Price price,
            Component userFeedbackParent) throws OrderException {
        Order order = null;

        if (master != null) {
            order = master.newOrder(buySell, tradable, orderType, price, userFeedbackParent);
            master.setOrderQueuedTimer(order, GUISettings.
                    getTradingSettings().getOrderCancellationTimeout());
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }

        return order;
    }

    @Override
    public OrderSpecification createOrderSpecification(BuySell buySell, Tradable tradable, int orderType, Price price) {
        OrderSpecification spec = null;

        if (master != null) {
            spec = master.createOrderSpecification(buySell, tradable, orderType, price);

        }

        return spec;
    }

    /**
     * Cancel, amend, activate and deactivate all require a master and throw OrderException with
     * the shared error text when it is missing.
     */
    @Override
    public void cancelOrders(BuySell buySell, Tradable tradable, Price price, TraderAccount account,
            Component userFeedbackParent) throws OrderException {
        if (master != null) {
            master.cancelOrders(buySell, tradable, price, account, userFeedbackParent);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    @Override
    public void cancelOrder(Order order, Component userFeedbackParent) throws OrderException {
        if (master != null) {
            master.cancelOrder(order, userFeedbackParent);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    @Override
    public boolean amendOrder(Order order, OrderAmendment orderAmendment,
            Component userFeedbackParent) throws OrderException {
        if (master != null) {
            return master.amendOrder(order, orderAmendment, userFeedbackParent);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    @Override
    public boolean amendOrder(Order order, OrderAmendment orderAmendment,
            Component userFeedbackParent, boolean automated) throws OrderException {
        if (master != null) {
            return master.amendOrder(order, orderAmendment, userFeedbackParent, automated);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    @Override
    public boolean amendOrders(ArrayList orders, OrderAmendment modOrder,
            Component userFeedbackParent) throws OrderException {
        if (master != null) {
            return master.amendOrders(orders, modOrder, userFeedbackParent);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    @Override
    public Order activateOrder(Order order) throws OrderException {
        if (master != null) {
            return master.activateOrder(order);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    /**
     * Also used internally by the newOrder overloads, which call it on the master directly, not
     * through this method.
     */
    @Override
    public void setOrderQueuedTimer(Order order, int timeout)
            throws OrderException {
        if (master != null) {
            master.setOrderQueuedTimer(order, timeout);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    @Override
    public Order deactivateOrder(Order order, InactiveType type)
            throws OrderException {
        if (master != null) {
            return master.deactivateOrder(order, type);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    @Override
    public BasicAction getAction(String name) {
        if (master != null) {
            return master.getAction(name);
        }

        return null;
    }

    @Override
    public BasicAction[] getPullActions() {
        if (master != null) {
            return master.getPullActions();
        }

        return null;
    }

    /**
     * Every holder that called addRef must call dispose once; earlier calls only lower the count.
     */
    @Override
    public void dispose() {
        refCount--;
        // The check uses <= 0, so extra dispose calls after the count reaches zero repeat the
        // release steps.
        if (refCount <= 0) {
            if (master != null) {
                // The master is disposed here, and setMaster(null) then removes this handler's
                // listener from it and calls dispose on it once more as the old master.
                master.dispose();
                setMaster(null);
            }
            // Clearing this handler's own listeners last means the events fired while releasing
            // the master still reach them.
            removeAllPropertyChangeListeners();
        }
    }

    /**
     * Replaces the master; a slave handler passed in contributes its own master instead.
     * @param orderHandler
     */
    public void setMaster(OrderHandler orderHandler) {
        // The comparison uses the argument as given, before a slave argument is swapped for its
        // master.
        if (master != orderHandler) {
            OrderHandler old = master;
            // Taking the other slave's master rather than the slave itself keeps this handler
            // exactly one hop from a real master, so events and calls are not relayed through a
            // chain.
            if (orderHandler instanceof SlaveOrderHandler) {
                this.master = ((SlaveOrderHandler) orderHandler).master;
            } else {
                this.master = orderHandler;
            }

            // The new master is attached and referenced before the old one is released, so
            // listeners see the new values before the old master is disposed.
            if (master != null) {
                master.addPropertyChangeListener(masterListener);
                master.addRef();
                // Runs only when the new master is non-null; swapping to null fires nothing, so
                // listeners keep their last values.
                fireEventsForDifference(old, master);
            }

            // The old master loses this handler's listener and the reference taken in the
            // constructor or an earlier setMaster.
            if (old != null) {
                old.removePropertyChangeListener(masterListener);
                old.dispose();
            }
        }

    }

    /**
     * Emits one event for each property a view might show, using the old master's values (or
     * defaults when there was none) and the new master's values, so listeners refresh after a swap
     * without asking again.
     */
    private void fireEventsForDifference(OrderHandler old, OrderHandler master) {
        initFire("hasOrderContext", (old != null && old.hasValidOrderContext()), 
                 master.hasValidOrderContext());
        initFire("selectedTradable", (old == null ? null : old.getSelectedTradable()), 
                 master.getSelectedTradable());
        initFire("selectedOrders", (old == null ? null : old.getSelectedOrders()), 
                 master.getSelectedOrders());
        // Primitive values are boxed here, so for booleans and numbers newValue is never null and
        // initFire always fires for them.
        initFire("autoLots", (old != null && old.getAutoLots()), 
                 master.getAutoLots());
        initFire("lots", (old == null ? 0 : old.getLots()), 
                 master.getLots());
        initFire("lotsMultipler", (old == null ? LotsMultiple.UNITS : old.getLotsMultiple()), 
                 master.getLotsMultiple());
        initFire("clipsize", (old == null ? 0 : old.getClipSize()), 
                 master.getClipSize());
        initFire("minclipsize", (old == null ? 0 : old.getMinClipSize()), 
                 master.getMinClipSize());
        initFire("reference", (old == null ? null : old.getReference()), 
                 master.getReference());
        initFire("bigReference", (old == null ? null : old.getBigReference()), 
                 master.getBigReference());
        // The property names here must match the ones the masters fire, or listeners keyed on them
        // will miss the catch-up event.
        initFire("syomsTriggerTime", (old == null ? null : old.getTriggerTime()), 
                 master.getTriggerTime());
        initFire("syomsPriority", (old == null ? 0 : old.getPriority()), 
                 master.getPriority());
        initFire("selectedAccount", (old == null ? null : old.getSelectedAccount()), 
                 master.getSelectedAccount());
        initFire("selectedPositionFilter", (old == null ? null : old.getSelectedPositionFilter()), 
                 master.getSelectedPositionFilter());
        initFire("FX_MODE", (old != null && old.isInFxMode()), 
                 master.isInFxMode());
        initFire("IMPLIEDS", (old != null && old.getImpliedPrices()), 
                 master.getImpliedPrices());

    }

    /**
     * Fires when the old value is non-null and differs from the new, or whenever the new value is
     * non-null. For example lots 5 then 5 still fires, because the boxed 5 is not null, while null
     * then null stays silent. Events pass through dealWithMasterEvent too, with this handler as
     * the source.
     */
    private void initFire(String name, Object oldValue, Object newValue) {
        if ((oldValue != null && !oldValue.equals(newValue))
                || newValue != null) {
            PropertyChangeEvent evt = new PropertyChangeEvent(this, name,
                    oldValue, newValue);
            dealWithMasterEvent(evt);
            firePropertyChange(evt);
        }
    }

    @Override
    public boolean isLotsEdited() {
        return (master != null && master.isLotsEdited());
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.orders.OrderHandler#enableDefaultLots(boolean)
     */
    @Override
    public void enableDefaultLots(boolean en) {
        if (master != null) {
            master.enableDefaultLots(en);
        }

    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.orders.OrderHandler#isDefaultLotsEnabled()
     */
    @Override
    public boolean isDefaultLotsEnabled() {
        return (master != null && master.isDefaultLotsEnabled());
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.orders.OrderHandler#gotoMarket(com.peltalor.api.Order, java.awt.Component)
     */
    @Override
    public void gotoMarket(Order order, Component comp) throws OrderException {
        if (master != null) {
            master.gotoMarket(order, comp);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.orders.OrderHandler#newOrder(com.peltalor.api.BuySell, com.peltalor.api.OrderType, com.peltalor.api.Price, java.awt.Component)
     */
    @Override
    public void newOrder(BuySell buySell, OrderType orderType, Price price,
            Component comp) throws OrderException {
        if (master != null) {
            master.newOrder(buySell, orderType, price, comp);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.orders.OrderHandler#setShortKeys(javax.swing.JComponent)
     */
    @Override
    public void setShortKeys(JComponent component) {
        if (master!=null) {
            master.setShortKeys(component);
        }        
    }

    @Override
    public void setReference(String reference) {
        if (master!=null) {
            master.setReference(reference);
        }
    }
    
    /**
     * Without a master the reference getters return an empty string rather than null, unlike the
     * other object getters.
     */
    @Override
    public String getReference() {
        if (master!=null) {
            return master.getReference();
        }
        
        return "";
    }
    
    @Override
    public void setBigReference(String reference) {
        if (master!=null) {
            master.setBigReference(reference);
        }
    }
    
    @Override
    public String getBigReference() {
        if (master!=null) {
            return master.getBigReference();
        }
        
        return "";
    }

    @Override
    public Date getTriggerTime() {
        if (master!=null) {
            return master.getTriggerTime();
        }
        
        return null;
    }

    @Override
    public void setTriggerTime(Date time) {
        if (master!=null) {
            master.setTriggerTime(time);
        }
    }

    @Override
    public int getPriority() {
        if (master!=null) {
            return master.getPriority();
        }
        
        return 0;
    }

    @Override
    public void setPriority(int priority) {
        if (master!=null) {
            master.setPriority(priority);
        }
    }

    /**
     * Requires a master and throws OrderException without one, like the other amend methods.
     */
    @Override
    public boolean lifoAmendOrders(List<Order> orders, int newVol, Component comp)
            throws OrderException {
        if (master != null) {
            return master.lifoAmendOrders(orders, newVol, comp);
        }
        
        throw new OrderException(NO_MASTER_ERROR);
    }

    /**
     * From here the ticket-related accessors are answered by this handler alone and never consult
     * the master; setters ignore their argument and getters return null, 0 or fixed values.
     */
    @Override
    public TicketMode getTicketMode() {
        return null;
    }

    @Override
    public ProtectOrderTickType getProtectOrderTickType() {
        return null;
    }

    @Override
    public void setPrice(int type, Price price) {
        
    }

    @Override
    public Price getPrice(int type) {
        return null;
    }

    @Override
    public void checkEnabled() {
        
    }

    @Override
    public OrderType getOrderType() {
        return null;
    }

    @Override
    public void setOrderType(OrderType newOrderType) {
        
    }
    
    /**
     * A new empty array is returned each time, so callers may change it without affecting
     * anything.
     */
    @Override
    public int[] getSupportedOrderTypes(Exchange exchange) {
        return new int[0];
    }

    @Override
    public int[] getSupportedTicketTypes() {
        return new int[0];
    }
    
    @Override
    public void setGoodTillDate(Date d) {
        
    }
    
    @Override
    public Date getGoodTillDate() {
        return null;
    }

    @Override
    public void setSpeculativeHedgeType(SpeculativeHedgeType type,
            boolean setDefault) {
        
    }

    @Override
    public void setSpeculativeHedgeType(SpeculativeHedgeType type) { 
    	
    }
    
    @Override
    public SpeculativeHedgeType getSpeculativeHedgeType() {
        return null;
    }

    @Override
    public void setIcebergType(IcebergType type) {
        
    }

    @Override
    public int getOpenClose() {
        return 0;
    }

    @Override
    public int getOpenClose(boolean forFrontPanel) {
        return 0;
    }

    @Override
    public void setOpenClose(int oc) {
        
    }

    @Override
    public void setWholeSaleAndOCO(WholeSaleAndOCO wholeSaleAndOCO) {
        
    }

    @Override
    public WholeSaleAndOCO getWholeSaleAndOCO() {
        // Always reports BASIS, whatever was passed to setWholeSaleAndOCO.
        return WholeSaleAndOCO.BASIS;
    }

    @Override
    public boolean splitAmendOrders(List<Order> orders, int newTotal, Component feedbackParent) throws OrderException {
        if (master != null) {
            return master.splitAmendOrders(orders, newTotal, feedbackParent);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    @Override
    public boolean canRfq() {
        return (master != null && master.canRfq());
    }

    @Override
    public void rfq(TraderAccount tAccount, Tradable tradable, int lots) throws OrderException {
        if (master != null) {
            master.rfq(tAccount, tradable, lots);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    @Override
    public void rfq() throws OrderException {
        if (master != null) {
            master.rfq();
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    @Override
    public void rfqCMECross() throws OrderException {
        if (master != null) {
            master.rfqCMECross();
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    @Override
    public void rfqCME(BuySell buySell, boolean sendSeparately, int lots) throws OrderException {
        if (master != null) {
            master.rfqCME(buySell, sendSeparately, lots);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    /**
     * The copy shares this handler's master instead of cloning it, and registers its own listener
     * and reference on that master.
     */
    @Override
    public OrderHandler getCopy() {
        SlaveOrderHandler copy = new SlaveOrderHandler(this.master);
        return copy;
    }
    

    /**
     * A slave source gets a cloned master, so this handler ends up with its own independent
     * master; any other handler is passed to this handler's master to copy from.
     */
    @Override
    public void copy(OrderHandler orderHandler) {
        if (orderHandler instanceof SlaveOrderHandler) {        
            // This local shadows the field; it is the source's master, and this handler's own
            // master is only replaced through setMaster below.
            OrderHandler master = ((SlaveOrderHandler)orderHandler).master;
            if (master!=null) {
                
                // setMaster attaches and references the clone, fires catch-up events, and then
                // releases this handler's previous master.
                OrderHandler newMaster = master.clone();                
                this.setMaster(newMaster);
            }
        } else {
            // Here master is the field again; a non-slave source with no local master is ignored.
            if (master!=null) {
                master.copy(orderHandler);
            }
        }
    }

    @Override
    public void checkOrder(Order order, boolean checked) throws OrderException {
        if (master != null) {
            master.checkOrder(order, checked);
        } else {
            throw new OrderException(NO_MASTER_ERROR);
        }
    }

    @Override
    public void checkDefaultTraderAccount() {
        if (master != null) {
            master.checkDefaultTraderAccount();
        }        
    }

    /**
     * Pairs with dispose; each extra holder of this handler must call it once so the master is not
     * released early.
     */
    @Override
    public void addRef() {
        refCount++;
    }

    @Override
    public void updateLotsAccordingTo(TradeInitiator initiator, Price price) {
        if (master != null) {
            master.updateLotsAccordingTo(initiator, price);
        }        
    }

    @Override
    public void setAutoLots(boolean b) {
        if (master != null) {
            master.setAutoLots(b);
        }        
    }
    
    @Override
    public void setUpdateReference(boolean b) {
        if (master != null) {
            master.setUpdateReference(b);
        }
    }
    
    @Override
    public void setAutoLots(boolean b, boolean allVolumes) {
        if (master != null) {
            master.setAutoLots(b, allVolumes);
        }
    }

    @Override
    public boolean getAutoLots() {
        return (master != null && master.getAutoLots());
    }

    /**
     * Uses the plain REFERENCE suggestion type.
     */
    @Override
    public AutoSource getReferenceSuggestions() {
        return getReferenceSuggestions(Reference.REFERENCE);
    }
    
    @Override
    public AutoSource getReferenceSuggestions(Reference refType) {
        if (master != null) {
            return master.getReferenceSuggestions(refType);
        }
        
        return null;
    }

    @Override
    public boolean checkOrderLimitPrice(OrderSpecification orderSpec, Component mainPanel) {
        return (master != null && master.checkOrderLimitPrice(orderSpec, mainPanel));
    }

    @Override
    public LotsMultiple getLotsMultiple() {
        if (master != null) {
            return master.getLotsMultiple();
        }
        
        // Without a master the multiple is UNITS, the same default fireEventsForDifference uses
        // for a missing old master.
        return LotsMultiple.UNITS;
    }

    @Override
    public void setLotsMultiple(LotsMultiple newLotsMultiple) {
        if (master != null) {
            master.setLotsMultiple(newLotsMultiple);
        }        
    }

    @Override
    public boolean isInFxMode() {
        return (master != null && master.isInFxMode());
    }

    @Override
    public int getMaxValue() {
        if (master != null) {
            return master.getMaxValue();
        }
        
        return 0;
    }

    @Override
    public int getMinValue() {
        if (master != null) {
            return master.getMinValue();
        }
        
        return 0;
    }

    @Override
    public void setMinValue(int minValue) {
        if (master != null) {
            master.setMinValue(minValue);
        }
        
    }
    
    @Override
    public void setInactiveType(InactiveType type) {
        if (master != null) {
            master.setInactiveType(type);
        }
    }

    @Override
    public InactiveType getInactiveType() {
        if (master != null) {
            return master.getInactiveType();
        }
        
        // Without a master the inactive type is LOCAL_INACTIVE rather than null.
        return InactiveType.LOCAL_INACTIVE;
    }

    /**
     * Writes the master's class name beside a child node named "master" that holds the master's
     * own state; loadState reads both keys back. With no master nothing is written.
     */
    @Override
    public void saveState(Preferences node) throws BackingStoreException {
        if (master != null) {
            node.put("masterclass", master.getClass().getName());
            master.saveState(node.node("master"));
        }
        
    }

    @Override
    public void loadState(Preferences node) throws BackingStoreException {
        if (master == null) {
            // Falls back to DefaultOrderHandler when no class name was saved, so a node with no
            // entry still yields a master.
            String className = node.get("masterclass", DefaultOrderHandler.class.getName());
            
            try {
                Class<OrderHandler> clazz = (Class<OrderHandler>)Class.forName(className);
                // The class needs a public no-argument constructor; setMaster then attaches it,
                // takes a reference and fires catch-up events.
                setMaster(clazz.newInstance());
            } catch (ClassNotFoundException e) {
                // Each failure is only logged, leaving master null, so the load below is skipped
                // and the handler stays masterless.
                logger.error("Could not find class " + className, e);
            } catch (IllegalAccessException e) {
                logger.error("Could not create class " + className, e);
            } catch (InstantiationException e) {
                logger.error("Could not instansiate class " + className, e);
            }
        }
        
        // Runs for a freshly built master and for one that was already set, restoring its state
        // from the same "master" child node saveState wrote.
        if (master != null) {
            master.loadState(node.node("master"));
        }
        
    }

    @Override
    public boolean isDefaultLotsSetForTradable() {
        if (master != null) {
            return master.isDefaultLotsSetForTradable();
        }
        
        return false;
    }
    
    @Override
    public SlaveOrderHandler clone() {
        try {
            // The shallow copy brings over the master reference, reference count and other fields
            // from this handler, so the next lines replace what must not be shared.
            SlaveOrderHandler clone = (SlaveOrderHandler)super.clone();
            // Replaced so the clone's relayed events carry the clone as their source, not this
            // handler.
            clone.masterListener = clone.createMasterListener();
            // Without this, setMaster inside copy would see this handler's master as the clone's
            // old master and remove a listener from it and dispose it, although this handler still
            // uses it.
            clone.master = null;
            // Gives the clone a cloned master of its own, since this handler is a slave and copy
            // takes that branch.
            clone.copy(this);
            return clone;
        } catch (CloneNotSupportedException e) {
            // The clone is expected to succeed, so a failure is turned into an Error rather than a
            // checked exception.
            throw new Error(e);
        }
    }

    /**
     * The OCO flag is stored on this handler and never forwarded to the master.
     */
    @Override
    public boolean isOrderTypeOCO() {
	return orderTypeOCO;
    }

    @Override
    public void setOrderTypeOCO(boolean orderTypeOCO) {
	this.orderTypeOCO = orderTypeOCO;

    }

    /**
     * These protected fields belong to this handler alone and are not passed to the master.
     */
    protected String isinCode;
    protected String cashPrice;
    protected String methodology;
    protected String referenceNo;
    protected boolean orderTypeOCO;

    /**
     * Returns the locally held component, which nothing in this handler assigns, so it stays null
     * unless a subclass sets it.
     */
    @Override
    public Component getParent() {
        return parentComponent;
    }
    
    protected Component parentComponent;

    @Override
    public boolean isPriceTrackingEnabled(int priceType) {
        // Without a master, price tracking is reported as disabled for every price type.
        return master == null ? false : master.isPriceTrackingEnabled(priceType);
    }
}
