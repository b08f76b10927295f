package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderOrderTypeComparator extends AbstractOrderChainComparator implements OrderSorting
{
	/**
	 * Constructor.
	 * 
	 * @param name String
	 */
	public OrderOrderTypeComparator(String name)
	{
		super(name);
	}

	/**
	 * compareOrder
	 * 
	 * @param o1 Order
	 * @param o2 Order
	 * @return int
	 */
	public int compareOrder(Order o1, Order o2)
	{
		final String ot1 = o1.getOrderType().getOrderType();
 		final String ot2 = o2.getOrderType().getOrderType();

		return ot1.compareToIgnoreCase(ot2);
	}

	/**
	 * willTheComparatorCompareNulls
	 * 
	 * @param o1 Order
	 * @param o2 Order
	 * @return int
	 */
	public int willTheComparatorCompareNulls(Order o1, Order o2)
	{
		final Object ob1 = o1.getOrderType().getOrderType();
		final Object ob2 = o2.getOrderType().getOrderType();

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
		return toString("OrderOrderTypeComparator - compares Order1's type with Order2's type ");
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
