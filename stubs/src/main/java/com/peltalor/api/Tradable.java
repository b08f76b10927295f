/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a tradable of the host: names, tick size, prices, market status and the positions of the accounts in it. */
package com.peltalor.api;

import com.peltalor.api.common.CounterpartyOrder;

import java.util.AbstractList;
import java.util.Date;

import javax.swing.ListModel;

public interface Tradable extends Expirable, Comparable<Tradable>,
        com.peltalor.util.ConfigurableDisplayableObject, com.peltalor.util.compound.CompoundObject,
        com.peltalor.util.PropertyChangeSource {

    /** The kinds of tradable. The order is the order in which they are shown. */
    enum Type {
        FUTURE, OPTION, STRATEGY, PRISM_STRATEGY, DAILY_PROMPTS, CASH, SETTLEMENT, STOCK, SPOT_FX, CFD,
        /** The type of an empty row (EmptyObject). */
        EMPTY
    }

    /** The kinds of price subscriber of a tradable. */
    enum PriceSubscriberType {
        PRICE, DOM, SETTLEMENT
    }

    String getName();

    /** A code that identifies the tradable within the session: exchange, commodity and name. */
    String getCode();

    /** The contract date as the host names it. */
    String getDate();

    Type getType();

    int getSubtype();

    String getTypeDescription();

    boolean isCompound();

    AbstractList<Tradable> getSubObjects();

    Exchange getExchange();

    Commodity getCommodity();

    boolean hasCommodity();

    Date getExpiryDate();

    Date getLastTradeDate();

    int getTicksPerPoint();

    double getTickSize();

    /** The value of one point (1.0 of the price) of one lot. */
    double getOnePoint();

    PriceFormat getPriceFormat();

    /** The price of the given type: 0 bid, 1 offer, 2/3 implied bid/offer, 5 last, 25 total volume,
     *  26 high, 27 low, 28 opening, 29 closing, 30-49 bid depth, 50-69 offer depth. */
    Price getPrice(int lookupValue);

    Price getPrice(int lookupValue, boolean includeImplied);

    Price getPriceFor(double priceValue);

    Price getPriceFor(String priceValue);

    CounterpartyOrder getCounterpartyOrder(BuySell buySell, int depth);

    String getMarketStatus();

    int getMarketStatusCode();

    /** The last traded prices, newest first. */
    ListModel getLastTradedPrices();

    void addPriceListener(PriceListener l);

    void removePriceListener(PriceListener l);

    void addDOMPriceListener(PriceListener l);

    void removeDOMPriceListener(PriceListener l);

    void addSettlementPriceListener(PriceListener l);

    void removeSettlementPriceListener(PriceListener l);

    void addStatusListener(StatusListener l);

    void removeStatusListener(StatusListener l);

    TraderPosition getTraderPosition(TraderAccount account);

    void addTraderPositionListener(TraderAccount account, TraderPositionListener l);

    void removeTraderPositionListener(TraderAccount account, TraderPositionListener l);

    double getMarginForTrade(TraderAccount traderAccount, Price tradablePrice, int numberOfLots) throws OrderException;
}
