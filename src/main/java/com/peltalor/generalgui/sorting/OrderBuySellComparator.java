package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/**
 * This class specifically compares the buy sell of the order column
 * on the orderbook, using the ids of the buy/sell values.
 *
 * Because of the way in which dominance is used, this order looks like this in the final comparator.
 * <pre>
 * OrderBuySellComparator -> link to next comparator
 * </pre>
 *
 */
public class OrderBuySellComparator extends AbstractOrderChainComparator implements OrderSorting
{
    /**
     * Standard constuctor
     *
     * @param
     *            String - unique id for comp
     */
    public OrderBuySellComparator(String name)
    {
        super(name);
    }

    
    /**
     * This compares two orders buy sell ids and
     * if they are different then the correct direction
     * is returned.
     *
     * @see AbstractOrderChainComparator#compareOrder
     *
     *
     */
    public int compareOrder(Order o1, Order o2)
    {
    	
        return SortingUtils.compareInt(o1.getBuySell().getId(), o2.getBuySell().getId());
    }

    /**
     * This method overides the simple null test in
     * AbstractOrderChainComparator to allow for more comparators. The
     * code check's to see if either or both of the buy/sell values are nulls,
     * and returns the correct result, based on the sort direction.
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#willTheComparatorCompareNulls(Order, Order)
     *
     */
    public int willTheComparatorCompareNulls(Order o1, Order o2)
    {
        Object ob1 = o1.getBuySell();
        Object ob2 = o2.getBuySell();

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
     * Standard toString method.
     *
     * @see AbstractOrderChainComparator#toString(String)
     *
     */
    public String toString()
    {
        return toString("OrderBuySellComparator - compares Order1's buy/sell with Order2's buy/sell");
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
