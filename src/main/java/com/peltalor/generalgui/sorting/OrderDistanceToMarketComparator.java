package com.peltalor.generalgui.sorting;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Price;

import org.apache.log4j.Logger;

/**
 * This is the distance to market sorting comparitor, used to sort orders
 * by the distance of their price from the market price.
 *
 *
 */

public class OrderDistanceToMarketComparator extends AbstractOrderChainComparator implements OrderSorting
{
    public static final String COPYRIGHT =
        "Copyright (c) Sample Vendor Corp 2000-2006";

	/**
	 * The log4J logger
	 */
	private static Logger logger = Logger.getLogger (OrderDistanceToMarketComparator.class);

    /**
     * Standard Constructor
     *
     * @param name
     *            The name that I am called by an identifier.
     */
    public OrderDistanceToMarketComparator(String name)
    {
        super(name);
    }

    /**
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#willTheComparatorCompareNulls(Order, Order)
     */
    public int willTheComparatorCompareNulls(Order o1, Order o2)
    {
    	Object ob1 = o1.getOrderInfo().getPrice();
        Object ob2 = o2.getOrderInfo().getPrice();


        // Check to see if the objects themselves are null
        if ((ob1==null)&&(ob2==null))
            return 0;// both_null
        if (ob2==null)
            return -1;
        if (ob1==null)
            return 1;

        ob1 = o1.getTradable();
        ob2 = o2.getTradable();

        // Check to see if the objects themselves are null
        if ((ob1==null)&&(ob2==null))
            return 0;// both_null
        if (ob2==null)
            return -1;
        if (ob1==null)
            return 1;

        ob1 = o1.getTradable().getPrice(0);
        ob2 = o2.getTradable().getPrice(0);

        // Check to see if the objects themselves are null
        if ((ob1==null)&&(ob2==null))
            return 0;// both_null
        if (ob2==null)
            return -1;
        if (ob1==null)
            return 1;

        ob1 = o1.getTradable().getPrice(1);
        ob2 = o2.getTradable().getPrice(1);

        // Check to see if the objects themselves are null
        if ((ob1==null)&&(ob2==null))
            return 0;// both_null
        if (ob2==null)
            return -1;
        if (ob1==null)
            return 1;

        return Integer.MIN_VALUE;
    }

    /**
     * Compares the absolute distances of the two order prices from the market price
     * (price type 1 for buy orders, 0 otherwise).
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#compareOrder(Order, Order)
     */
    public int compareOrder(Order o1, Order o2)
    {
    	Price op1 =  o1.getOrderInfo().getPrice();
        if(op1 == null)
        {
            logger.error("[OrderDistanceToMarketComparator] - Unable to compare the prices - returning \"less_than\" and logging");
            return -1;
        }

        int priceType1 = 0;
        if( o1.getBuySell() == BuySell.BUY)
            priceType1 = 1;

        int dist1 = Math.abs( o1.getTradable().getPrice(priceType1).getPriceOffset(op1) );

        Price op2 =  o2.getOrderInfo().getPrice();
        if(op2 == null)
        {
            logger.error("[OrderDistanceToMarketComparator] - Unable to compare the prices - returning \"less_than\" and logging");
            return 1;
        }

        int priceType2 = 0;
        if( o2.getBuySell()  == BuySell.BUY)
            priceType2 = 1;

        int dist2 = Math.abs(o2.getTradable().getPrice(priceType2).getPriceOffset(op2) );

        return SortingUtils.compareInt( dist1, dist2 );
    }

    /**
     *
     * @return String, this comparitors descriptor.
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#toString(String)
     */
    public String toString()
    {
        return toString("OrderDistanceToMarketComparator - compares Order1's DTM with Order2's DTM");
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
