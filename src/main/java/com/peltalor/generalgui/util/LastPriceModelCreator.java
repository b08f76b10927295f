/*
 * Singleton that builds and maintains newest-first list models of last traded prices. It starts
 * from a copy of a tradable's own list, then pushes each price event's last traded price to the
 * front when it differs from the current head, with an optional size cap.
 */
package com.peltalor.generalgui.util;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;
import com.peltalor.util.ObjectCreationFailed;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public final class LastPriceModelCreator
{
	private static final LastPriceModelCreator INSTANCE =
		new LastPriceModelCreator(new UniqueLastPriceModelCreator());
	public static final long TIMER_INTERVAL = 1000;

	/**
	 * The private token type means only this class can call the constructor, which yields exactly
	 * one shared INSTANCE.
	 */
	private LastPriceModelCreator(UniqueLastPriceModelCreator instance)
	{
			if (instance == null)
			{
				throw new ObjectCreationFailed("Unable to create LastPriceModelCreator");
			}
	}

	private static final class UniqueLastPriceModelCreator
	{
	}

	public DefaultListModel createLastPricesModel(Tradable tradable)
	{
		DefaultListModel prices = new DefaultListModel();
		ListModel tradableListModel = tradable.getLastTradedPrices();

		for (int i = 0 ; i < tradableListModel.getSize() ; i++)
		{
			prices.add(i, tradableListModel.getElementAt(i));
		}

		return prices;
	}

	public void populateLastTradedPrice(DefaultListModel prices, PriceEvent evt, int capacity)
	{
		Price ltp = null;
		Price price = evt.getLastTradedPrice();

		if (prices.getSize() > 0)
		{
			ltp = (Price)prices.get(0);
		}

		// A new entry is pushed when the list is empty, the price differs, or the price is equal
		// but the volume differs.
		if (ltp == null || !ltp.equals(price) || ltp.getVolume() != price.getVolume())
		{
		    // A capacity of 0 means no limit. For example, with capacity 3 and size 3, index 2 is
		    // removed and the new price inserted, so the size stays 3.
		    if (capacity > 0 && prices.size() >= capacity)
                prices.remove(capacity-1);
			prices.add(0, price);
		}
	}

	public void populateLastTradedPrice(DefaultListModel prices, PriceEvent evt)
	{
		populateLastTradedPrice(prices, evt, 0);
	}

	public static final LastPriceModelCreator getInstance()
	{
		return INSTANCE;
	}
}
