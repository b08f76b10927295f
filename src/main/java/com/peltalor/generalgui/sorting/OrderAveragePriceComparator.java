package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/**
 * This class takes two orders and checks whether the orders have an 'average fill price'.
 *
 * As usual negative numbers means "go up in front of the order I'm comparing" and positive does the
 * reverse.
 */

public class OrderAveragePriceComparator extends AbstractOrderChainComparator implements OrderSorting
{

    /**
     * Standard Constuctor for the OrderAveragePriceComparator.
     *
     * @param name
     *            The name String.
     *
     */
    public OrderAveragePriceComparator(String name)
    {
        super(name);
    }

    /**
     * Compare for this comparator.
     *
     * Delegates to the null check of the two average prices.
     *
     * @param o1
     *            The first order to be compared.
     * @param o2
     *            The second order for comparison
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#compareOrder(Order,
     *      Order)
     */
    public int compareOrder(Order o1, Order o2)
    {
        return willTheComparatorCompareNulls(o1, o2);
    }

    /**
     * Checks the average prices of the two orders for nulls.
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#willTheComparatorCompareNulls(Order,
     *      Order)
     */
    public int willTheComparatorCompareNulls(Order o1, Order o2)
    {
        return checkTheseObjectsToSeeIfTheyAreNull(o1.getOrderInfo().getAveragePrice(true), o2.getOrderInfo().getAveragePrice( true ) );
    }

    /**
     * Standard toString for this comparator.
     *
     * @return String that represents this comparators behaviour,
     *         and the attributes used to make up this behaviour.
     * 
     */
    public String toString()
    {
        StringBuffer des = new StringBuffer("OrderAveragePriceComparator - compares Order1's average price  with Order2's average price ");
        
        if(getSortOrder() == 2)
            des.append(": Sort direction -> DECENDING");
        else if (getSortOrder() == 1)
            des.append(": Sort direction -> ASCENDING");
        else
            des.append(": Sort direction -> NO ORDER");
        
        return des.toString();
    }

    /**
     * This returns a fixed string, as there are no attributes used for this comparator.
     *
     * @see com.peltalor.generalgui.sorting.BaseSortingInterface#getAttributes()
     * 
     */
    public String getAttributes()
    {
        return BaseSortingInterface.NO_ATTRIBUTES_SET;
    }

}
