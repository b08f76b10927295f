package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.render.CompoundObjectNameRenderer;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Render cells that may contain Tradable names.  This is subclassed from
 * {@link com.peltalor.swingext.render.CompoundObjectNameRenderer}.
 */
public class TradableNameRenderer extends CompoundObjectNameRenderer {
    GUIContractSettings contractSettings = GUISettings.getContractSettings();
    
    /**
	 * Set up this renderer for a cell, possibly overriding
	 * foreground and background colours with those of the contract settings.
	 * 
	 * @param	tbl			the JTable to which we belong
	 * @param  	value		the value to be rendered
	 * @param 	isSelected	whether selected
	 * @param 	hasFocus	whether we have the focus
	 * @param  	row			the row number
	 * @param  	column		the column number
	 */
	@Override
	protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
		if(applyTradableColors(row)) {
			Tradable tradable = getTradable(tbl, row);
			if(tradable != null) {
				 Color fg = contractSettings.getForeground(tradable);
				 Color bg = contractSettings.getBackground(tradable);
				 
				 if(fg != null) this.setForeground(fg); 
				 if(!isSelected && bg != null) this.setBackground(bg);
			}
		}
	}
	 
	/**
	 * Override this to block colours when applicable.
	 * @return true in default implementation
	 */
	protected boolean applyTradableColors(int row) {
		return true;
	}

	/**
	 * @return the Tradable of the given row, or null if the row holds none
	 */
	protected Tradable getTradable(JTable tbl, int row) {
		AbstractCompoundObjectTableModel.TableRowEntry entry = getTableRowEntry(tbl, row);
		if(entry != null) {
			Object o = entry.getObject();
			return o instanceof Tradable ? (Tradable)o : null;			
		}
		return null;
	}

}
