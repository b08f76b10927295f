/*
 * Edits an integer table cell with a JSpinner bounded by a range and step size. The spinner is the
 * component that BasicCellEditor tracks. Null cells load as Utils.ZERO, and Enter stops editing.
 * getCellEditorValue commits the typed text first, so it returns what the user typed, or the last
 * valid value when the text does not parse; blank text yields null.
 */
package com.peltalor.generalgui.ui.editing;

import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

public class IntegerSpinnerEditor extends BasicCellEditor implements ActionListener {

    public IntegerSpinnerEditor() {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
    }

    /**
     * The spinner starts at 0, so SpinnerNumberModel throws IllegalArgumentException if minValue
     * and maxValue do not include 0.
     */
    public IntegerSpinnerEditor(int minValue, int maxValue, int stepSize) {

        super(new JSpinner(new SpinnerNumberModel(0, minValue, maxValue, stepSize)));

        JSpinner spinner = (JSpinner) editor;
        spinner.registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    @Override
    public Object getCellEditorValue() {

        JSpinner spinner = (JSpinner) editor;

        try {
            spinner.commitEdit();
        } catch (ParseException e) {
            // edited value is invalid, spinner.getValue() will return
            // the last valid value
        }

        // Reads the raw text because the spinner's value is never null, so an emptied field can
        // only be seen in the text; the cast requires the spinner's default editor.
        JSpinner.DefaultEditor defaultEditor = (JSpinner.DefaultEditor) spinner.getEditor();
        String stringValue = defaultEditor.getTextField().getText();

        if (stringValue == null || stringValue.equals("")) {
            return null;
        }

        return spinner.getValue();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        ((JSpinner) editor).setValue(value == null ? Utils.ZERO : value);

        return editor;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        fireEditingStopped();
    }
}
