/*
 * Stands in for a tradable instrument where no real one is available, holding only an exchange, a
 * commodity and a name fixed at construction. Name-based getters, getExchange and getCommodity
 * return those fields. Every other query answers null, zero, false or an empty list, and every
 * setter and listener registration discards its argument. Because no listener is kept, nothing
 * registered here is ever notified, and callers must treat its null prices, dates, positions and
 * formats as absent data.
 */
package com.peltalor.generalgui.ui.any;

import com.peltalor.api.AtBest;
import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.BuySell;
import com.peltalor.api.Commodity;
import com.peltalor.api.CounterpartyOrderListener;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PriceListener;
import com.peltalor.api.PriceMessageListener;
import com.peltalor.api.RFQ;
import com.peltalor.api.StatusListener;
import com.peltalor.api.TotalPositionListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.TraderPositionListener;
import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.api.common.PriceSignature;

import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ListModel;

/**
 * This is null implementation of the Tradable interface
 */
public class AnyTradable implements Tradable {

    /**
     * Serves as the short name, full display name, code and toString result. Only the constructor
     * can set it, because the display-name setters ignore their input.
     */
    private String name;
    private Exchange exchange;
    private Commodity commodity;

    /**
     * Stores the three arguments as given without null checks, so a null name makes getName,
     * getCode and toString return null.
     */
    public AnyTradable(Exchange ex, Commodity comm, String name) {
        super();
        this.exchange = ex;
        this.commodity = comm;
        this.name = name;
    }

    /**
     * Always returns 0, so every instance ranks equal to any Tradable. A sorted set or map ordered
     * by compareTo keeps only one of several AnyTradable entries.
     */
    @Override
    public int compareTo(Tradable tradable)
    {
          return 0;
    }

    @Override
    public boolean isCompound() {
        return false;
    }

    public boolean isDrillable() {
        return false;
    }

    public int getSubObjectCount() {
        return 0;
    }

    /**
     * Builds a new empty ArrayList on each call, so a caller adding to the returned list changes
     * nothing that later calls see.
     */
    @Override
    public AbstractList<com.peltalor.api.Tradable> getSubObjects() {
        return new ArrayList();
    }

    /**
     * Ignored, like every add and remove listener method here, so no property change is ever
     * reported.
     */
    public void addPropertyChangeListener(PropertyChangeListener l)
    {}

    @Override
    public void addPropertyChangeListener(String s, PropertyChangeListener l)
    {}

    public void removePropertyChangeListener(PropertyChangeListener l)
    {}

    @Override
    public void removePropertyChangeListener(String s, PropertyChangeListener l)
    {}

    /**
     * Discards the argument, so both display names keep returning the constructor's name.
     */
    public void setShortDisplayName(String name)
    {}

    public void setFullDisplayName(String name)
    {}

    @Override
    public String getShortDisplayName()
    {
        return name;
    }

    @Override
    public String getFullDisplayName()
    {
        return name;
    }

    @Override
    public ExpiryStatus getExpiryStatus()
    {
        return null;
    }

    @Override
    public String getName()
    {
       return name;
    }

    @Override
    public String getDate() {
        return null;
    }

    @Override
    public Type getType() {
        return null;
    }

    @Override
    public int getSubtype()
    {
        return 0;
    }

    @Override
    public CounterpartyOrder getCounterpartyOrder(BuySell buySell, int volume)
    {
        return null;
    }

    public void addCounterpartyOrderListener(CounterpartyOrderListener l)
    {}

    public void removeCounterpartyOrderListener(CounterpartyOrderListener l)
    {}

    @Override
    public String getTypeDescription()
    {
        return null;
    }

    @Override
    public Date getExpiryDate()
    {
        return null;
    }

    @Override
    public Date getLastTradeDate()
    {
        return null;
    }

    @Override
    public int getTicksPerPoint()
    {
        return 0;
    }

    @Override
    public double getTickSize()
    {
        return 0;
    }
    @Override
    public Exchange getExchange()
    {
        return this.exchange;
    }
    @Override
    public Commodity getCommodity()
    {
        return this.commodity;
    }

    /**
     * Returns false whatever commodity was passed to the constructor, although getCommodity still
     * returns that commodity.
     */
    @Override
    public boolean hasCommodity()
    {
        return false;
    }

