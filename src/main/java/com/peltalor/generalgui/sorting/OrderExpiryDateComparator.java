package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

import java.util.Date;

/**
 * This class takes an order, uses the getOrderExpiryDate to get the date in question
 * and compares it to that of the 2nd order date.
 *
 */

public class OrderExpiryDateComparator extends AbstractOrderChainComparator implements OrderSorting
{
    /**
     * Standard Constructor
     *
     * @param name
     *          String - identifier
     *
     */
    public OrderExpiryDateComparator(String name)
    {
        super(name);
    }

    /**
     * Compares the expiry dates of two orders.
     *
     * @param o1
     *            The Order 1
     * @param o2
     *            The order two
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#compareOrder(Order, Order)
     */
    public int compareOrder(Order o1, Order o2)
    {
    	final Date order1Date = o1.getOrderInfo().getOrderExpiryDate(o1.getTradable());
    	final Date order2Date = o2.getOrderInfo().getOrderExpiryDate(o2.getTradable());

        return order1Date.compareTo(order2Date);
    }

    /**
     * @see AbstractOrderChainComparator#willTheComparatorCompareNulls(Order, Order)
     */
    public int willTheComparatorCompareNulls(Order o1, Order o2)
    {
        Object ob1 = o1.getOrderInfo().getOrderExpiryDate(o1.getTradable());
        Object ob2 = o2.getOrderInfo().getOrderExpiryDate(o2.getTradable());

        // Check to see if the objects themselves are null
        if ((ob1==null)&&(ob2==null))
            return 0;// both_null
        if (ob1==null)
            return -1;// ob2_big
        if (ob2==null)
            return 1;// ob1_big
        return Integer.MIN_VALUE; // neither is null

    }

    /**
     * This creates a specific comparator type descriptor
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#toString(String)
     */
    public String toString()
    {
        return toString("OrderExpiryDateComparator - compares Order1's Expiry Date with Order2's Expiry Date");
    }

    /**
     * This returns a fixed string, as there are no attributes used for this comparator.
     *
     * @see com.peltalor.generalgui.sorting.BaseSortingInterface#getAttributes()
     */
    public String getAttributes()
    {
        return BaseSortingInterface.NO_ATTRIBUTES_SET;
    }

}
