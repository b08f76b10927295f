package com.peltalor.generalgui.util;

import com.peltalor.generalgui.jwt.docs.DecimalDocument;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * A text field for decimal numbers (digits, one decimal separator and a leading minus). Its bean
 * property is the double <code>value</code>; an empty field has the value 0.
 */
public class DecimalField extends JTextField {

    private static final Logger logger = Logger.getLogger(DecimalField.class);

    private static final int MAX_LENGTH = 20;

    private final DecimalFormat format;

    public DecimalField() {
        this(0d, 0);
    }

    /**
     * @param value the initial value
     * @param columns the number of columns of the field
     */
    public DecimalField(double value, int columns) {
        super(new DecimalDocument(MAX_LENGTH), null, columns);
        format = new DecimalFormat("0.##########", new DecimalFormatSymbols(Locale.getDefault()));
        format.setGroupingUsed(false);
        setHorizontalAlignment(JTextField.RIGHT);
        setValue(value);
    }

    /**
     * @return the number in the field, 0 when it is empty or not a number
     */
    public double getValue() {
        String text = getText().trim();
        if (text.length() == 0) {
            return 0d;
        }
        try {
            return format.parse(text).doubleValue();
        } catch (ParseException e) {
            logger.debug("Not a decimal number: " + text);
            return 0d;
        }
    }

    /**
     * Shows the number.
     */
    public void setValue(double value) {
        double old = getValue();
        setText(format.format(value));
        firePropertyChange("value", old, getValue());
    }
}
