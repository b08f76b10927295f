package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/**
 * OrderPriorityComparator. 
 * 
 */
public class OrderPriorityComparator extends AbstractOrderChainComparator implements OrderSorting
{

	/**
	 * Constructor.
	 * 
	 * @param name String
	 */
	public OrderPriorityComparator(String name)
	{
		super(name);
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
 		final Object ob1 = o1.getOrderInfo().getSyomsPriority();
		final Object ob2 = o2.getOrderInfo().getSyomsPriority();

		if (ob1 == null && ob2 == null) {
			return 0;
		} else if (ob1 == null) {
			return -1;
		} else if (ob2 == null) {
			return 1;
		}

		return Integer.MIN_VALUE;
	}

	/**
	 * compareOrder. 
	 * 
	 * @param o1 Order
	 * @param o2 Order
	 * @return int
	 */
	public int compareOrder(Order o1, Order o2)
	{

		int priority1 = o1.getOrderInfo().getSyomsPriority();
		int priority2 = o2.getOrderInfo().getSyomsPriority();

		return SortingUtils.compareInt(priority1, priority2);
	}

	public String toString()
	{
		return toString("OrderPriorityComparator - compares Order1's SYOM priority with Order2's SYOM priority  ");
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
