/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): where a component goes in a centre-and-droppable layout, and how readily it is dropped when room is short. */
package com.peltalor.swingext.layoutmanagers.centreanddroppablelayout;

public class CentreAndDroppableLayoutConstraints implements Cloneable {

    /** Location: left of the centre component. */
    public static final int WEST = 0;
    /** Location: the centre component. */
    public static final int CENTRE = 1;
    /** Location: right of the centre component. */
    public static final int EAST = 2;
    /** Location: above the centre row. */
    public static final int NORTH = 3;
    /** Location: below the centre row. */
    public static final int SOUTH = 4;

    /** Drop priority: 0 is never dropped; higher values are dropped first when room is short. */
    public int dropPriority;

    /** Where the component goes: WEST, CENTRE, EAST, NORTH or SOUTH. */
    public int location;

    public CentreAndDroppableLayoutConstraints() {
        this(0, CENTRE);
    }

    public CentreAndDroppableLayoutConstraints(int dropPriority, int location) {
        this.dropPriority = dropPriority;
        this.location = location;
    }

    public CentreAndDroppableLayoutConstraints copy() {
        return new CentreAndDroppableLayoutConstraints(dropPriority, location);
    }

    public String toString() {
        return "CentreAndDroppableLayoutConstraints[priority=" + dropPriority + ",location=" + location + "]";
    }
}
