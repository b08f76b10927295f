/*
 * Edits price cells in a PriceField that is set up for the row's tradable before each edit, and
 * starts editing on a single click. A replacement editor delegate selects all text on load. When
 * the field's value fails to parse, the delegate returns the value the edit began with. The table
 * model must be a MappedTableModel wrapping an AbstractTradableTableModel, or the casts fail.
 */
package com.peltalor.generalgui.ui.editing;

import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.comp.PriceField;
import com.peltalor.swingext.table.MappedTableModel;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class PriceCellEditor extends DefaultCellEditor {

    private PriceField priceField;
    private Object oldValue;

    public PriceCellEditor() {

        super(new PriceField());

        setClickCountToStart(1);

        priceField = (PriceField) editorComponent;
        priceField.setAllowsEmptyField(true);

        // Replaces DefaultCellEditor's delegate so that loading and reading go through
        // PriceField's value methods and keep the starting value as a fallback.
        delegate = new DefaultCellEditor.EditorDelegate() {

            @Override
            public void setValue(Object value) {

                oldValue = value;
                priceField.setValue(value);
                priceField.selectAll();
            }

            @Override
            public Object getCellEditorValue() {

                try {
                    return priceField.getValue();
                } catch (ParseException ex) {
                    return oldValue;
                }
            }
        };
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        MappedTableModel mlModel = (MappedTableModel) table.getModel();
        AbstractTradableTableModel atModel = (AbstractTradableTableModel) mlModel.getModel();

        priceField.setHorizontalAlignment(JTextField.CENTER);
        // The tradable is set before the value; super then loads the value again through the
        // delegate, which also selects all text.
        priceField.setTradable(atModel.getTradable(row));
        priceField.setValue(value);

        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
