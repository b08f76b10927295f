/*
 * Orders two orders by the user string in their order info, ignoring case, with a null check that
 * ranks a missing user first.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/** compares Order1's User ID  with Order2's User ID
 */
public class OrderUserIDComparator extends AbstractOrderChainComparator implements OrderSorting {


	public OrderUserIDComparator(String name) {
		super(name);
	}



	public int compareOrder(Order o1, Order o2) {
		// Throws if either user is null, so it relies on willTheComparatorCompareNulls having
		// returned COMPARABLE; "Bob" and "bob" compare as equal.
		return o1.getOrderInfo().getUser().compareToIgnoreCase(o2.getOrderInfo().getUser());
	}


	// can sort on nulls
	public int willTheComparatorCompareNulls(Order o1, Order o2) {
		Object ob1 = o1.getOrderInfo().getUser();
		Object ob2 = o2.getOrderInfo().getUser();
		if ((ob1 == null) && (ob2 == null)) return SAME;
		if (ob1 == null) return LESS_THAN;
		if (ob2 == null) return GREATER_THAN;
		return OrderSorting.COMPARABLE;
	}



	public String toString() {
		return super.toString("OrderUserIDComparator - compares Order1's User ID  with Order2's User ID");
	}







	public String getAttributes() {
		return "NO_ATTRIBUTES_SET";
	}


}
