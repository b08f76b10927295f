package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;

/**
 * OrderPositionComparator. 
 * 
 */
public class OrderPositionComparator extends AbstractOrderChainComparator implements OrderSorting
{
	/**
	 * Constructor.
	 * 
	 * @param name String
	 */
	public OrderPositionComparator(String name)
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
		final Object ob1 = o1.getOrderInfo().getTraderAccount();
		final Object ob2 = o2.getOrderInfo().getTraderAccount();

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

	/**
	 * compareOrder
	 * 
	 * @param o1 Order
	 * @param o2 Order
	 * @return int
	 */
	public int compareOrder(Order o1, Order o2)
	{
		TraderPosition tp1;
		TraderPosition tp2;

		final TraderAccount ta1 = o1.getOrderInfo().getTraderAccount();
		final TraderAccount ta2 = o2.getOrderInfo().getTraderAccount();

		/* Trader Position Order1 */
		tp1 = o1.getTradable().getTraderPosition(ta1);

		/* Trader Position Order2 */
		tp2 = o2.getTradable().getTraderPosition(ta2);

		int pos1 = tp1.getBoughtLots() - tp1.getSoldLots();
		int pos2 = tp2.getBoughtLots() - tp2.getSoldLots();
		return SortingUtils.compareInt(pos1, pos2);
	}

	public String toString()
	{
		return toString("OrderPositionComparator - compares Order1's position with Order2's position ");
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
