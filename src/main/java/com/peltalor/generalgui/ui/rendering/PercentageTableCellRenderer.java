package com.peltalor.generalgui.ui.rendering;

import com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer;

import java.awt.Color;

/**
 * This renderer is used for rendering percentages - for example change in the last traded
 * price from the settlement price.
 */
public class PercentageTableCellRenderer extends AbstractCompoundObjectTableCellRenderer {
    private static String getPercentageString(double value){
            return String.format("%+2.2f%%", value*100);
    }

    @Override
    protected void setValue(Object value){
        if(value instanceof Double)
            super.setValue(getPercentageString((Double)value));
        else
            super.setValue("");
    }

    /**
     * Convenience method for classes to override the foreground color
     * depending on the sign of the value.
     * @param currentVals
     */
    public static void overrideColors(Color[] currentVals, double value) {
        if (value > 0.001) {
            // blue is good
            currentVals[0] = Color.BLUE;
        }

        if (value < -0.0001) {
            // red is bad
            currentVals[0] = Color.RED;
        }
    }
}
