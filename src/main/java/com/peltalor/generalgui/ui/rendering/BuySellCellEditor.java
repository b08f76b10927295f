/*
 * Table cell editor that offers BUY and SELL, in that order, in a combo box.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.BuySell;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class BuySellCellEditor extends DefaultCellEditor {
	public BuySellCellEditor() {
		super(new JComboBox());

		// This is the combo box handed to the superclass, so items added here appear in the
		// editor.
		JComboBox comboBox = (JComboBox)getComponent();
		comboBox.addItem(BuySell.BUY);
		comboBox.addItem(BuySell.SELL);
	}

}
