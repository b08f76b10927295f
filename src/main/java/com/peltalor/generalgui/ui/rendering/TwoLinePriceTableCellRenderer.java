/*
 * Price cell renderer built with its superclass flag set to true.
 */
package com.peltalor.generalgui.ui.rendering;

public class TwoLinePriceTableCellRenderer extends PriceTableCellRenderer {

	public TwoLinePriceTableCellRenderer() {
		super(true);
	}

}
