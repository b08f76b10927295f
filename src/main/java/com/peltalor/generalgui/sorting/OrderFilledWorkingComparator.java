package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderFilledWorkingComparator extends AbstractOrderChainComparator implements OrderSorting
{
	/**
	 * Constructor.
	 * 
	 * @param name String
	 */
	public OrderFilledWorkingComparator(String name)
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
		final int f1;
		final int f2;
		final int w1;
		final int w2;

		/* Filled Order1 */
		f1 = o1.getOrderInfo().getFilledLots();

		/* Filled Order2 */
		f2 = o2.getOrderInfo().getFilledLots();

		/* Working Order1 */
		w1 = o1.getOrderInfo().getLots() - f1;

		/* Working Order2 */
		w2 = o2.getOrderInfo().getLots() - f2;
		
		return SortingUtils.compareInt(w1, w2);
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
		return Integer.MIN_VALUE;
	}
	
	public String toString()
	{
		return toString("OrderReferenceComparator - compares Order1's reference with Order2's reference ");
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
