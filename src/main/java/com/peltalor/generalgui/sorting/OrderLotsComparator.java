package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/**
 * OrderLotsComparator. 
 * 
 */
public class OrderLotsComparator extends AbstractOrderChainComparator implements OrderSorting
{

	public OrderLotsComparator(String name)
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
		return SortingUtils.compareInt(o1.getOrderInfo().getLots(), o2.getOrderInfo().getLots());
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
		return toString("OrderLotsComparator - compares Order1's lots with Order2's lots");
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
