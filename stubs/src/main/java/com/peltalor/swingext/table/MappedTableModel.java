/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a table model showing the rows of another model through a row map (for sorting or filtering); with no map it shows them in order. */
package com.peltalor.swingext.table;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class MappedTableModel extends AbstractTableModel implements TableModelListener {

    private static final long serialVersionUID = 1L;

    private TableModel model;

    /** map[viewRow] = row of the underlying model; null for the identity. */
    private int[] map;

    public MappedTableModel(TableModel model) {
        setModel(model);
    }

    /** @return the underlying model */
    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel newModel) {
        if (model != null) {
            model.removeTableModelListener(this);
        }
        model = newModel;
        map = null;
        if (model != null) {
            model.addTableModelListener(this);
        }
        fireTableStructureChanged();
    }

    /**
     * Sets the order in which the underlying rows are shown: map[i] is the underlying row shown as row i.
     * Rows left out are hidden. Null shows all rows in order.
     */
    public void setRowMap(int[] rowMap) {
        map = rowMap == null ? null : rowMap.clone();
        fireTableDataChanged();
    }

    public int[] getRowMap() {
        return map == null ? null : map.clone();
    }

    /** @return the underlying row shown as the given row of this model, or -1 */
    public int realRowToMappedRow(int row) {
        if (map == null) {
            return row;
        }
        return row >= 0 && row < map.length ? map[row] : -1;
    }

    /** @return the row of this model showing the given underlying row, or -1 if it is hidden */
    public int mappedRowToRealRow(int mappedRow) {
        if (map == null) {
            return mappedRow;
        }
        for (int i = 0; i < map.length; i++) {
            if (map[i] == mappedRow) {
                return i;
            }
        }
        return -1;
    }

    public int getRowCount() {
        if (model == null) {
            return 0;
        }
        return map == null ? model.getRowCount() : map.length;
    }

    public int getColumnCount() {
        return model == null ? 0 : model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        int r = realRowToMappedRow(row);
        return r < 0 || r >= model.getRowCount() ? null : model.getValueAt(r, column);
    }

    public boolean isCellEditable(int row, int column) {
        int r = realRowToMappedRow(row);
        return r >= 0 && model.isCellEditable(r, column);
    }

    public void setValueAt(Object value, int row, int column) {
        int r = realRowToMappedRow(row);
        if (r >= 0) {
            model.setValueAt(value, r, column);
        }
    }

    /** Passes the underlying model's changes on, in this model's rows. */
    public void tableChanged(TableModelEvent e) {
        if (map != null) {
            // a mapped view cannot tell where changed rows went: drop the map when rows come or go
            if (e.getType() != TableModelEvent.UPDATE || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                map = null;
            }
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                fireTableStructureChanged();
            } else {
                fireTableDataChanged();
            }
            return;
        }
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
    }
}
