package com.peltalor.generalgui.sorting;

import com.peltalor.generalgui.util.AbstractChainable;
import com.peltalor.generalgui.util.Chainable;

/**
 * Very simple abstraction to stop code duplication.
 * This is a boilerplate class, without real functionality - Declare stuff here for the whole class.
 */
public abstract class AbstractChainComparator
        extends AbstractChainable
        implements ChainComparator
{
    /**
     * The comparator next in the chain if needed.
     */
    private Chainable nextCC = null;

    /**
     * Internal order variable - implies ascending/decending etc.
     */
    private int order = 1;


    /**
     * Default Constuctor for the class categorising this comparator.
     *
     * @param identifier
     *            The name for this comparator
     */
    public AbstractChainComparator(String identifier)
    {
        super (identifier);
    }

    /**
     * Used to compare the two objects presented.
     * This is the only clean public method available on the
     * object so that only well behaved abstraction
     * is allowed.
     *
     * @param obj1
     *            the 1st object for comparison
     * @param obj2
     *            the 2nd object for comparission.
     *
     * @return int to signify if they are the same, greater/lesser
     */
    public int compare(Object obj1, Object obj2)
    {
        return compareTheseObject(obj1, obj2);
    }

    /**
     * Returns the ChainComparator next in the... chain.
     *
     * @return, a new ChainComparitor or null
     */
    public ChainComparator getNextComparator()
    {
        return (ChainComparator) getNext();
    }

    /**
     * Sets the sort order of this comparator.
     *
     * @param inOrder
     *            The order to set for this comparator.
     * */
    public void setSortOrder(int inOrder)
    {
        order = inOrder;
    }

    /**
     * Returns the order for this comparator.
     *
     * @return the order of this comparator.
     */
    public int getSortOrder()
    {
        return order;
    }

    ////////////////////////////////Handy Methods//////////////////////////////////////////////////

    /**
     * Method to process the next comparator in the chain if there is one.
     * It will not work unless the code only gets in here when needed.
     *
     * So this method must not be blindly called when two comparators have discovered equality.
     *
     *
     * @param ob1,
     *            the left object
     * @param ob2,
     *            the right object
     *
     * @return the result of the next comparitor - or 0 if there are none
     */
    public int handleEqualObjects (Object ob1, Object ob2)
    {
        if (isThisTheLastInTheChain() )
            return 0; // last in the chain and they are equal - so return that they are equal!
        ChainComparator chC = getNextComparator();
        if (chC.areObjectsComparable(ob1,ob2) == 1)
        {
            return chC.compareTheseObject(ob1, ob2);
        }
        return 0;
    }
}
