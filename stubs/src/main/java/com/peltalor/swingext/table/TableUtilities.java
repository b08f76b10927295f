/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): table helpers: sizing columns to their content. */
package com.peltalor.swingext.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TableUtilities {

    private static final int PADDING = 8;

    private TableUtilities() {
    }

    /**
     * Sets every column's preferred width to the widest of its cells.
     *
     * @param includeHeader whether the header text counts too
     */
    public static void resizeColumns(JTable table, boolean includeHeader) {
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            int width = 0;
            if (includeHeader) {
                TableCellRenderer hr = column.getHeaderRenderer();
                if (hr == null && table.getTableHeader() != null) {
                    hr = table.getTableHeader().getDefaultRenderer();
                }
                if (hr != null) {
                    Component c = hr.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
                    width = c.getPreferredSize().width;
                }
            }
            for (int row = 0; row < table.getRowCount(); row++) {
                Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                width = Math.max(width, c.getPreferredSize().width);
            }
            column.setPreferredWidth(width + PADDING);
        }
    }
}
