package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderOpenCloseComparator extends AbstractOrderChainComparator implements OrderSorting
{
	private boolean specHedgeRequired = false;
	
	/**
	 * Constructor.
	 * 
	 * @param name String
	 * @param specialHedge boolean
	 */
	public OrderOpenCloseComparator(String name, boolean specialHedge)
	{
		super(name);
		this.specHedgeRequired = specialHedge;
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
		int oc1 = 0;
		int oc2 = 0;

		/* Open Close Order1 */
		oc1 = o1.getOrderInfo().getOpenClose(specHedgeRequired);

		/* Open Close Order 2 */
		oc2 = o2.getOrderInfo().getOpenClose(specHedgeRequired);

		// Comparing, not subtracting, cannot overflow for extreme open/close values.
		if (oc1 == oc2) {
			return 0;
		} else if (oc1 < oc2) {
			return -1;
		}
		return 1;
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
		// An order with null info sorts before one without.
		if (o1.getOrderInfo() == null) {
			return (o2.getOrderInfo() == null) ? 0 : -1;
		}
		if (o2.getOrderInfo() == null) {
			return 1;
		}
		// Neither order's info is null, so this sentinel value, rather than a real result, tells
		// the caller the null check did not settle the order.
		return Integer.MIN_VALUE;
	}

	public String toString()
	{
		return toString("OrderOpenCloseComparator - Compares open/close flag between 2 orders");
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
