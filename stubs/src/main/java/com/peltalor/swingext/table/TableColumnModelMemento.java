/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): the order (model indexes) and widths of a table's columns, to save and restore them. */
package com.peltalor.swingext.table;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableColumnModelMemento {

    /** The model index of each column, in view order. */
    public final int[] columns;

    /** The width of each column, in view order. */
    public final int[] widths;

    public TableColumnModelMemento(int[] columns, int[] widths) {
        this.columns = columns.clone();
        this.widths = widths.clone();
    }

    /** @return the current column order and widths of the table */
    public static TableColumnModelMemento getMemento(JTable table) {
        TableColumnModel cm = table.getColumnModel();
        int n = cm.getColumnCount();
        int[] columns = new int[n];
        int[] widths = new int[n];
        for (int i = 0; i < n; i++) {
            TableColumn c = cm.getColumn(i);
            columns[i] = c.getModelIndex();
            widths[i] = c.getWidth();
        }
        return new TableColumnModelMemento(columns, widths);
    }

    /** Puts the table's columns in the saved order with the saved widths; unknown columns are skipped. */
    public static void setMemento(JTable table, TableColumnModelMemento memento) {
        if (memento == null) {
            return;
        }
        TableColumnModel cm = table.getColumnModel();
        int target = 0;
        for (int i = 0; i < memento.columns.length; i++) {
            int view = -1;
            for (int v = 0; v < cm.getColumnCount(); v++) {
                if (cm.getColumn(v).getModelIndex() == memento.columns[i]) {
                    view = v;
                    break;
                }
            }
            if (view < 0) {
                continue;
            }
            if (view != target && target < cm.getColumnCount()) {
                cm.moveColumn(view, target);
            }
            TableColumn c = cm.getColumn(target);
            if (i < memento.widths.length && memento.widths[i] > 0) {
                c.setPreferredWidth(memento.widths[i]);
                c.setWidth(memento.widths[i]);
            }
            target++;
        }
    }
}
