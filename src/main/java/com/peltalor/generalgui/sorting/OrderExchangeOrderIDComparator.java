package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/**
 * Used to compare two IDs received from the exchange for the order,
 * This allows us to compare them alphabetically.
 *
 */


public class OrderExchangeOrderIDComparator extends AbstractOrderChainComparator
{
    /**
     * Standard constuctor
     *
     * @param name
     *            The name that I am called by the comparitor handler
     */
    public OrderExchangeOrderIDComparator(String name)
    {
        super(name);
    }

    /**
     * This compares two orders ID's returning the difference.
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#compareOrder(Order, Order)
     */
    public int compareOrder(Order ob1, Order ob2)
    {

    	final String sid1 = ob1.getOrderInfo().getExchangeOrderId();
        final String sid2 = ob2.getOrderInfo().getExchangeOrderId();

        return sid1.compareTo(sid2);
    }

    /**
     * This method hands off to the generic null test for the exchange order ids.
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#willTheComparatorCompareNulls(Order, Order)
     */
    public int willTheComparatorCompareNulls(Order o1, Order o2)
    {
        return checkTheseObjectsToSeeIfTheyAreNull(o1.getOrderInfo().getExchangeOrderId(), o2.getOrderInfo().getExchangeOrderId());
    }

    /**
     * This returns the column marker that this comparator is meant to react to.
     *
     * @see com.peltalor.generalgui.sorting.BaseSortingInterface#getAttributes()
     */
    public String getAttributes()
    {
        return "ExchangeOrderID";
    }

    public String toString()
    {
    	return toString("OrderExchangeOrderIDComparator - compares Order1's Exch ID with Order2's Exch ID");
    }

}
