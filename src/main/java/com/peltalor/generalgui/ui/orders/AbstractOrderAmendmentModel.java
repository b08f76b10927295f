/*
 * Keeps the one Order being amended and keeps two sets of listeners tied to it: price listeners
 * attached to the order's tradable, and order changed listeners told when the order is replaced or
 * one of its properties changes. setOrder detaches everything from the old order, stores the new
 * one, reattaches, and then notifies. The model registers itself as a PropertyChangeListener on
 * the current order, so property changes come back through propertyChange as an order change.
 * dispose detaches from the order and sends a final null notification. Subclasses supply the order
 * details such as price, lots and fills.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public abstract class AbstractOrderAmendmentModel
    implements Disposable, PropertyChangeListener
{

    /**
     * OrderChangedListener instances; the contains checks on add and remove keep them free of
     * duplicates.
     */
    private List                    modelListeners = new ArrayList();
    /**
     * Remembered PriceListener instances, so that setOrder can move them from the old order's
     * tradable to the new one.
     */
    private List                    priceListeners = new ArrayList();
    private static Logger           logger = Logger.getLogger(AbstractOrderAmendmentModel.class);
    
    
    protected Order  order;

    /**
     * The listener is called at once with the current order as both old and new, even when it was
     * already registered, so it starts in step with the model.
     */
    public void addOrderChangedListener(OrderChangedListener ocl) {
        if (!modelListeners.contains(ocl)) {
            modelListeners.add(ocl);
        }
        ocl.orderChanged(order, order);
    }

    public void removeOrderChangedListener(OrderChangedListener ocl) {
        if (modelListeners.contains(ocl)) {
            modelListeners.remove(ocl);
        }
    }

    public void addPriceListener(PriceListener pl) {
        if (!priceListeners.contains(pl)) {
            priceListeners.add(pl);
        }

	// With no order yet the listener is only remembered; setOrder attaches it later.
	if ( order != null ) {
	    order.getTradable().addPriceListener(pl);
	}

    }

    public void removePriceListener(PriceListener pl) {
        if (priceListeners.contains(pl)) {
            priceListeners.remove(pl);
        }

	if ( order != null ) {
	    order.getTradable().removePriceListener(pl);
	}
        
    }

    /**
       Replaces the current order, moving the price and property listeners
       from the old order to the new one and notifying the order changed listeners.
     */

    public void setOrder(Order order) {
        // Detaching must happen while the field still holds the old order; if it were skipped, the
        // old tradable and order would keep calling these listeners.
        updateModelsPriceAndPropertyListeners(false);
        Order oldOrder = this.order;
        this.order = order;
        updateModelsPriceAndPropertyListeners(true);
        // Listeners receive the previous and the new order; for example, setOrder(null) after
        // order A reports (A, null).
        notifyListeners(oldOrder, this.order);
    }


    public Order getOrder() {
        return order;
    }

    /**
     * With add true, every remembered price listener is attached to the current order's tradable
     * and the model is registered on the order; with false, both are undone. A null order does
     * nothing, and a null tradable skips only the price listeners.
     */
    private void updateModelsPriceAndPropertyListeners(boolean add) {
        if (order != null) {
            Iterator i = priceListeners.iterator();
            while (i.hasNext()) {
                PriceListener pl = (PriceListener)i.next();
                Tradable trad = order.getTradable();
                if (trad != null) {
                    if (add) {
                        trad.addPriceListener(pl);
                    }
                    else {
                        trad.removePriceListener(pl);
                    }
                }
            }
            if (add) {
                order.addPropertyChangeListener(this);
            }
            else {
                order.removePropertyChangeListener(this);
            }
        }
    }


    private void notifyListeners(Order oldOrder, Order newOrder) {
        Iterator i = modelListeners.iterator();
        while (i.hasNext()) {
            OrderChangedListener ocl = (OrderChangedListener)i.next();
            ocl.orderChanged(oldOrder, newOrder);
        }
    }

    /**
     * Working means an order is present and its order info is not yet completed.
     */
    public boolean isWorkingOrder() {
        if (order == null) {
            return false;
        }
        else {
            return !order.getOrderInfo().isCompleted();
        }
    }

    /**
     * Each listener gets a final (null, null) call before the list is emptied, so it can drop its
     * reference to the order.
     */
    private void removeAllListeners() {
        Iterator i = modelListeners.iterator();
        while (i.hasNext()) {
            OrderChangedListener ocl = (OrderChangedListener)i.next();
            ocl.orderChanged(null, null);
        }
        modelListeners.clear();
    }

    /**
     * Valid means an order is present and its order info allows amendment.
     */
    public boolean isValidOrder() {
        if (order == null) {
            return false;
        }
        return order.getOrderInfo().canAmend();
    }

    public abstract TraderAccount getAccount();

    public abstract String getReference();    
    
    public abstract int getPriceFieldCount();

    public abstract Price getPrice(int index);

    public abstract String getTradableName();

    public abstract String getOrderId();

    public abstract BuySell getBuySell();

    public abstract int getWorkingLots();

    public abstract int getLots();

    public abstract int getFilledLots();

    public abstract TableModel getFills();

    public abstract Tradable getTradable();


    /**
     * Holds a single space rather than an empty string.
     */
    public static final String EMPTY_STRING = " ";

    public void dispose() {
        // detaches the price listeners and this PropertyChangeListener from the order
        updateModelsPriceAndPropertyListeners(false);
        // notifies every order changed listener with null orders, then drops them all
        removeAllListeners();
    }

    // PropertyChangeListener

    public void propertyChange(PropertyChangeEvent evt) {
        // Any property change on the current order is reported with the same order as old and new.
        notifyListeners(order, order);
    }


    public interface OrderChangedListener {
        /** Either or both of the parameters may be null, e.g. when this model is disposed.
        */
        public void orderChanged(Order oldOrder, Order newOrder);
    }
}
