/*
 * Edits an integer table cell in a formatted text field, clamping the committed value into a
 * range. The field's value type comes from the value set in getTableCellEditorComponent, which is
 * Utils.ZERO for null cells. getCellEditorValue casts that value to Integer. Enter stops editing.
 */
package com.peltalor.generalgui.ui.editing;

import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class IntegerTextEditor extends DefaultCellEditor implements ActionListener {

    /**
     * Package-private bounds; the no-arg constructor uses the full int range, so nothing is
     * clamped.
     */
    int minValue = Integer.MIN_VALUE;
    int maxValue = Integer.MAX_VALUE;

    public IntegerTextEditor() {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public IntegerTextEditor(int minValue, int maxValue) {

        super(new JFormattedTextField());

        JFormattedTextField field = (JFormattedTextField) editorComponent;

        this.minValue = minValue;
        this.maxValue = maxValue;

        field.registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                     JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    @Override
    public Object getCellEditorValue() {

        JFormattedTextField field = (JFormattedTextField) editorComponent;

        try {
            // A parse failure is ignored and the field keeps its previous value, which is returned
            // unless the text is blank.
            field.commitEdit();
        } catch (ParseException e) {
        }

        String stringValue = field.getText();

        if (stringValue == null || stringValue.equals("")) {
            return null;
        }

        Integer check = (Integer) field.getValue();

        // E.g. with range 1 to 99 a committed 150 returns 99.
        if (check < minValue) {
            check = new Integer(minValue);
        }

        if (check > maxValue) {
            check = new Integer(maxValue);
        }

        return check;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        ((JFormattedTextField) editorComponent).setValue(value == null ? Utils.ZERO : value);

        return editorComponent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fireEditingStopped();
    }

}
