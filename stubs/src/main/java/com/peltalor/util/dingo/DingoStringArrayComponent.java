/* Stand-in for the maker's com.peltalor.util library (absent from this source): shows and edits a String[] property of a log item as comma-separated text. */
package com.peltalor.util.dingo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

public class DingoStringArrayComponent extends JTextField {

    private static final long serialVersionUID = 1L;

    public DingoStringArrayComponent() {
        super(20);
    }

    /** Shows the array's elements separated by commas. */
    public void setValue(Object value) {
        StringBuilder sb = new StringBuilder();
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(values[i]);
            }
        } else if (value != null) {
            sb.append(value);
        }
        setText(sb.toString());
    }

    /** The comma-separated parts of the text, trimmed, without empty ones. */
    public Object getValue() {
        List<String> parts = new ArrayList<String>();
        String[] split = getText().split(",");
        for (int i = 0; i < split.length; i++) {
            String s = split[i].trim();
            if (s.length() > 0) {
                parts.add(s);
            }
        }
        return parts.toArray(new String[parts.size()]);
    }
}
