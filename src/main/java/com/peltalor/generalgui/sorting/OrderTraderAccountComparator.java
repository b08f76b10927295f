/*
 * Orders two orders by the name of each order's trader account, ignoring case; the null check
 * settles null names and puts a null name first.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/** compares Order1's trader account  with Order2's trader account
 */
public class OrderTraderAccountComparator extends AbstractOrderChainComparator implements OrderSorting {


	public OrderTraderAccountComparator(String name) {
		super(name);
	}



	/**
	 * Case-insensitive, so "abc" and "ABC" give 0; a null name on either side throws, as does a
	 * null account, so nulls must be screened out before this is called.
	 */
	public int compareOrder(Order o1, Order o2) {
		return o1.getOrderInfo().getTraderAccount().getName().compareToIgnoreCase(o2.getOrderInfo().getTraderAccount().getName());
	}


	// can sort on nulls
	public int willTheComparatorCompareNulls(Order o1, Order o2) {
		Object ob1 = o1.getOrderInfo().getTraderAccount().getName();
		Object ob2 = o2.getOrderInfo().getTraderAccount().getName();
		if ((ob1 == null) && (ob2 == null)) return SAME;
		if (ob1 == null) return LESS_THAN;
		if (ob2 == null) return GREATER_THAN;
		return OrderSorting.COMPARABLE;
	}





	public String toString() {
		return super.toString("OrderTraderAccountComparator - compares Order1's trader account  with Order2's trader account  ");
	}






	public String getAttributes() {
		return "NO_ATTRIBUTES_SET";
	}

}
