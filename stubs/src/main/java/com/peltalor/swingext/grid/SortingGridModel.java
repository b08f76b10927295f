/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a table model that sorts itself by columns; the grid's header shows each column's sort direction. */
package com.peltalor.swingext.grid;

import javax.swing.table.TableModel;

public interface SortingGridModel extends TableModel {

    int NO_SORTING = 0;
    int SORT_ASCENDING = 1;
    int SORT_DESCENDING = 2;

    /** @return NO_SORTING, SORT_ASCENDING or SORT_DESCENDING for the model column */
    int getColumnSortType(int modelColumn);

    void setColumnSortType(int modelColumn, int type);

    /** Stops sorting by any column. */
    void resetSorting();
}
