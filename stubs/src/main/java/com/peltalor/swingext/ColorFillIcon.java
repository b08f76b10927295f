/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): an icon that is a box filled with a colour (empty for no colour). */
package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class ColorFillIcon implements Icon {

    private final int width;
    private final int height;
    private Color color;
    private Color borderColor = Color.darkGray;

    public ColorFillIcon(int width, int height) {
        this(width, height, null);
    }

    public ColorFillIcon(int width, int height, Color color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (color != null) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
        if (borderColor != null) {
            g.setColor(borderColor);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }
}
