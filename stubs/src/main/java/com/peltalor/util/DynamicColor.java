/* Stand-in for the maker's com.peltalor.util library (absent from this source): a Color whose value follows a setting, so holders see later changes. */
package com.peltalor.util;

import java.awt.Color;

public class DynamicColor extends Color {

    private static final long serialVersionUID = 1L;

    private volatile int argb;

    public DynamicColor(Color initial) {
        super(initial == null ? 0 : initial.getRGB(), true);
        argb = initial == null ? 0 : initial.getRGB();
    }

    /** Changes the colour this object stands for. */
    public void setColor(Color color) {
        argb = color == null ? 0 : color.getRGB();
    }

    /** A plain Color of the current value. */
    public Color getColor() {
        return new Color(argb, true);
    }

    public int getRGB() {
        return argb;
    }

    public Color brighter() {
        return getColor().brighter();
    }

    public Color darker() {
        return getColor().darker();
    }

    public float[] getRGBComponents(float[] compArray) {
        return getColor().getRGBComponents(compArray);
    }

    public float[] getRGBColorComponents(float[] compArray) {
        return getColor().getRGBColorComponents(compArray);
    }

    public float[] getComponents(float[] compArray) {
        return getColor().getComponents(compArray);
    }

    public float[] getColorComponents(float[] compArray) {
        return getColor().getColorComponents(compArray);
    }

    public boolean equals(Object obj) {
        return obj instanceof Color && ((Color) obj).getRGB() == argb;
    }

    public int hashCode() {
        return argb;
    }

    public String toString() {
        return getClass().getName() + "[r=" + getRed() + ",g=" + getGreen() + ",b=" + getBlue() + "]";
    }
}
