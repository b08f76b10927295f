package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/**
 * OrderReasonComparator. 
 * 
 */
public class OrderReasonComparator extends AbstractOrderChainComparator implements OrderSorting
{
	/**
	 * Constructor.
	 * 
	 * @param name String
	 */
	public OrderReasonComparator(String name)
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
		return o1.getOrderInfo().getReason().compareToIgnoreCase(o2.getOrderInfo().getReason());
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
		final Object ob1 = o1.getOrderInfo().getReason();
		final Object ob2 = o2.getOrderInfo().getReason();

		if (ob1 == null && ob2 == null) {
			return 0;
		}
		else if (ob1 == null) {
			return 1;
		}
		else if (ob2 == null) {
			return -1;
		}

		return Integer.MIN_VALUE;
	}

	public String toString()
	{
		return toString("OrderReasonComparator - compares Order1's reason with Order2's reason ");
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
