package com.peltalor.generalgui.ui.rendering;

import com.peltalor.swingext.ColorFillIcon;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for displaying a color as a filled icon. If the value is not a
 * {@link java.awt.Color}, the icon's color is cleared.
 */

public class ColorTableCellRenderer extends DefaultTableCellRenderer
{
    private static final int ICON_WIDTH = 12;
    private static final int ICON_HEIGHT = 12;

    private static ColorFillIcon icon;

    public ColorTableCellRenderer()
    {
        if (icon == null)
            icon = new ColorFillIcon(ICON_WIDTH, ICON_HEIGHT);

        setIcon(icon);
        setHorizontalAlignment(CENTER);
    }

    protected void setValue(Object value)
    {
        icon.setColor(value instanceof Color ? (Color) value : null);
    }
}
