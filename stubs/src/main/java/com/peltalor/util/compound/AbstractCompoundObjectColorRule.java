/* Stand-in for the maker's com.peltalor.util library (absent from this source): base of the colour rules of grids showing an AbstractCompoundObjectTableModel. */
package com.peltalor.util.compound;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public abstract class AbstractCompoundObjectColorRule {

    /** Foreground (index 0) and background (index 1) of the cell; null entries keep the grid's colours. */
    public abstract Color[] getCellColors(JTable table, Object value, int row, int column, boolean isSelected, boolean hasFocus);

    /** The row entry of the table's compound model (unwrapping a MappedTableModel); null if none. */
    protected AbstractCompoundObjectTableModel.TableRowEntry getTableRowEntry(JTable table, int row) {
        AbstractCompoundObjectTableModel model = getCompoundModel(table);
        return model == null ? null : model.getTableRowEntry(row);
    }

    /** The compound model behind the table, or null. */
    protected AbstractCompoundObjectTableModel getCompoundModel(JTable table) {
        TableModel model = table == null ? null : table.getModel();
        if (model instanceof com.peltalor.swingext.table.MappedTableModel) {
            Object inner = ((com.peltalor.swingext.table.MappedTableModel) model).getModel();
            return inner instanceof AbstractCompoundObjectTableModel ? (AbstractCompoundObjectTableModel) inner : null;
        }
        return model instanceof AbstractCompoundObjectTableModel ? (AbstractCompoundObjectTableModel) model : null;
    }
}
