/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): base renderer for the cells of compound-object tables; finds the table row entry behind a cell. */
package com.peltalor.swingext.render;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import com.peltalor.swingext.grid.ExtendedCellRenderer;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

public abstract class AbstractCompoundObjectTableCellRenderer extends ExtendedCellRenderer {

    private static final long serialVersionUID = 1L;

    /** @return the row of the compound model shown in the table's view row */
    protected static int getModelRow(JTable tbl, int row) {
        if (tbl != null && tbl.getModel() instanceof MappedTableModel) {
            return ((MappedTableModel) tbl.getModel()).realRowToMappedRow(row);
        }
        return row;
    }

    /** @return the compound model behind the table, or null if it shows another kind of model */
    protected static AbstractCompoundObjectTableModel getCompoundModel(JTable tbl) {
        if (tbl == null) {
            return null;
        }
        TableModel model = tbl.getModel();
        if (model instanceof MappedTableModel) {
            model = ((MappedTableModel) model).getModel();
        }
        return model instanceof AbstractCompoundObjectTableModel ? (AbstractCompoundObjectTableModel) model : null;
    }

    /** @return the row entry shown in the table's view row, or null */
    protected AbstractCompoundObjectTableModel.TableRowEntry getTableRowEntry(JTable tbl, int row) {
        AbstractCompoundObjectTableModel model = getCompoundModel(tbl);
        int modelRow = getModelRow(tbl, row);
        if (model == null || modelRow < 0 || modelRow >= model.getRowCount()) {
            return null;
        }
        return model.getTableRowEntry(modelRow);
    }
}
