package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Render cells that may contain instruments, coloured according to GUIContractSettings.
 */
public class TradableInstrumentRenderer extends TradableNameRenderer {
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
	 
    @Override
	protected void setValue(Object value) {
    	
    	int alignment = SwingConstants.LEADING;
    	
		if (tbl != null) {
			TableColumn col = tbl.getColumnModel().getColumn(column);
			if (col != null && col instanceof ExtendedTableColumn) {
				ExtendedTableColumn extendedCol = (ExtendedTableColumn) col;
				alignment = extendedCol.getAlignment();
			}
		}
		
		setAlignment(alignment);
		setTruncateEdge(alignment);
		
		if (tableRowEntry != null && value instanceof String) {
			
			// drilldown rows show no text of their own
			if(tableRowEntry.getDrilldownIndex() != 0) value = "";
			Icon icon = null;

			String text = (String) value;

			int compoundEntryLevel = 0;
			
			switch (tableRowEntry.getEntryType()) {
            case 2:
                setAlignment(SwingConstants.TRAILING);
                break;
            case 3:
                text = null;
                break;
			}
			setIcon(icon, compoundEntryLevel * CLOSE_ICON.getIconWidth());
			setText(text);
			return;
		} 
		super.setValue(value);
	}

	/**
	 * Override this to block colours when applicable.
	 * @return true in default implementation
	 */
	@Override
	protected boolean applyTradableColors(int row) {
		return true;
	}

	@Override
	protected Tradable getTradable(JTable tbl, int row) {
		AbstractCompoundObjectTableModel.TableRowEntry entry = getTableRowEntry(tbl, row);
		if(entry != null) {
			Object o = entry.getObject();
			return o instanceof Tradable ? (Tradable)o : null;			
		}
		return null;
	}

}
