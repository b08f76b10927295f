/*
 * Orders two orders by the short description in their order info, ignoring case, with a separate
 * null check that ranks a missing description before a present one.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/** compares Order1's Status with Order2's Status
 */
public class OrderStatusComparator extends AbstractOrderChainComparator implements OrderSorting {


	public OrderStatusComparator(String name) {
		super(name);
	}



	/**
	 * Throws NullPointerException if either description is null, so the result is meaningful only
	 * after willTheComparatorCompareNulls has returned COMPARABLE.
	 */
	public int compareOrder(Order o1, Order o2) {
		return o1.getOrderInfo().getShortDescription().compareToIgnoreCase(o2.getOrderInfo().getShortDescription());
	}

	// can sort on nulls
	public int willTheComparatorCompareNulls(Order o1, Order o2) {
		Object ob1 = o1.getOrderInfo().getShortDescription();
		Object ob2 = o2.getOrderInfo().getShortDescription();
		if ((ob1 == null) && (ob2 == null)) return SAME;
		if (ob1 == null) return LESS_THAN;
		if (ob2 == null) return GREATER_THAN;
		return OrderSorting.COMPARABLE;
	}









	public String toString() {
		return super.toString("OrderPositionComparator - compares Order1's status with Order2's status ");
	}








	public String getAttributes() {
		return "NO_ATTRIBUTES_SET";
	}


}
