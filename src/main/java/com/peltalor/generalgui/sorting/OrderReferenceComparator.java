package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.orders.OrderHandler;

public class OrderReferenceComparator extends AbstractOrderChainComparator implements OrderSorting
{
	private OrderHandler.Reference referenceType = OrderHandler.Reference.REFERENCE;
	private boolean isBigRef;

	/**
	 * Constructor.
	 * 
	 * @param name String
	 */
	public OrderReferenceComparator(String name)
	{
		this(name, OrderHandler.Reference.REFERENCE);
	}

	/**
	 * Constructor.
	 * 
	 * @param name String
	 * @param referenceType OrderHandler.Reference
	 */
	public OrderReferenceComparator(String name, OrderHandler.Reference referenceType)
	{
		super(name);
		this.referenceType = referenceType;
		isBigRef = (this.referenceType == OrderHandler.Reference.BIG_REFERENCE);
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
		// compares either the big reference or the plain reference, depending on the configured type
		final String ref1 = isBigRef ? o1.getOrderInfo().getBigReference() : o1.getOrderInfo().getReference();
		final String ref2 = isBigRef ? o2.getOrderInfo().getBigReference() : o2.getOrderInfo().getReference();

		return ref1.compareToIgnoreCase(ref2);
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
		final Object ob1 = isBigRef ? o1.getOrderInfo().getBigReference() : o1.getOrderInfo().getReference();
		final Object ob2 = isBigRef ? o2.getOrderInfo().getBigReference() : o2.getOrderInfo().getReference();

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
		String refType = (isBigRef ? "bigreference" : "reference" );
		return toString("OrderReferenceComparator - compares Order1's" + refType + " with Order2's " + refType);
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
