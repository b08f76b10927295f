package com.peltalor.generalgui.sorting;

import com.peltalor.generalgui.util.Chainable;

import java.util.Comparator;

/**
 * This is a simple extension of the comparator class in that it
 * no longer allows the comparator to be passed specific objects for comparison.
 *
 * This forces any implementers into the abstract class. By this I mean that
 * the implementing comparator will not function properly without the
 * use of the main class (extension).
 *
 * We could not use the comparator class or derivite without the use of a single
 * compare method - which this removes.
 *
 *
 * We could use the main comparator, but that would require a champions effort to ensure
 * that all comparitors implemented the line in their compare method.
 *
 * if(areObjectsComparable(obj1,obj2))
 *
 * Besides, the class we would be left with would
 * have absolutely no functionality that wasn't duplicated later in it's subclasses, and that would
 * need a lot of code to be written from scratch.
 *
 */
public interface ChainComparator extends Comparator, SortingProperties, Chainable
{
    /**
     * Checks whether the two objects can be compared by this comparator.
     *
     * @param obj1
     *            the first object
     * @param obj2
     *            the 2nd object
     * @return 1 if the objects can be compared, 2 if they cannot.
     */
    int areObjectsComparable(Object obj1, Object obj2);

    /**
     * Returns the ChainComparator next in the... chain.
     *
     * @return, a new ChainComparitor or null
     */
    ChainComparator getNextComparator();

    /**
     * Sets the sort order of this comparator.
     *
     * @param inOrder
     *            The integer representing the expected behaviour of the comparator based on the
     *            inheriting comparitors own list of values.
     */
    void setSortOrder(int inOrder);

    /**
     * Returns the order for this comparator.
     *
     * <pre>
     *    Usage>                The behaviour>                 Sorting indicator>
     *    0                     Basic - default                None
     *    1                     Lowest-highest                 Ascending
     *    2                     Highest-lowest                 Decending
     * </pre>
     *
     * @return the order of this comparator.
     */
    int getSortOrder();

    /**
     * Compares the two objects presented.
     *
     * @param obj1
     *            The 1st Order
     * @param obj2
     *            The 2nd Order
     *
     * @return the result of the comparison check the main class interface
     */
    int compareTheseObject(Object obj1, Object obj2);


}
