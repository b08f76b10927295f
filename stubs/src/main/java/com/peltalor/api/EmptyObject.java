/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an empty (blank) row of a tradable table. It stands in a list of tradables, so it is a
   Tradable that has no exchange, prices or positions; its title is its display name and its code. */
package com.peltalor.api;

import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.util.PropertyChangeSupportEx;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class EmptyObject extends PropertyChangeSupportEx implements Tradable {

    private String shortDisplayName;
    private String fullDisplayName;

    public EmptyObject() {
    }

    public String getShortDisplayName() {
        return shortDisplayName != null ? shortDisplayName : (fullDisplayName != null ? fullDisplayName : "");
    }

    public String getFullDisplayName() {
        return fullDisplayName != null ? fullDisplayName : getShortDisplayName();
    }

    public void setShortDisplayName(String name) {
        String old = shortDisplayName;
        shortDisplayName = name;
        firePropertyChange("shortDisplayName", old, name);
    }

    public void setFullDisplayName(String name) {
        String old = fullDisplayName;
        fullDisplayName = name;
        firePropertyChange("fullDisplayName", old, name);
    }

    public String getName() {
        return getFullDisplayName();
    }

    /** The title, which is what a saved table keeps of a blank row. */
    public String getCode() {
        return getFullDisplayName();
    }

    public String getDate() {
        return "";
    }

    public Type getType() {
        return Type.EMPTY;
    }

    public int getSubtype() {
        return 0;
    }

    public String getTypeDescription() {
        return "";
    }

    public boolean isCompound() {
        return false;
    }

    public int getSubObjectCount() {
        return 0;
    }

    public AbstractList<Tradable> getSubObjects() {
        return new ArrayList<Tradable>();
    }

    public Exchange getExchange() {
        return null;
    }

    public Commodity getCommodity() {
        return null;
    }

    public boolean hasCommodity() {
        return false;
    }

    public Date getExpiryDate() {
        return null;
    }

    public Date getLastTradeDate() {
        return null;
    }

    public ExpiryStatus getExpiryStatus() {
        return ExpiryStatus.VALID;
    }

    public int getTicksPerPoint() {
        return 1;
    }

    public double getTickSize() {
        return 0;
    }

    public double getOnePoint() {
        return 0;
    }

    public PriceFormat getPriceFormat() {
        return null;
    }

    public Price getPrice(int lookupValue) {
        return null;
    }

    public Price getPrice(int lookupValue, boolean includeImplied) {
        return null;
    }

    public Price getPriceFor(double priceValue) {
        return null;
    }

    public Price getPriceFor(String priceValue) {
        return null;
    }

    public CounterpartyOrder getCounterpartyOrder(BuySell buySell, int depth) {
        return null;
    }

    public String getMarketStatus() {
        return "";
    }

    public int getMarketStatusCode() {
        return -1;
    }

    public ListModel getLastTradedPrices() {
        return new DefaultListModel();
    }

    public void addPriceListener(PriceListener l) {
    }

    public void removePriceListener(PriceListener l) {
    }

    public void addDOMPriceListener(PriceListener l) {
    }

    public void removeDOMPriceListener(PriceListener l) {
    }

    public void addSettlementPriceListener(PriceListener l) {
    }

    public void removeSettlementPriceListener(PriceListener l) {
    }

    public void addStatusListener(StatusListener l) {
    }

    public void removeStatusListener(StatusListener l) {
    }

    public TraderPosition getTraderPosition(TraderAccount account) {
        return null;
    }

    public void addTraderPositionListener(TraderAccount account, TraderPositionListener l) {
    }

    public void removeTraderPositionListener(TraderAccount account, TraderPositionListener l) {
    }

    public double getMarginForTrade(TraderAccount traderAccount, Price tradablePrice, int numberOfLots) throws OrderException {
        throw new OrderException(ApiResources.getString("NoTradable"));
    }

    public int compareTo(Tradable other) {
        return getFullDisplayName().compareTo(other.getFullDisplayName());
    }

    public String toString() {
        return getFullDisplayName();
    }
}
