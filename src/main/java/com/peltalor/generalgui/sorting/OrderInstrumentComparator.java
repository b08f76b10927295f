package com.peltalor.generalgui.sorting;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;

/**
 * OrderInstrumentComparator. 
 * 
 */
public class OrderInstrumentComparator extends AbstractOrderChainComparator implements OrderSorting
{
	/**
	 * Constructor
	 * 
	 * @param name String representation of this Comparator
	 */
	public OrderInstrumentComparator(String name)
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
		return o1.getTradable().getCommodity().getName().compareToIgnoreCase(o2.getTradable().getCommodity().getName());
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
		Object ob1 = null, ob2 = null;

		Exchange ex1 = o1.getTradable().getExchange();
		Exchange ex2 = o2.getTradable().getExchange();

		if ( ex1 != null && ex1.usesCommodities() ) {
			ob1 = o1.getTradable().getCommodity().getName();
		}
		if ( ex2 != null && ex2.usesCommodities() ) {
			ob2 = o2.getTradable().getCommodity().getName();
		}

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
		return toString("OrderInstrumentComparator - compares Order1's Instrument(commodity) with Order2's Instrument(commodity) ");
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
