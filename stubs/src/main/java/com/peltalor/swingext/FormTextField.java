/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a text field holding a typed value: the text is checked by validate(String) when committed (Enter, focus lost) and shown by convertToText(Object). */
package com.peltalor.swingext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.JTextField;

public class FormTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    /** Property fired when the committed value changes. */
    public static final String VALUE_PROPERTY = "value";

    /** The last committed value. */
    protected Object currentValue;

    private boolean allowsEmptyField;

    public FormTextField() {
        this(0);
    }

    public FormTextField(int columns) {
        super(columns);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commitEdit();
            }
        });
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                selectAll();
            }

            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {
                    commitEdit();
                }
            }
        });
    }

    /** Whether an empty field is valid (its value is then getDefaultValue()). */
    public void setAllowsEmptyField(boolean allowsEmptyField) {
        this.allowsEmptyField = allowsEmptyField;
    }

    public boolean getAllowsEmptyField() {
        return allowsEmptyField;
    }

    /** @return the value of an empty field */
    public Object getDefaultValue() {
        return null;
    }

    /**
     * Turns text into the field's value. The plain field takes the text itself.
     *
     * @throws ParseException if the text is not a valid value
     */
    public Object validate(String text) throws ParseException {
        return text;
    }

    /** @return the text shown for a value */
    protected String convertToText(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * @return the value of the text now in the field
     * @throws ParseException if the text is not a valid value
     */
    public Object getValue() throws ParseException {
        String text = getText();
        if (text == null || text.trim().length() == 0) {
            if (allowsEmptyField) {
                return getDefaultValue();
            }
            throw new ParseException("", 0);
        }
        return validate(text.trim());
    }

    /** Shows the value (without telling listeners). */
    public void setValue(Object value) {
        setValue(value, false);
    }

    /**
     * Shows the value.
     *
     * @param notify whether listeners are told (a "value" property change and an action event)
     */
    public void setValue(Object value, boolean notify) {
        Object old = currentValue;
        currentValue = value;
        setText(convertToText(value));
        if (notify) {
            firePropertyChange(VALUE_PROPERTY, old, value);
            fireActionPerformed();
        }
    }

    /** Takes the text as the new value if it is valid; otherwise shows the last value again. */
    public boolean commitEdit() {
        try {
            Object value = getValue();
            Object old = currentValue;
            currentValue = value;
            String text = convertToText(value);
            if (!text.equals(getText())) {
                setText(text);
            }
            if (value == null ? old != null : !value.equals(old)) {
                firePropertyChange(VALUE_PROPERTY, old, value);
            }
            return true;
        } catch (ParseException e) {
            setText(convertToText(currentValue));
            return false;
        }
    }
}
