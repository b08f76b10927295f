package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/**
 * This class takes the accountRefTwo reference of the order and
 * compares that to that of the second order.
 */

public class AccountRefTwoFieldComparator extends AbstractOrderChainComparator implements OrderSorting
{
    /**
     * Standard constuctor
     * 
     * @param name
     *            The name that I am called by an identifier.
     */
    public AccountRefTwoFieldComparator(String name)
    {
        super(name);
    }

    
    /**
     * This compares two orders by their accountRefTwo references
     * using the natural string order.
     * 
     * @see AbstractOrderChainComparator#compareOrder(Order, Order)
     *
     */
    public int compareOrder(Order o1, Order o2)
    {
        // Both accountRefTwo values must be non-null here, because calling compareTo on a null
        // value throws NullPointerException. willTheComparatorCompareNulls handles the cases with
        // nulls.
        return o1.getOrderInfo().getAccountRefTwo().compareTo(o2.getOrderInfo().getAccountRefTwo());
    }

    /**
     * This method overides the simple null test in
     * AbstractOrderChainComparator to allow for more comparators. The
     * code check's to see if either or both of the orders' accountRefTwo references are nulls,
     * and returns the correct result, based on the sort direction.
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#willTheComparatorCompareNulls(Order, Order)
     * 
     */
    public int willTheComparatorCompareNulls(Order o1, Order o2)
    {
        Object ob1 = o1.getOrderInfo().getAccountRefTwo();
        Object ob2 = o2.getOrderInfo().getAccountRefTwo();

        // Check to see if the objects themselves are null

        if ((ob1==null)&&(ob2==null))
            return 0;// both_null
        // A null accountRefTwo ranks below any non-null one. Two nulls are equal.
        if (ob1==null)
            return -1;// ob2_big
        if (ob2==null)
            return 1;// ob1_big
        // Integer.MIN_VALUE is the sentinel for "neither value is null, use compareOrder". It lies
        // outside the 0, -1 and 1 results above.
        return Integer.MIN_VALUE; // neither is null
    }

    /**
     * Standard toString method.
     *
     * @see AbstractOrderChainComparator#toString(String)
     *
     */
    public String toString()
    {
		 return toString("AccountRefTwoFieldComparator");
    }

   

    /**
     * This returns a fixed string, as there are no attributes used for this comparator
     * at the moment.
     *
     * @see com.peltalor.generalgui.sorting.BaseSortingInterface#getAttributes()
     * @see AbstractOrderChainComparator#toString(String)
     * 
     */
    public String getAttributes()
    {
        return BaseSortingInterface.NO_ATTRIBUTES_SET;
    }

	
}
