/*
 * Orders two orders by the calendar day of their trigger time, ignoring the time of day. The null
 * check ranks a missing time first. compareOrder also handles nulls itself, ranking a missing time
 * after a present one.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

import java.util.Calendar;
import java.util.Date;

/** compares Order1's SYOM trigger date  with Order2's SYOM trigger date by Day, Month and year, may be null
 */
public class OrderTriggerDateComparator extends AbstractOrderChainComparator implements OrderSorting {


	public OrderTriggerDateComparator(String name) {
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
		if ((time1 == null) && (time2 == null)) return SAME;
		if (time1 == null) return GREATER_THAN;
		if (time2 == null) return LESS_THAN;
		// Each Calendar uses the default time zone, so the day a Date falls on, and with it the
		// result, follows that zone.
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(time1);
		c2.setTime(time2);
		// Fields are checked from year down to day, so 10:00 and 23:00 on the same date give SAME,
		// while 31 December of one year sorts before 1 January of the next on the year test alone.
		if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) return (c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR)) ? GREATER_THAN : LESS_THAN;
		if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) return (c1.get(Calendar.MONTH) > c2.get(Calendar.MONTH)) ? GREATER_THAN : LESS_THAN;
		if (c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH)) return (c1.get(Calendar.DAY_OF_MONTH) > c2.get(Calendar.DAY_OF_MONTH)) ? GREATER_THAN : LESS_THAN;
		else return SAME;
	}










	public String toString() {
		return super.toString("OrderTriggerDateComparator - compares Order1's SYOM trigger date  with Order2's SYOM trigger date   ");
	}








	public String getAttributes() {
		return "NO_ATTRIBUTES_SET";
	}


}
