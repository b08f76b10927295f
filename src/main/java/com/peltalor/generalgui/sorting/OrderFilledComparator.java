package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/**
 * This class takes an order, gets the order info object, and then
 * uses the getFilledLots method to get the filled lots.
 * 
 * If the lots are the same then the next comparator in the chain is used.
 *
 */

public class OrderFilledComparator extends AbstractOrderChainComparator implements OrderSorting
{

    /**
     * Standard Constuctor 
     * 
     * @param name
     *            The name that I am called by the comparitor handler
     */
    public OrderFilledComparator(String name)
    {
        super(name);
    }

    /**
     * This compares the filled lots of two orders, lowest to highest.
     *
     * Note this comparator won't have problems with nulls.
     *
     */
    public int compareOrder(Order o1, Order o2)
    {
        return SortingUtils.compareInt(o1.getOrderInfo().getFilledLots(), o2.getOrderInfo().getFilledLots());
    }


    /**
     * No null check is needed, the filled lots are primitives.
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#willTheComparatorCompareNulls(Order, Order)
     * 
     */
    public int willTheComparatorCompareNulls(Order o1, Order o2)
    {
        return Integer.MIN_VALUE;
    }

    
    /**
     * This method creates a special type comparator descriptor
     * 
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#toString(String) 
     */ 
    public String toString()
    {
        return toString("OrderLotsComparator - compares Order1's filled lots with Order2's filled lots");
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
