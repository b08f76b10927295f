/*
 * Presents one Order to an amendment view, exposing its account, reference, prices, lots, tradable
 * and fills. The order field comes from AbstractOrderAmendmentModel. Every getter that reads the
 * order first checks it for null and answers with a placeholder (null, a single space or zero), so
 * the view can render before an order is chosen. setOrder is the only place fillsModel is built,
 * so getFills returns null until setOrder has run once.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.util.AbstractListTableModel;

import javax.swing.DefaultListModel;
import javax.swing.table.TableModel;

public class PtsOrderAmendmentModel extends AbstractOrderAmendmentModel {
 
    public AbstractListTableModel fillsModel;
    
    public PtsOrderAmendmentModel() {
    }
    
    public void setOrder(Order order) {
        // Must run before super.setOrder, while this.order still holds the previous order, so the
        // old fills list stops notifying the discarded table model.
        if (this.order != null) {
            this.order.getFills().removeListDataListener(fillsModel);
        }
        super.setOrder(order);
        if (order != null) {
            // The fills list is cast to DefaultListModel, so an order whose getFills returns
            // another ListModel type throws ClassCastException here.
            fillsModel = new FillsMiniTableModel((DefaultListModel)this.order.getFills());
        } else {
            // A cleared order still gets a model, built over a null list, so getFills does not
            // return null after setOrder(null).
            fillsModel = new FillsMiniTableModel(null);
        }
    }

    
    /**
     * Gets the TraderAccount associated with this amendment
     */
    public TraderAccount getAccount() {
        if (order == null) return null;
        return order.getOrderInfo().getTraderAccount();
    }
    
    public String getReference() {
        if (order == null) return " ";
        return order.getOrderInfo().getReference();
    }
    
    /**
     * gets the number of prices
     */
    public int getPriceFieldCount() {
        if (order == null) return 0;
        return order.getOrderType().getNumPricesReqd();
    }
    
    
    /**
     * Gets the price for the given price placeholder
     */
    public com.peltalor.api.Price getPrice(int priceFieldNumber) {
        if (order == null) return null;
        Price p = null;
        // Field 1 maps to getPrice and field 2 to getPrice2; any other number, such as 0 or 3,
        // leaves p null and the method returns null.
        if (priceFieldNumber == 1) {
            p = order.getOrderInfo().getPrice();
        }
        if (priceFieldNumber == 2) {
            p = order.getOrderInfo().getPrice2();
        }
        // Hands back the result of getClone() instead of the Price instance held by the order
        // info.
        if (p != null) return p.getClone();
        return null;
    }
    
    /**
     * Get the currentName
     */
    public String getTradableName() {
        if (order == null) return " ";
        return order.getTradable().getFullDisplayName();
    }
    
    /**
     * Gets the orderId
     */
    public String getOrderId() {
        if (order == null) return " ";
        return order.getOrderInfo().getPATSId();
    }
    
    /**
     * Gets the BuySell of the order
     */
    public BuySell getBuySell() {
        if (order == null) return null;
        return order.getBuySell();
    }
    
    /** 
     * Get the working lots
     */
    public int getWorkingLots() {
        if (order == null) return 0;
        return order.getOrderInfo().getWorkingLots();
    }
                  
    
    /** 
     * Get the total lots
     */
    public int getLots() {
        if (order == null) return 0;
        return order.getOrderInfo().getLots();
    }
                  
    
    /** 
     * Get the filled lots
     */
    public int getFilledLots() {
        if (order == null) return 0;
        return order.getOrderInfo().getFilledLots();
    }                  
    
    /**
     * Gets the tradable of the order
     */
    public Tradable getTradable() {
        if (order == null) return null;
        return order.getTradable();
    }
    
    /**
     * Gets the fills model
     */
    public TableModel getFills() {
        return fillsModel;
    }    
}
