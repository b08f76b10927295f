package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.util.logging.Debug;

/**
 * This class specifically deals with the case of when a comparator is requested for a column
 * that has no specific comparator. It is here for completeness only: it reports a critical
 * error whenever it is asked to compare orders or for its attributes.
 */
public class OrderDefaultComparator extends AbstractOrderChainComparator implements OrderSorting
{

    /**
     * Standard constuctor, passing up the string.
     *
     * @param name
     *           String
     * @see AbstractOrderChainComparator#AbstractOrderChainComparator(String)
     *
     */
    public OrderDefaultComparator(String name)
    {
        super(name);
    }

    /**
     * Checks the orders themselves for nulls.
     *
     * @see com.peltalor.generalgui.sorting.AbstractOrderChainComparator#willTheComparatorCompareNulls(Order, Order)
     */
    public int willTheComparatorCompareNulls(Order o1, Order o2)
    {

        // Check to see if the objects themselves are null

        if ((o1==null)&&(o2==null))
            return 0;// both_null
        if (o1==null)
            return -1;// ob2_big
        if (o2==null)
            return 1;// ob1_big
        return Integer.MIN_VALUE; // neither is null
    }

    /**
     * Reports a critical error, then returns 0 for equal orders and -1 otherwise.
     *
     * @param o1
     *            the 1st order.
     * @param o2
     *            the 2nd order.
     * @return 0 if the orders are equal, -1 otherwise
     */
    public int compareOrder(Order o1, Order o2)
    {
        Debug.CRITICALSTOP("INSIDE THE DEFAULT COMPARATOR - THIS WILL NOT WORK AS THE COMPARATOR HAS NO IDEA OF WHAT TO DO. THIS CLASS IS HERE FOR COMPLETENESS." +
                "This error occured in the \"compareOrder\" method, but the problem arose in the \"SortColumComparatorHandler\" delegate class." ,null,this);
        if (o1.equals(o2))
            return 0;
        return -1;
    }

    /**
     * This should be implemented to allow for a correct printout of the comparators default behaviour.
     * @return String
     */
    public String getAttributes()
    {
        Debug.CRITICALSTOP("INSIDE THE DEFAULT COMPARATOR - THIS WORKS OK - NOTHING TO LISTEN TO, HOWEVER THIS CLASS  HAS NO IDEA OF WHAT TO DO. THIS CLASS IS HERE FOR COMPLETENESS." +
                "This error occured in the \"getAttributes\" method, but the problem arose in the \"SortColumComparatorHandler\" delegate class.",null,this);

        return BaseSortingInterface.NO_ATTRIBUTES_SET;
    }

}
