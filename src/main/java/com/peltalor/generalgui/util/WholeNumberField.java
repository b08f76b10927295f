package com.peltalor.generalgui.util;

import com.peltalor.generalgui.jwt.docs.DigitDocument;

import javax.swing.JTextField;

/**
 * A text field for whole numbers (digits only). Its bean property is the int <code>value</code>;
 * an empty field has the value 0.
 */
public class WholeNumberField extends JTextField {

    private static final int MAX_DIGITS = 9;

    public WholeNumberField() {
        this(0, 0);
    }

    /**
     * @param value the initial value
     * @param columns the number of columns of the field
     */
    public WholeNumberField(int value, int columns) {
        super(new DigitDocument(MAX_DIGITS), null, columns);
        setHorizontalAlignment(JTextField.RIGHT);
        setValue(value);
    }

    /**
     * @return the number in the field, 0 when it is empty
     */
    public int getValue() {
        String text = getText().trim();
        if (text.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows the number (negative numbers are shown as 0: the field takes digits only).
     */
    public void setValue(int value) {
        int old = getValue();
        setText(String.valueOf(Math.max(value, 0)));
        firePropertyChange("value", old, getValue());
    }
}
