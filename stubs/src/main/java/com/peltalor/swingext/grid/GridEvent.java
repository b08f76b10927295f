/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): an event of a Grid: its type, the cell in view and model indexes, and the mouse position within the cell. */
package com.peltalor.swingext.grid;

import java.awt.event.MouseEvent;
import java.util.EventObject;

public class GridEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public static final int ROW_SELECTION_CHANGED = 0;
    public static final int ACTIVE_CELL_CHANGED = 1;
    public static final int CELL_CLICKED = 2;
    public static final int CELL_DOUBLE_CLICKED = 3;
    public static final int FOCUS_CELL_CHANGED = 4;
    public static final int CELL_RIGHT_CLICKED = 5;

    private final int type;
    private final int row;
    private final int column;
    private final int modelRow;
    private final int modelColumn;
    private final int x;
    private final int y;
    private final MouseEvent mouseEvent;

    /**
     * @param source the grid
     * @param type one of the type constants
     * @param row the view row (-1 for none)
     * @param column the view column (-1 for none)
     * @param modelRow the row in the grid's model
     * @param modelColumn the column in the grid's model
     * @param x the mouse x within the cell
     * @param y the mouse y within the cell
     * @param mouseEvent the mouse event behind this event, or null
     */
    public GridEvent(Object source, int type, int row, int column, int modelRow, int modelColumn, int x, int y,
            MouseEvent mouseEvent) {
        super(source);
        this.type = type;
        this.row = row;
        this.column = column;
        this.modelRow = modelRow;
        this.modelColumn = modelColumn;
        this.x = x;
        this.y = y;
        this.mouseEvent = mouseEvent;
    }

    public int getType() {
        return type;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getModelRow() {
        return modelRow;
    }

    public int getModelColumn() {
        return modelColumn;
    }

    /** @return the mouse x relative to the cell's left edge */
    public int getX() {
        return x;
    }

    /** @return the mouse y relative to the cell's top edge */
    public int getY() {
        return y;
    }

    public MouseEvent getMouseEvent() {
        return mouseEvent;
    }

    public String toString() {
        return "GridEvent[type=" + type + ",row=" + row + ",column=" + column + ",modelRow=" + modelRow
                + ",modelColumn=" + modelColumn + "]";
    }
}
