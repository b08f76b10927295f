package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Price;

public class OrderLastTradedPositionComparator extends AbstractOrderChainComparator implements OrderSorting
{
	/**
	 * Constructor.
	 * 
	 * @param name String
	 */
	public OrderLastTradedPositionComparator(String name)
	{
		super(name);
	}

	/**
	 * compareOrder: compares the last traded position from the Tradable (not the Commodity!)
	 * 
	 * @param o1 Order
	 * @param o2 Order
	 * @return int
	 */
	@SuppressWarnings("deprecation")
	public int compareOrder(Order o1, Order o2)
	{
		final Price p1 = o1.getTradable().getPrice(5, false);
		final Price p2 = o2.getTradable().getPrice(5, false);

		return p1.compareTo(p2);
	}

	/**
	 * willTheComparatorCompareNulls
	 * 
	 * @param o1 Order
	 * @param o2 Order
	 * @return int
	 */
	@SuppressWarnings("deprecation")
	public int willTheComparatorCompareNulls(Order o1, Order o2)
	{
		Object ob1 = o1.getTradable().getPrice(5, false);
		Object ob2 = o2.getTradable().getPrice(5, false);

		if (ob1 == null && ob2 == null) {
			return 0;
		}
		else if (ob1 == null) {
			return -1;
		}
		else if (ob2 == null) {
			return 1;
		}

		return Integer.MIN_VALUE;
	}
	
	public String toString()
	{
		return toString("OrderLastTradedPositionComparator - compares Order1's ltp with Order2's ltp ");
	}
	
	/**
	 * getAttributes
	 * 
	 * @return one-line String representation of the attributes used
	 */
	public String getAttributes()
	{
		return "NO_ATTRIBUTES_SET";		
	}
	
}
