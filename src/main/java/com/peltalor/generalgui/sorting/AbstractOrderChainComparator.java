package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.util.logging.Debug;

/**
 * Very simple abstraction to stop code duplication.
 * This is a boilerplate class, without real functionality - Declare stuff here for the whole class
 * hierarchy.
 */
public abstract class AbstractOrderChainComparator extends AbstractChainComparator implements OrderSorting
{
    public static final String COPYRIGHT =
        "Copyright (c) Sample Vendor Corp 2000-2005";


    /**
     * Default Constuctor for the class categorising this comparator.
     *
     * @param identifier
     *            The name for this comparator
     */
    public AbstractOrderChainComparator(String identifier)
    {
        super (identifier);
    }

    /**
     * Compares the two objects as orders, honouring the null checks and the sort order,
     * and hands on to the next comparator when they are equal.
     *
     * @param obj1
     *            The 1st Order
     * @param obj2
     *            The 2nd Order
     *
     * @return the result of the comparison check the main class interface
     */
    public int compareTheseObject(Object obj1, Object obj2)
    {
        int rVal = 0;  // rVal = result value

        if ( areObjectsComparable( obj1, obj2) == 1)
        {
            Order or1 = (Order)obj1;
            Order or2 = (Order)obj2;

            int tVal = getSortOrder() == 1 ? willTheComparatorCompareNulls(or1,or2):willTheComparatorCompareNulls(or2,or1);
            if ( tVal != Integer.MIN_VALUE )
            {
                // if the magic value is returned then one or ore of them may be null, but who cares.... we must return the value of the method.
                return tVal;
            }

            try
            {
                if(getSortOrder() == 1)
                    rVal = compareOrder(or1, or2);
                else
                    rVal = compareOrder(or2, or1);// decending order
                if (rVal == 0)
                {
                    return handleEqualObjects( obj1,  obj2);
                }
                else
                {
                    return rVal;
                }
            }
            catch(Exception npe)  // I know npe isn't right! but I'm not sure which exception might occur at this
                                  // point, or what implication it'll have on the pure usablilty of the Orderbook.
            {
                logger.error("An exception was thrown in the sorting..... This is here to stop the Orderbook from functioning incorrectly",npe);
                return rVal;
            }
        }
        else
        {
            String error = "The objects are different, first object is >"+obj1.getClass() + "<  and the second object is >"+obj2.getClass()+"<" ;
            Debug.FULLERROR(error,this);
            throw new ClassCastException(error);
        }
    }

    /**
     * Checks whether both objects are orders and can therefore be compared.
     *
     * @param
     *            the first object
     * @param
     *            the 2nd object
     * @return 1 if both objects are orders and can be compared, 2 otherwise.
     */
    public int areObjectsComparable(Object obj1, Object obj2)
    {
        if (obj1 instanceof Order && obj2 instanceof Order)
            return 1;
        return 2;
    }

    //////////////////////////////////////Private Classes/////////////////////////////////////////////////

    public static int checkTheseObjectsToSeeIfTheyAreNull(Object ob1, Object ob2)
    {
        if ((ob1==null)&&(ob2==null))
            return 0;// both_null
        if (ob1==null)
            return -1;// ob2_big
        if (ob2==null)
            return 1;// ob1_big
        return Integer.MIN_VALUE; // neither is null
    }

    /**
     * Basic method used ot store information for use in children so that they all
     * know the standard information headings.
     *
     * @return String - Info about the comparator.
     */
    public String toString(String in)
    {
        StringBuffer des = new StringBuffer(stdInfo());
        des.append(": Type of Chainable >ChainComparator< ");

        if(getSortOrder() == 2)
            des.append(": Sort direction > DECENDING< :");
        else if (getSortOrder() == 1)
            des.append(": Sort direction > ASCENDING< :");
        else
            des.append(": Sort direction > NO ORDER< :");

        des.append(" message :");
        des.append(in);
        des.append(": ");
        return des.toString();
    }


}
