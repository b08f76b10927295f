package com.peltalor.generalgui.sorting;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;

/**
 * This class takes an order and gets the tradable which
 * has a getExchange method. Within this is an exchange interface, and this is then
 * compared to the next exchanges name.
 */

public class OrderExchangeComparator extends AbstractOrderChainComparator implements OrderSorting
{
    /**
     * Standard constuctor
     *
     * @param name
     *            The name that I am called by to allow an easy distinction of type of comparator.
     *
     */
    public OrderExchangeComparator(String name)
    {
        super(name);
    }

    /**
     * This compares two orders exchanges Name's returning the difference.
     *
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#compareOrder(Order, Order)
     */
    public int compareOrder(Order o1, Order o2)
    {
    	Exchange ex1 = o1.getTradable().getExchange();
    	Exchange ex2 = o2.getTradable().getExchange();

        if ((ex1 == null)&&(ex2 == null))
            return 0;
        if (ex1 == null)
            return -1;
        if (ex2 == null)
            return 1;

        return ex1.getName().compareToIgnoreCase(ex2.getName());
    }

    /**
     * This method checks the exchanges for nulls and then hands off to the generic null test
     * of the exchange names.
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#willTheComparatorCompareNulls(Order, Order)
     */
    public int willTheComparatorCompareNulls(Order o1, Order o2)
    {
    	Exchange ex1 = o1.getTradable().getExchange();
    	Exchange ex2 = o2.getTradable().getExchange();

        // Check to see if the objects themselves are null
        if ((ex1==null)&&(ex2==null))
            return 0;// both_null
        if (ex1==null)
            return -1;// ob2_big
        if (ex2==null)
            return 1;// ob1_big

        return checkTheseObjectsToSeeIfTheyAreNull(o1.getTradable().getExchange().getName(), o2.getTradable().getExchange().getName() );
    }

    /**
     * This creates a specific comparator type descriptor
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#toString(String)
     */
    public String toString()
    {
        return toString("OrderExchangeComparator - compares Order1's exchange with Order2's exchange");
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
