/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the position of
   an account in a tradable, computed from its fills (lots bought and sold, average price of the open
   position), and its working orders by price, from the order book. With no account it is the position
   of all accounts of the user (the "TAG" position). */
package com.peltalor.api.japi;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderPositionEntry;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;

import javax.swing.ListModel;

public class JTraderPosition implements TraderPosition {

    private final TraderAccount account;
    private final JTradable tradable;
    private int boughtLots;
    private int soldLots;
    private double averagePrice;

    JTraderPosition(TraderAccount account, JTradable tradable) {
        this.account = account;
        this.tradable = tradable;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public synchronized int getBoughtLots() {
        return boughtLots;
    }

    public synchronized int getSoldLots() {
        return soldLots;
    }

    public synchronized double getAveragePrice() {
        return boughtLots == soldLots ? 0 : averagePrice;
    }

    /** Adds a fill: a fill that adds to the open position moves its average price, one that reduces it does not. */
    synchronized void addFill(JFill fill) {
        int net = boughtLots - soldLots;
        int signed = fill.getBuySell() == BuySell.BUY ? fill.getLots() : -fill.getLots();
        double price = fill.getPrice().getPrice();
        int newNet = net + signed;
        if (net == 0 || (net > 0) == (signed > 0)) {
            averagePrice = (averagePrice * Math.abs(net) + price * Math.abs(signed)) / Math.abs(newNet);
        } else if (newNet != 0 && (newNet > 0) != (net > 0)) {
            averagePrice = price;
        }
        if (signed > 0) {
            boughtLots += signed;
        } else {
            soldLots -= signed;
        }
    }

    /** The working lots of the orders of the account (all accounts for the TAG position) at the price. */
    public OrderPositionEntry getOrderPositionEntry(Price price) {
        if (price == null) {
            return null;
        }
        int bid = 0;
        int offer = 0;
        ListModel working = tradable.getSession().getOrderManager().getWorkingOrders();
        synchronized (working) {
            for (int i = 0; i < working.getSize(); i++) {
                Order order = (Order) working.getElementAt(i);
                OrderInfo info = order.getOrderInfo();
                if (order.getTradable() != tradable || info.getPrice() == null || !info.getPrice().equals(price)) {
                    continue;
                }
                if (account != null && (info.getTraderAccount() == null || !account.getName().equals(info.getTraderAccount().getName()))) {
                    continue;
                }
                if (order.getBuySell() == BuySell.BUY) {
                    bid += info.getWorkingLots();
                } else {
                    offer += info.getWorkingLots();
                }
            }
        }
        return bid == 0 && offer == 0 ? null : new OrderPositionEntry(bid, offer);
    }

    public TraderPosition getTAGPosition() {
        return new JTraderPosition(null, tradable);
    }
}
