/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an order of
   this user. The host's ORDER_STATE lines update it; every update adds an OrderInfo to its history and
   fires "orderInfo". */
package com.peltalor.api.japi;

import com.peltalor.api.BuySell;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.util.PropertyChangeSupportEx;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class JOrder extends PropertyChangeSupportEx implements Order {

    /** An amendment or cancellation sent to the host and not answered yet. */
    enum Pending {
        NONE, AMEND, CANCEL
    }

    private final String clientRef;
    private final BuySell buySell;
    private final JTradable tradable;
    private final TraderAccount account;
    private final String user;
    private final DefaultListModel history = new DefaultListModel();
    private final DefaultListModel fills = new DefaultListModel();
    private String hostId;
    private OrderType orderType;
    private OrderInfo info;
    private Pending pending = Pending.NONE;

    JOrder(String clientRef, BuySell buySell, JTradable tradable, TraderAccount account, OrderType orderType, String user) {
        this.clientRef = clientRef;
        this.buySell = buySell;
        this.tradable = tradable;
        this.account = account;
        this.orderType = orderType;
        this.user = user;
    }

    String getClientRef() {
        return clientRef;
    }

    synchronized String getHostId() {
        return hostId;
    }

    synchronized Pending getPending() {
        return pending;
    }

    synchronized void setPending(Pending p) {
        pending = p;
    }

    /** Makes the next OrderInfo of the order and fires "orderInfo". */
    void update(String newHostId, OrderType type, Price price, int lots, int filledLots, int state, String reason,
            long sequence) {
        OrderInfo old;
        OrderInfo next;
        synchronized (this) {
            if (newHostId != null && newHostId.length() > 0) {
                hostId = newHostId;
            }
            if (type != null) {
                orderType = type;
            }
            old = info;
            next = new OrderInfo(hostId, clientRef, account, orderType, price, lots, filledLots, state, reason, user,
                    sequence, averageFillPrice(), new Date());
            info = next;
        }
        history.add(0, next);
        firePropertyChange("orderInfo", old, next);
    }

    private Double averageFillPrice() {
        int lots = 0;
        double value = 0;
        for (int i = 0; i < fills.getSize(); i++) {
            JFill f = (JFill) fills.getElementAt(i);
            lots += f.getLots();
            value += f.getLots() * f.getPrice().getPrice();
        }
        return lots == 0 ? null : Double.valueOf(value / lots);
    }

    void addFill(JFill fill) {
        fills.addElement(fill);
    }

    /** Puts the average fill price into the current OrderInfo (for fills reported after the order's state). */
    void refreshAveragePrice() {
        OrderInfo old;
        OrderInfo next;
        synchronized (this) {
            old = info;
            if (old == null) {
                return;
            }
            next = new OrderInfo(hostId, clientRef, account, orderType, old.getPrice(), old.getLots(), old.getFilledLots(),
                    old.getOrderState(), old.getReason(), user, old.getSequence(), averageFillPrice(), old.getTime());
            info = next;
        }
        int i = history.indexOf(old);
        if (i >= 0) {
            history.set(i, next);
        }
        firePropertyChange("orderInfo", old, next);
    }

    public BuySell getBuySell() {
        return buySell;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public synchronized OrderType getOrderType() {
        return orderType;
    }

    public synchronized OrderInfo getOrderInfo() {
        return info;
    }

    public ListModel getOrderHistory() {
        return history;
    }

    public ListModel getFills() {
        return fills;
    }

    public Order getParentOrder() {
        return null;
    }

    public boolean isCompound() {
        return false;
    }

    public int getSubObjectCount() {
        return 0;
    }

    public AbstractList<Order> getSubObjects() {
        return new ArrayList<Order>();
    }

    /** A working limit order can be moved to the market price. */
    public boolean isGotoMarketAllowed() {
        OrderInfo i = getOrderInfo();
        return i != null && i.canAmend() && getOrderType() != null && getOrderType().getNumPricesReqd() > 0;
    }

    public ExpiryStatus getExpiryStatus() {
        return ExpiryStatus.VALID;
    }

    /** E.g. "B 5 ES DEC26 @ 101.25 (id 17)". */
    public String toString() {
        OrderInfo i = getOrderInfo();
        StringBuilder sb = new StringBuilder();
        sb.append(buySell.getShortLetter()).append(' ');
        sb.append(i == null ? 0 : i.getLots()).append(' ');
        sb.append(tradable.getFullDisplayName());
        if (i != null && i.getPrice() != null) {
            sb.append(" @ ").append(i.getPrice().getStringValue());
        }
        sb.append(" (").append(i == null ? clientRef : i.getShortId()).append(')');
        return sb.toString();
    }
}