    public boolean hasPriceSubscribers(PriceSubscriberType type)
    {
        return false;
    }

    public boolean hasTotalVolumeChanged()
    {
        return false;
    }

    @Override
    public void addPriceListener(PriceListener l)
    {}

    @Override
    public void removePriceListener(PriceListener l)
    {}

    public void addMarketPriceListener(PriceListener l)
    {}

    public void removeMarketPriceListener(PriceListener l)
    {}

    @Override
    public void addDOMPriceListener(PriceListener l)
    {}

    @Override
    public void removeDOMPriceListener(PriceListener l)
    {}

    @Override
    public void addStatusListener(StatusListener l)
    {}

    @Override
    public void removeStatusListener(StatusListener l)
    {}


    /**
     * No price lookup happens: both overloads, getPriceSigned and the deprecated getPriceFor
     * variants return null for any input.
     */
    @Override
    public Price getPrice(int lookupValue)
    {
        return null;
    }

    public BlockTradeVolume getBlockTrade(BlockTradeVolume.Type blockType)
    {
        return null;
    }

    @Override
    public Price getPrice(int lookupValue, boolean useCaching)
    {
        return null;
    }

    public Price getPriceSigned(PriceSignature signature, int lookupValue)
    {
        return null;
    }

    public Price[] getPrices()
    {
        return null;
    }

    @Override
    @Deprecated
    public Price getPriceFor(double priceValue)
    {
        return null;
    }

    @Deprecated
    public Price getPriceFor(double priceValue, boolean execute)
    {
        return null;
    }

    @Override
    @Deprecated
    public Price getPriceFor(String priceValue)
    {
        return null;
    }

    @Override
    public String getMarketStatus()
    {
        return null;
    }

    @Override
    public int getMarketStatusCode()
    {
        return 0;
    }

    public Date getMarketStatusTimeStamp()
    {
        return null;
    }

    public ListModel getPositionAdjustments(TraderAccount acct)
    {
        return null;
    }

    @Override
    public TraderPosition getTraderPosition(TraderAccount account)
    {
        return null;
    }

    public void addTraderPositionListener(TraderAccount account, TraderPositionListener l)
    {}

    public void addTotalPositionListener(TraderAccount account, TotalPositionListener l)
    {}

    @Override
    public void removeTraderPositionListener(TraderAccount account, TraderPositionListener l)
    {}

    public void removeTotalPositionListener(TraderAccount account, TotalPositionListener l)
    {}

    /**
     * Declares OrderException but never throws it, and returns 0 for any account, price or lot
     * count.
     */
    @Override
    public double getMarginForTrade(TraderAccount traderAccount, Price tradablePrice, int numberOfLots)
            throws OrderException
    {
        return 0;
    }

    @Override
    public double getOnePoint()
    {
        return 0;
    }

    @Override
    public String getCode()
    {
        return name;
    }

    @Override
    public ListModel getLastTradedPrices()
    {
        return null;
    }

    @Override
    public void addSettlementPriceListener(PriceListener l)
    {}

    @Override
    public void removeSettlementPriceListener(PriceListener l)
    {}

    @Override
    public PriceFormat getPriceFormat()
    {
        return null;
    }

    public List<AtBest> getAtBestBids() {
        return null;
    }

    public List<AtBest> getAtBestOffers() {
        return null;
    }

    public String getAtBestLastBuyer() {
        return null;
    }

    public String getAtBestLastSeller() {
        return null;
    }

    public String getExternalMaturityCode() {
        return null;
    }

    public int getLastRFQVolume(com.peltalor.api.RFQ.Type rfqType, RFQ.Side rfqSide)
    {
        return 0;
    }

    public Date getLastTradedDateTime() {
        return null;
    }

    public void addPriceMessageListener(PriceMessageListener priceMessageListener)
    {}

    public void removePriceMessageListener(PriceMessageListener priceMessageListener)
    {}

    /**
     * Returns the name, so Swing renderers that fall back on toString display it.
     */
    @Override
    public String toString()
    {
        return this.name;
    }

    public String getCFICode() {
        return null;
    }

    public String getNGHandler() {
        return null;
    }

    /**
     * Ignores the handler, so getNGHandler keeps returning null.
     */
    public void setNGHandler(String handler)
    {}

}
