/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a fill of an
   order of this user (one FILL line). */
package com.peltalor.api.japi;

import com.peltalor.api.BuySell;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.FillType;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

public class JFill implements Fill {

    private final String id;
    private final JOrder order;
    private final JTradable tradable;
    private final TraderAccount account;
    private final BuySell buySell;
    private final int lots;
    private final Price price;
    private final Date timeFilled;
    private final String userName;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    JFill(String id, JOrder order, JTradable tradable, TraderAccount account, BuySell buySell, int lots, Price price,
            Date timeFilled, String userName) {
        this.id = id;
        this.order = order;
        this.tradable = tradable;
        this.account = account;
        this.buySell = buySell;
        this.lots = lots;
        this.price = price;
        this.timeFilled = timeFilled;
        this.userName = userName;
    }

    public String getId() {
        return id;
    }

    public Order getOrder() {
        return order;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public TraderAccount getTraderAccount() {
        return account;
    }

    public BuySell getBuySell() {
        return buySell;
    }

    public int getLots() {
        return lots;
    }

    public Price getPrice() {
        return price;
    }

    public int getBoughtLots() {
        return buySell == BuySell.BUY ? lots : 0;
    }

    public int getSoldLots() {
        return buySell == BuySell.SELL ? lots : 0;
    }

    public FillType getFillType() {
        return FillType.NORMAL;
    }

    /** The host does not name the counterparty. */
    public String getCounterParty() {
        return "";
    }

    public String getUserName() {
        return userName;
    }

    public Date getTimeFilled() {
        return timeFilled;
    }

    public Date getTimeHostReceived() {
        return timeFilled;
    }

    public Date getTimestamp() {
        return timeFilled;
    }

    public ExpiryStatus getExpiryStatus() {
        return ExpiryStatus.VALID;
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener l) {
        changes.addPropertyChangeListener(property, l);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener l) {
        changes.removePropertyChangeListener(property, l);
    }

    public String toString() {
        return buySell.getShortLetter() + " " + lots + " " + tradable.getFullDisplayName() + " @ " + price;
    }
}
