/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): renders a Color cell as a swatch with its RGB values. */
package com.peltalor.swingext.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.peltalor.swingext.ColorFillIcon;

public class ColorCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final ColorFillIcon icon = new ColorFillIcon(24, 12);

    public ColorCellRenderer() {
        setIcon(icon);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setIcon(icon);
        return this;
    }

    protected void setValue(Object value) {
        if (value instanceof Color) {
            Color c = (Color) value;
            icon.setColor(c);
            setText(c.getRed() + ", " + c.getGreen() + ", " + c.getBlue());
        } else {
            icon.setColor(null);
            setText(value == null ? "" : value.toString());
        }
    }
}
