/*
 * Renders a cell as one of two fixed labels instead of its value: the drill-down label when the
 * row's drill-down index is positive, otherwise the normal label. setValue reads the row and
 * drill-down index that setAttributes and getTableCellRendererComponent store on each render, so
 * it relies on those calls having run first for the same cell. In two-line mode only even rows
 * show a label.
 */
package com.peltalor.generalgui.ui.contracttable.rendering;

import com.peltalor.swingext.grid.ExtendedCellRenderer;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Component;

import javax.swing.JTable;

public class TextColumnRenderer extends ExtendedCellRenderer {

    private boolean twoLines = false;
    private String text;
    private String drillDownText;

    /**
     * View row of the cell being rendered; only its parity matters, and only in two-line mode.
     */
    private int row;

    /**
     * Drill-down level of the current row; it keeps its last value when the table model is not a
     * MappedTableModel.
     */
    private int drillDownIndex;

    public TextColumnRenderer(String text, String drillDownColumnText, boolean twoLines) {

        this.text = text;
        this.drillDownText = drillDownColumnText;
        this.twoLines = twoLines;
    }

    @Override
    protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
        this.row = row;
    }

    @Override
    public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected, boolean hasFocus,
                                                   int viewRow, int viewColumn) {

        int modelRow = viewRow;

        if (tbl.getModel() instanceof MappedTableModel) {

            // Converts the view row to the wrapped model's row before asking that model for the
            // drill-down index.
            modelRow = ((MappedTableModel) tbl.getModel()).realRowToMappedRow(viewRow);

            AbstractCompoundObjectTableModel model = (AbstractCompoundObjectTableModel) ((MappedTableModel) tbl
                                                                                                           .getModel())
                                                                                                                       .getModel();
            drillDownIndex = model.getDrilldownIndex(modelRow);
        }

        return super.getTableCellRendererComponent(tbl, value, isSelected, hasFocus, viewRow, viewColumn);
    }

    @Override
    public void setValue(Object value) {

        String textLabel;

        if (drillDownIndex > 0) {
            textLabel = drillDownText;
        } else {
            textLabel = text;
        }

        if (twoLines) {

            // Only even rows get text, so rows 0 and 2 show the label while row 1 stays blank; a
            // null value is blank on any row.
            if (((row & 0x1) == 0) && (value != null)) {
                setText(textLabel);
            } else {
                setText("");
            }
        } else {

            if (value == null) {
                setText("");
            } else {
                setText(textLabel);
            }
        }
    }
}
