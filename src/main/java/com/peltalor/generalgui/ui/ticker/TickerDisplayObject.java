/*
 * Holds one ticker row: the tradable, a timestamp, an optional price and volume, a row type, a
 * buy/sell guess and the subscription that created it. For an option, the constructor also stores
 * the getClone result of the underlying's level-5 price, or null when there is no underlying or no
 * price. Equality and hashing use only the market reference and the date. So two rows for the same
 * tradable with equal dates are equal whatever their price, volume or type.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

import java.util.Date;

import org.apache.log4j.Logger;

public class TickerDisplayObject
{
	public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";
    private static final Logger logger = Logger.getLogger(TickerDisplayObject.class);

	/**
	 * Row type codes stored in type; the five-argument constructor uses LAST_TRADE_TYPE.
	 */
	public static final int LAST_TRADE_TYPE = 0;
	public static final int RFQ_TYPE = 1;
	public static final int STRATEGY_CREATED_TYPE = 2;
	public static final int RFQT_TYPE = 3;
	public static final int RFQI_BUY_TYPE = 4;
	public static final int RFQI_SELL_TYPE = 5;
	public static final int RFQI_BOTH_TYPE = 6;

    public static final int EFS_TYPE = 7;
    public static final int EFP_TYPE = 8;
    public static final int BLOCK_TYPE = 9;
	
	/**
	 * Values for bestGuess; new rows start at NO_CLUE until a creator sets them.
	 */
	public static final int NO_CLUE = 0;
	public static final int PROBABLY_A_SELL = 1;
	public static final int PROBABLY_A_BUY = 2;

	public Tradable market = null;
	public Date date = null;
    public Price price = null;
    public Price underlying = null;

	public int bestGuess = NO_CLUE;
	public int type = LAST_TRADE_TYPE;
    private Integer volume;
	private SubscriptionItem generatedBy;
	
    public TickerDisplayObject(Tradable tradable, Price price, Integer vol, Date date, int type, SubscriptionItem generatedBy)
    {
    	market = tradable;
        this.price = price;
    	this.date = date;
    	this.type = type;
        this.generatedBy = generatedBy;
        
        volume = vol;
        
        // The cast relies on tradables of type OPTION being Option instances.
        if (tradable.getType() == Tradable.Type.OPTION)
        {
            Option option = (Option) tradable;
            Tradable underlyingTradable = option.getUnderlying();
            if (underlyingTradable != null)
            {
                underlying = underlyingTradable.getPrice(5);
                if (underlying != null)
                    underlying = underlying.getClone();
            }
        }
    }

    public TickerDisplayObject(Tradable market, Price price, 
                               Integer vol, Date date, SubscriptionItem generatedBy)
    {
        this(market, price, vol, date, LAST_TRADE_TYPE, generatedBy);
    }

    public String toString()
    {
        return "Market = >" + getDescription() + "< date = >" + date + "< volume =>" + getVolume() + "< price = >" + getPrice();
    }

    public String getDescription()
    {
        if (market == null)
            return null;
        
    	return market.getFullDisplayName();
    }

    public Integer getVolume()
    {
        return volume;
    }
    
    /**
     * Returns null for rows built without a price, such as strategy-created or missed-volume rows.
     */
    public Double getPrice()
    {
        if (price == null)
            return null;
        return price.getPrice();
    }

    /**
     * Matches equals by using only market and date; a null market or date throws
     * NullPointerException here.
     */
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + market.hashCode();
        result = 37 * result + date.hashCode();
        return result;
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if ((obj instanceof TickerDisplayObject) == false)
            return false;

        TickerDisplayObject l = (TickerDisplayObject) obj;

        // The market is compared by reference, so an equal but distinct Tradable object makes the
        // rows unequal.
        return market == l.market && date.equals(l.date);
    }

	public SubscriptionItem getSubscription() {
		return generatedBy;
	}
}
