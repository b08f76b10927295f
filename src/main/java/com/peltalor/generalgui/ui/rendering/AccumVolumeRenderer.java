package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Price;
import com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JTable;

/**
 * Renders the accumulated volume of a series of price levels.
 */

public class AccumVolumeRenderer extends AbstractCompoundObjectTableCellRenderer
{

    private static final long serialVersionUID = 8282939487278177941L;

    // Cache of what getInsets returns - we reuse it so that the methods
    // that use it do not create new Insets objects every time they are called.
    private final Insets insetsCache = new Insets(0, 0, 0, 0);

    /**
     * Sets the value for the renderer. A Price array is replaced by the sum
     * of the volumes of its leading non-null entries, or by null when the last
     * entry is null or the sum is zero.
     * @param value
     */
    protected void setValue(final Object value)
    {
    	Object valueToCompute = value;
    	if(valueToCompute instanceof Price[]) {
    		final Price[] prices = (Price[])valueToCompute;
    		// Accumulate the valid quantities
    		if (prices[prices.length - 1] == null)
    		{
    			valueToCompute = null;
    		}else {
    			int accumVolume = 0;
    			for (int i = 0; i < prices.length; i++)
    			{
    				if (prices[i] == null)
    					break;

    				accumVolume += prices[i].getVolume();
    			}
    			if (accumVolume == 0)
    				valueToCompute = null;
    			else
    				valueToCompute = Integer.valueOf(accumVolume);
    		}
    	}
        super.setValue(valueToCompute);
    }

    protected void setAttributes(final JTable tbl, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
    }

    public void setAlignment(final int alignment)
    {
        super.setAlignment(alignment);
    }

    public void setExtraInsets(final Insets insets)
    {
        super.setExtraInsets(insets);
    }

    public void paintComponent(final Graphics g)
    {
        super.paintComponent(g);

        final FontMetrics fmet = super.getFontMetrics(getFont());

        int min = 0;

        if (getIcon() != null)
            min += getIcon().getIconWidth();

        if (getText() != null)
            min += fmet.stringWidth(getText());

        final Insets insets = getInsets(insetsCache);
        final Insets extraInsets = getExtraInsets();

        min += insets.left + insets.right;
        min += extraInsets.left + extraInsets.right;

        if (min > getWidth() + 2)
        {
            final GradientPaint warnTape = new GradientPaint(0, 0, Color.YELLOW,
                    getWidth() / 10, getHeight() / 10, Color.BLACK, true);

            final Graphics2D g2d = (Graphics2D) g;

            g2d.setPaint(warnTape);
            g2d.setStroke(new BasicStroke(3));
            g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }
	 
}
