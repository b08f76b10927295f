/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a password field for forms, selecting its text when it gains the focus. */
package com.peltalor.swingext;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPasswordField;

public class FormPasswordField extends JPasswordField {

    private static final long serialVersionUID = 1L;

    public FormPasswordField() {
        this(0);
    }

    public FormPasswordField(int columns) {
        super(columns);
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                selectAll();
            }
        });
    }
}
