package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/** This is the interface that needs to be implemented to add an order sorting comparator.
  **/

public interface OrderSorting extends BaseSortingInterface {
	

	public static final int COMPARABLE = Integer.MIN_VALUE;
	

	/**
	 * This is the compare method. This returns 0 if the objects are the same, -1 if o1 should be sorted higher than o2. 
	 * @param o1 the first order you want to compare
	 * @param o2 the second order you want to compare
	 * @return 0 objects are same -1  or 1 the is the precedence of the objects.
	 */
	 public abstract int compareOrder(Order o1, Order o2);
	



	/** Objects may need to be sorted if they are null that is why this method exists.
	 * We will need to check if for example two integers are not null then we need to compare the values
	 * other wise if one is null then we return LESS_THAN or the other is null then GREATER_THAN
	 * etc.
	 *
	 * @param o1 the first order you want to compare
	 * @param o2 the second order you want to compare
	 * @return  Integer.MIN_VALUE if the objects can be compared or 0 objects same -1  or 1 the is the precedence of the objects.
	 */
	public abstract int willTheComparatorCompareNulls(Order o1, Order o2);

}
