package com.peltalor.generalgui.sorting;

import com.peltalor.api.Fill;
import com.peltalor.api.Order;

import java.util.Date;

import javax.swing.ListModel;

/**
 * OrderFilledTimeComparator. 
 * 
 */
public class OrderFilledTimeComparator extends AbstractOrderChainComparator
{
	/**
	 * Constructor
	 * 
	 * @param name String representation of this Comparator
	 */
	public OrderFilledTimeComparator(String name)
	{
		super(name);	
	}

	/**
	 * compareOrder
	 * @param o1 Order
	 * @param o2 Order
	 * @return int
	 */
	public int compareOrder(Order o1, Order o2)
	{
		final Date d1;
		final Date d2;

		ListModel fillList1 = o1.getFills();
		if (fillList1 != null && fillList1.getSize() > 0) {
			final Fill fill = (Fill) fillList1.getElementAt(fillList1.getSize() - 1);
			d1 = fill.getTimeFilled();
		} else {
			d1 = null;
		}

		ListModel fillList2 = o2.getFills();
		if (fillList2 != null && fillList2.getSize() > 0) {
			final Fill fill = (Fill) fillList2.getElementAt(fillList2.getSize() - 1);
			d2 = fill.getTimeFilled();
		} else {
			d2 = null;
		}

		if (d1 == null && d2 == null) {
			return 0;
		}

		if (d1 == null) {
			return -1;
		}

		if (d2 == null) {
			return 1;
		}

		return d1.compareTo(d2);
	}

	/**
	 * willTheComparatorCompareNulls
	 * 
	 * @param o1 Order
	 * @param o2 Order
	 * @return int
	 */
	public int willTheComparatorCompareNulls(Order o1, Order o2) {
		return compareOrder(o1, o2);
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
