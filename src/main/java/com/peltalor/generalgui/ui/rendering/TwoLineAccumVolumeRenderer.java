/*
 * Table cell renderer that turns a Price array into the total of its volumes, shown only on even
 * rows and left blank when the array's last entry is null or the total is zero. setAttributes
 * stores the current row so that setValue can read it. After normal painting, a yellow-black
 * striped border warns when the text, icon and insets are wider than the cell.
 */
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

public class TwoLineAccumVolumeRenderer extends AbstractCompoundObjectTableCellRenderer {

	private static final long serialVersionUID = -6357945184635188588L;
	
	private final Insets insetsCache = new Insets(0, 0, 0, 0);
	
	/**
	 * Row of the cell being configured, written by setAttributes and read by setValue.
	 */
	private int row;

	protected void setValue(Object value) {
		if (value instanceof Price[]) {
			// only even rows show the accumulated volume
			if ((row & 1) != 0) { 
				value = null;
			}
			else {
				final Price[] prices = (Price[]) value;
				
				// A null last entry means the array is not fully filled, so nothing is shown.
				if (prices[prices.length - 1] == null) {
					value = null;
				}
				else {
					int accumVolume = 0;
					for (int i=0; i<prices.length ; ++i) {
						if (prices[i] == null)
							break;
						accumVolume += prices[i].getVolume();
					}
					// For example, volumes 3 and 5 give 8, while a zero total leaves the cell
					// blank.
					value = (accumVolume == 0 ? null: Integer.valueOf(accumVolume));
				}
			}
		}
		super.setValue(value);
	}


	protected void setAttributes(JTable tbl, Object value, boolean isSelected,  boolean hasFocus, int row, int column) 
	{
		this.row = row;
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

		int min = 0;
		FontMetrics fmet = super.getFontMetrics(getFont());

		if (getIcon() != null) {
			min += getIcon().getIconWidth();
		}

		if (getText() != null) {
			min += fmet.stringWidth(getText());
		}

		// Filling the cached Insets avoids creating a new object on every paint.
		Insets insets = getInsets(insetsCache);
		Insets extraInsets = getExtraInsets();

		min += insets.left + insets.right;
		min += extraInsets.left + extraInsets.right;

		// Two pixels of overflow are allowed; a three-pixel overflow draws the border.
		if (min > getWidth() + 2) {
			// The gradient is cyclic and repeats every tenth of the cell size, which gives the
			// tape its stripes.
			GradientPaint warnTape = new GradientPaint(0,0,Color.YELLOW,getWidth()/10,getHeight()/10,Color.BLACK,true);
			Graphics2D g2d = (Graphics2D)g;
			g2d.setPaint(warnTape);
			g2d.setStroke(new BasicStroke(3.0f));
			g2d.drawRect(0,0,getWidth()-1,getHeight()-1);
		}
	}
}
