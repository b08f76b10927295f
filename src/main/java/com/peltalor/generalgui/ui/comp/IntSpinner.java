package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.jwt.docs.DigitDocument;

import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Spinner for entering integer values within a configurable range.
 */
public class IntSpinner extends SpinnerWithBigButtons {

	/**
    * A copyright statement for this program.
    */
    public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

    private JTextField entryField;
    private int minValue = Integer.MIN_VALUE; // min for int
    private int maxValue = Integer.MAX_VALUE; // max for int

    public IntSpinner(String title) {
        super(title,DEFAULT_FONT,true);
    }

    public JTextComponent getTextComponent() {
        if (entryField == null) {
            entryField = new JTextField();
            Document doc = new DigitDocument(5);
            entryField.setDocument(doc);
            entryField.setHorizontalAlignment(JTextField.CENTER);
            entryField.setFont(DEFAULT_FONT);
        }
        return entryField;
    }

    public void setValue(int newValue) {
        newValue = Math.max(Math.min(newValue,maxValue), minValue);
        entryField.setText(""+newValue);
    }

    public int getValue() {
        try {
            String txt = entryField.getText();
            return Math.max(Math.min(Integer.parseInt(txt),maxValue), minValue);
        } catch (NumberFormatException ex) {
            // ignored NumberFormatException will occur because of an empty
            // text field or because the user has only entered a '-'
            return Math.max(Math.min(0,maxValue), minValue);
        }
    }

    public void setMinimumValue(int value) {
        minValue = value;
    }

    public void setMaximumValue(int value) {
        maxValue = value;
    }

    protected void reset() {
        setValue(0);
    }

    protected void tickDown() {
        setValue(getValue()-1);
    }

    protected void tickDownFast() {
        setValue(getValue()-10);
    }

    protected void tickUp() {
        setValue(getValue()+1);
    }

    protected void tickUpFast() {
        setValue(getValue()+10);  // Tick up fast
    }

    protected void handleEditingCompleted() {
        // nothing to do
    }
}
