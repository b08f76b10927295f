/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a grid column header showing the column name and, for a self-sorting model, an arrow for the column's sort direction. */
package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import com.peltalor.swingext.table.MappedTableModel;

public class HeaderCellRenderer extends JLabel implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private int sortType = SortingGridModel.NO_SORTING;
    private int lastClickedColumn = -1;
    private boolean lastClickMulti;

    public HeaderCellRenderer() {
        setHorizontalAlignment(CENTER);
        setHorizontalTextPosition(LEADING);
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        setAttributes(table, value, isSelected, hasFocus, row, column, false);
        return this;
    }

    /**
     * Sets up the header for the column; called by the grid for painting and when the header is clicked
     * (then multiSort tells whether the click added the column to the sort columns).
     */
    public void setAttributes(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column,
            boolean multiSort) {
        if (row < 0 && !(value instanceof String) && value != null && column >= 0) {
            // a click on the header rather than painting
            lastClickedColumn = column;
            lastClickMulti = multiSort;
        }
        JTableHeader header = table == null ? null : table.getTableHeader();
        if (header != null) {
            setFont(header.getFont());
            setForeground(header.getForeground());
            setBackground(header.getBackground());
        }
        Border border = UIManager.getBorder("TableHeader.cellBorder");
        setBorder(border != null ? border : BorderFactory.createRaisedBevelBorder());
        if (value instanceof String || value == null) {
            setText(value == null ? "" : value.toString());
        }
        sortType = SortingGridModel.NO_SORTING;
        if (table != null && column >= 0 && column < table.getColumnCount()) {
            TableModel model = table.getModel();
            if (model instanceof MappedTableModel) {
                model = ((MappedTableModel) model).getModel();
            }
            if (model instanceof SortingGridModel) {
                sortType = ((SortingGridModel) model).getColumnSortType(table.convertColumnIndexToModel(column));
            }
        }
        setIcon(sortType == SortingGridModel.NO_SORTING ? null : new ArrowIcon(sortType == SortingGridModel.SORT_ASCENDING));
    }

    /** @return the view column last clicked, or -1 */
    public int getLastClickedColumn() {
        return lastClickedColumn;
    }

    /** @return whether the last click added to the sort columns (control held) */
    public boolean isLastClickMulti() {
        return lastClickMulti;
    }

    public int getSortType() {
        return sortType;
    }

    /** A small triangle pointing up (ascending) or down. */
    private static class ArrowIcon implements Icon {
        private final boolean up;

        ArrowIcon(boolean up) {
            this.up = up;
        }

        public int getIconWidth() {
            return 8;
        }

        public int getIconHeight() {
            return 6;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(c != null && c.getForeground() != null ? c.getForeground() : Color.black);
            int[] xs = {x, x + 8, x + 4};
            int[] ys = up ? new int[] {y + 6, y + 6, y} : new int[] {y, y, y + 6};
            g.fillPolygon(xs, ys, 3);
        }
    }
}
