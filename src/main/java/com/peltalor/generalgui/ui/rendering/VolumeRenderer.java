/*
 * Renders Price cells as their volume and CounterpartyOrder cells as their lot count, each as an
 * interned Integer, and passes every other value unchanged. paintComponent draws a striped warning
 * border when the content is wider than the cell.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Price;
import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer;
import com.peltalor.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JTable;

public class VolumeRenderer extends AbstractCompoundObjectTableCellRenderer {

	/**
	 * Reused on every paint, so getInsets fills it instead of allocating new insets.
	 */
	private final Insets insetsCache = new Insets(0, 0, 0, 0);
	
	protected void setValue(Object value) {
		if (value instanceof Price) {
			Price price = (Price)value;
			int volume = price.getVolume();
			// Only the number reaches the superclass, so the cell shows the volume alone.
			value = Utils.internInt(volume);
		}
		else if (value instanceof CounterpartyOrder) {
			final CounterpartyOrder order = (CounterpartyOrder)value;
			int volume = order.getLots();
			
			value = Utils.internInt(volume);
		}
		super.setValue(value);
	}
	
	
	protected void setAttributes(JTable tbl, Object value, boolean isSelected,  boolean hasFocus, int row, int column) 
	{
		super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
	}
	
	
	public void setAlignment(int alignment) {
		super.setAlignment(alignment);
	}
	
	public void setExtraInsets(Insets insets) {
		super.setExtraInsets(insets);
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Minimum width is icon width plus text width plus left and right insets and extra insets.
		int min = 0;
		FontMetrics fmet = super.getFontMetrics(getFont());

		if (getIcon() != null) {
			min += getIcon().getIconWidth();
		}

		if (getText() != null) {
			min += fmet.stringWidth(getText());
		}

		Insets insets = getInsets(insetsCache);
		Insets extraInsets = getExtraInsets();

		min += insets.left + insets.right;
		min += extraInsets.left + extraInsets.right;

		// The 2 px slack avoids the warning for near fits; for example, 46 px of content in a 44
		// px cell is not flagged, but in a 43 px cell it is.
		if (min > getWidth() + 2) {
			GradientPaint warnTape = new GradientPaint(0,0,Color.YELLOW,getWidth()/10,getHeight()/10,Color.BLACK,true);
			Graphics2D g2d = (Graphics2D)g;
			g2d.setPaint(warnTape);
			g2d.setStroke(new BasicStroke(3.0f));
			g2d.drawRect(0,0,getWidth()-1,getHeight()-1);
		}
	}
}
