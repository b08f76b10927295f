/*
 * Watches one commodity's price events and its list of strategies, and turns them into
 * TickerDisplayObject rows added to a shared TickerModel. The constructor attaches both listeners,
 * and dispose or remove must be called to detach them. Each price event goes down one of two
 * trade-detection paths, chosen by whether the model reports a proper price feed. Both paths add
 * rows and keep per-tradable volumes in the model, so the model holds the state that links one
 * event to the next. Each newly added strategy produces a strategy-created row.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.api.Commodity;
import com.peltalor.api.MarketPriceListener;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class CommodityMassSubscription implements SubscriptionItem, MarketPriceListener
{
	private Commodity commodity;
	private TickerModel model;
    private static Logger logger = Logger.getLogger(CommodityMassSubscription.class);
	public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

	private StrategyCreationListener strategyListener = new StrategyCreationListener();
	private Session session = SessionContext.getSessionContext().getSession();
	private DefaultListModel rfqList;
     
    private static final DateFormat rfqTimeFormat = new SimpleDateFormat("h:mm:ss a");

	public CommodityMassSubscription(Commodity commodity, TickerModel model)
	{
		this.commodity = commodity;
		this.model = model;
        registerListeners();
	}

	private void registerListeners()
	{
		commodity.addMarketPriceListener(this);	
		commodity.getTradables(Tradable.Type.STRATEGY).addListDataListener(strategyListener);
	}

    
	public Commodity getCommodity()
	{
		return commodity;
	}

	public void dispose()
	{
		commodity.removeMarketPriceListener(this);
        commodity.getTradables(Tradable.Type.STRATEGY).removeListDataListener(strategyListener);
	}

	/**
	 * Matches by reference, so a tradable whose commodity is an equal but distinct object is not
	 * matched.
	 */
	public boolean isListeningTo(Tradable tradable)
	{
		return tradable.getCommodity() == commodity;
	}

	
	/**
	 * Any exception from either path is logged with only its message and swallowed, so one bad
	 * event is dropped and later events are still handled.
	 */
	public void priceChange(PriceEvent evt) 
	{
    	try
    	{
            if (model.hadProperPriceFeed())
            	synchedPriceChange(evt);
            else
            	hackPriceChange(evt);
    	}
    	catch(Exception e)
    	{
    		logger.error("Ignoring invalid price change: " + e.getMessage());	
    	}
	}

    /**
     * Assumes that a trade has occurred if the total quantity traded of a
     * tradable has increased.  As soon as this is noticed, we add a
     * ticker display object indicating a trade has occurred.
     */
    public void hackPriceChange(PriceEvent evt) 
    {
        // A row is added only when level 25's volume exceeds the stored total and a level-5 price
        // exists. Example: stored 100, new total 130, level-5 volume 10 gives one row of volume
        // 10, and the stored total becomes 130.
        Tradable tradable      = evt.getTradable();
        Price totalPrice       = tradable.getPrice(25);
        int previousTotalVolume = model.getTotalTradedVolume(tradable);
        
        if (totalPrice == null)
            return;

        int newTotalVolume = totalPrice.getVolume();
        if (newTotalVolume > previousTotalVolume )
        {
            Price lastPrice = tradable.getPrice(5);
        	
            if (lastPrice != null)
            {
                model.setLastTradedPrice(tradable, lastPrice);
                
                TickerDisplayObject row = createLastPriceDisplayObject(evt, lastPrice, lastPrice.getVolume());
                model.addElement(row);
                // The stored total changes only inside this branch, so when no level-5 price
                // exists the next event is compared against the old total again.
                model.setTotalTradedVolume(tradable, newTotalVolume);
            }
        }
    }
    
    private void synchedPriceChange(PriceEvent evt) 
    {
        int volBeforeEvent  = model.getTotalVolume(evt.getTradable());
        Price lastPrice     = getLastPriceIfRelevant(evt, volBeforeEvent);
        
        if (lastPrice != null)
        {
            // getLastPriceIfRelevant has just written the new total into the model, so this second
            // read returns the volume after the event.
            int volAfterEvent   = model.getTotalVolume(evt.getTradable());
            // Example: before 100, after 130, last trade 10 gives missedVol 20. A row with no
            // price and volume 20 is added ahead of the last-trade row.
            int missedVol       = volAfterEvent - volBeforeEvent - lastPrice.getVolume();
            
            if (missedVol > 0 && volBeforeEvent != -1) // -1: no volume known before this first trade
            {
                TickerDisplayObject missedRow = createLastPriceDisplayObject(evt, null, missedVol);
                model.addElement(missedRow);
            }
        
            TickerDisplayObject row = createLastPriceDisplayObject(evt, lastPrice.getClone(), lastPrice.getVolume());
            model.addElement(row);
        }
    }

    /**
     * The offer check runs after the bid check, so when both conditions hold the guess is
     * PROBABLY_A_BUY. Rows default to NO_CLUE when neither holds.
     */
    private TickerDisplayObject createLastPriceDisplayObject(PriceEvent evt, Price price, int vol)
    {
        Tradable tradable     = evt.getTradable();

        if (price != null)
            price = price.getClone();
        
        TickerDisplayObject result = new TickerDisplayObject(tradable, price, new Integer(vol), 
                                                             Calendar.getInstance().getTime(), this);
        Price bid = tradable.getPrice(0, false);
        Price offer = tradable.getPrice(1, false);
        if (bid != null && bid.getPriceOffset (price) >= 0)
        	result.bestGuess = TickerDisplayObject.PROBABLY_A_SELL;
        if (offer != null && offer.getPriceOffset(price) <= 0)
        	result.bestGuess = TickerDisplayObject.PROBABLY_A_BUY;
        
        return result;
    }
    
    /**
     * When the event carries a last price, the event's total volume is used. Otherwise the
     * level-25 total and the level-5 price are used, and the price is dropped if the total is zero
     * or unchanged. Example: before 100, total 100 returns null, while total 120 returns the
     * level-5 price. The model's total is written on every call, even as 0.
     */
    private Price getLastPriceIfRelevant(PriceEvent evt, int totalVolumeBeforeEvent)
    {
        Price result        = evt.getLastTradedPrice();
        Tradable tradable   = evt.getTradable();
        int totalVolume     = 0;
        
        if (result != null)
        	totalVolume = evt.getTotalTradedVolume();
        else
        {
            Price total = tradable.getPrice(25);
            if (total != null)
                totalVolume = total.getVolume();

            // there's no last price in this update...
            result = tradable.getPrice(5, false);

            // if the total volume traded has changed since the last one, then
            // we are interested in hearing about old values too
            if (totalVolume == totalVolumeBeforeEvent || totalVolume == 0)
            {
                if (result != null)
                    System.out.println("ignore " + result.getStringValue() + " " + result.getVolume());
                result = null;
            }
        }

        model.setTotalVolume(tradable, totalVolume);
        
        return result;
    }
    
    public String toString()
    {
    	return commodity.getFullDisplayName();
    }

	/**
	 * Takes the commodity out of the given model and then detaches both listeners.
	 */
	public void remove(TickerModel model)
	{
		model.removeCommodity(commodity);
		dispose();
	}

	/**
	 * Adds one strategy-created row for each index from index0 to index1 inclusive. Removals and
	 * content changes add nothing.
	 */
	private class StrategyCreationListener implements ListDataListener
	{
		public void intervalAdded(ListDataEvent e)
		{
            for (int i = e.getIndex0(); i <= e.getIndex1(); ++i) 
            {
                ListModel strats = (ListModel) e.getSource();
                Strategy s = (Strategy) strats.getElementAt(i);
                TickerDisplayObject ltdo = new TickerDisplayObject(s, null, null, new Date(), TickerDisplayObject.STRATEGY_CREATED_TYPE, CommodityMassSubscription.this);
                model.addElement(ltdo); 
            }
        }

		public void intervalRemoved(ListDataEvent e)
		{
		}

		public void contentsChanged(ListDataEvent e)
		{
            // don't care
		}
	}
}
