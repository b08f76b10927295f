/*
 * Makes the integer spinner's text field reject keystrokes that would leave invalid text. It also
 * stops editing whenever the field loses focus, so clicking elsewhere commits the value through
 * getCellEditorValue instead of leaving the edit open.
 */
package com.peltalor.generalgui.ui.editing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatter;

public class IntegerSpinnerEditorExtended extends IntegerSpinnerEditor {

    public IntegerSpinnerEditorExtended() {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
    }

    public IntegerSpinnerEditorExtended(int minValue, int maxValue, int stepSize) {

        super(minValue, maxValue, stepSize);

        JSpinner.DefaultEditor sEditor = (JSpinner.DefaultEditor) ((JSpinner) editor).getEditor();
        JFormattedTextField jft = sEditor.getTextField();

        ((DefaultFormatter) jft.getFormatter()).setAllowsInvalid(false);

        // Losing focus stops editing rather than cancelling it.
        jft.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                fireEditingStopped();
            }
        });
    }

}
