/*
 * Orders two orders by their exact trigger time, to the millisecond, with a null check that ranks
 * a missing time first.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

import java.util.Date;

/** compares Order1's SYOM trigger time  with Order2's SYOM trigger time   may be null
 */
public class OrderTriggerTimeComparator extends AbstractOrderChainComparator implements OrderSorting {


	public OrderTriggerTimeComparator(String name) {
		super(name);
	}



	// can sort on nulls
	public int willTheComparatorCompareNulls(Order o1, Order o2) {
		Object ob1 = o1.getOrderInfo().getSyomsTriggerTime();
		Object ob2 = o2.getOrderInfo().getSyomsTriggerTime();
		if ((ob1 == null) && (ob2 == null)) return SAME;
		if (ob1 == null) return LESS_THAN;
		if (ob2 == null) return GREATER_THAN;
		return OrderSorting.COMPARABLE;
	}



	public int compareOrder(Order o1, Order o2) {
		Date time1 = o1.getOrderInfo().getSyomsTriggerTime();
		Date time2 = o2.getOrderInfo().getSyomsTriggerTime();
		// Date.compareTo gives the sign of the millisecond difference, so two times a second apart
		// on the same day still differ; a null time1 or time2 throws, so nulls must be screened
		// out first.
		return time1.compareTo(time2);
	}






	public String toString() {
		return super.toString("OrderTriggerTimeComparator - compares Order1's SYOM trigger time  with Order2's SYOM trigger time   ");
	}








	public String getAttributes() {
		return "NO_ATTRIBUTES_SET";
	}


}
