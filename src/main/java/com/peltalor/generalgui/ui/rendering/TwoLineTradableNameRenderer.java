/*
 * Renders tradable names in two-row layouts: even rows keep the superclass look, and odd rows get
 * green text, trailing alignment and no icon.
 */
package com.peltalor.generalgui.ui.rendering;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class TwoLineTradableNameRenderer extends TradableNameRenderer {

	private static final Color VOLUME_COLOR = new Color(0, 127, 0);
	
	protected void setAttributes(JTable tbl, Object value, boolean isSelected,  boolean hasFocus, int row, int column) 
	{
		super.setAttributes(tbl, value, isSelected, hasFocus, row, column);

		if ((row & 1) == 1)	
			setForeground(VOLUME_COLOR);
	}

	protected void setValue(Object value) {
		super.setValue(value);
		
		if ((row & 1) == 1) {
			setAlignment(SwingConstants.TRAILING);
			setIcon(null);
		}
	}

	/**
	 * Tradable colours apply only to even rows, so the green volume colour set on odd rows is
	 * kept.
	 */
	@Override
	protected boolean applyTradableColors(int row) {
		return (row & 1) == 0;
	}

}
