/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): listener of a Grid's selection, hover, focus and click events. */
package com.peltalor.swingext.grid;

import java.util.EventListener;

public interface GridListener extends EventListener {

    /** The selected rows changed. */
    void gridRowSelectionChanged(GridEvent evt);

    /** The mouse moved onto another cell (row and column -1 when it left the cells). */
    void gridActiveCellChanged(GridEvent evt);

    /** The cell with the keyboard focus (lead selection) changed. */
    void gridFocusCellChanged(GridEvent evt);

    /** A cell was clicked: type CELL_CLICKED (left button) or CELL_RIGHT_CLICKED. */
    void gridCellClicked(GridEvent evt);

    /** A cell was double clicked. */
    void gridCellDoubleClicked(GridEvent evt);
}
