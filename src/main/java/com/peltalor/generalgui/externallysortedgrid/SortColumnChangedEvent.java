package com.peltalor.generalgui.externallysortedgrid;

import java.util.EventObject;

import javax.swing.table.TableColumn;

/**
 * The Event issued when a column of a grid changes what it is sorted by
 */
public class SortColumnChangedEvent extends EventObject {

    /**
     * An unset variables
     */
    public static final int NOT_SET = -1;
    /**
     * Don't sort at all
     */
    public static final int NO_SORTING = 0;

    /**
     * Sort in an Ascending Manner
     */
    public static final int SORT_ASCENDING = 1;
    /**
     * Sort in a descending manner
     */
    public static final int SORT_DECENDING = 2;

    /**
     * The column that interests us in this event
     */
    private int columnNumber = NOT_SET;
    /**
     * What is the direction we should sort
     */
    private int direction = NOT_SET;
    /**
     * The table column that was matched to the model column in it
     */
    private TableColumn tc;
    /**
     * Is only this one column sorted
     */
    private boolean justOneColumn;

    /**
     * Basic construction of the item
     * @param source the object that generated the event
     * @param col what number is the column that matches
     * @param direction Directions to go
     * @param tc The table column that matches where the mouse was
     * @param justOneColumn whether only this column is sorted
     */
    public SortColumnChangedEvent(final Object source, final int col, final int direction, final TableColumn tc, final boolean justOneColumn) {
        super(source);
        columnNumber = col;
        this.direction = direction;
        this.tc = tc;
        this.justOneColumn = justOneColumn;
    }

    /**
     * isOnlyOneColumnSelected
     * @return is it only one column
     */
    public boolean isOnlyOneColumnSelected() {
        return justOneColumn;
    }

    /**
     * getColumn
     * @return Returns the column
     */
    public int getColumn() {
        return columnNumber;
    }

    /**
     * getDirection
     * @return Returns the direction
     */
    public int getDirection() {
        return direction;
    }

    /**
     * getTableColumn
     * @return Returns the tc.
     */
    public	TableColumn getTableColumn()
    {
        return tc;
    }

} //end of class SortColumnChangedEvent
