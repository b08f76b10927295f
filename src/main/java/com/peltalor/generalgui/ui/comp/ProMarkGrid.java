package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.guigrid.GUIGrid;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * This is the base grid class for all grids derived from the GUIGrid. This provides some basic GUI
 * specific functionality to the GUIGrid that does not belong in the core grid component.
 */
@SuppressWarnings("serial")
public class ProMarkGrid extends GUIGrid implements FontManaged, FontComparablePanel
{
	public ProMarkGrid()
	{
		this(null, null, null);
	}

	public ProMarkGrid(GridDefinition gridDefinition, TableModel tableModel)
	{
		this(gridDefinition, tableModel, null);
	}

	public ProMarkGrid(GridDefinition gridDefinition, TableModel tableModel, Font font)
	{
		super(gridDefinition, tableModel, font);
		if (font == null)
		{
			setFont(getDefaultFont());
		}
	}

	/**
	 * see com.peltalor.swingext.guigrid.GUIGrid#getDefaultGridDefinitionsSettions
	 */
	public String getDefaultGridDefinitionsSettions(String gridDefsName)
	{
		return GUISettings.getSystemSettings().getGridDefinition(gridDefsName);
	}

	/**
	 * Returns the minimum font size for this grid from the display settings.
	 */
	protected int getMinimumFontSizeFromSettings()
	{
		return GUISettings.getDisplaySettings().getMinimumFontSize();
	}

	/**
	 * Returns the maximum font size for this grid from the display settings.
	 */
	protected int getMaximumFontSizeFromSettings()
	{
		return GUISettings.getDisplaySettings().getMaximumFontSize();
	}

	/**
	 * Returns the default font for this grid.
	 * 
	 * @see GUIGrid#getDefaultFont()
	 */
	public Font getDefaultFont()
	{
		return GUISettings.getDisplaySettings().getDefaultFont();
	}

	/**
	 * Returns the font from the general settings.
	 * 
	 * @see com.peltalor.swingext.guigrid.GUIGrid#getDefaultFontFromSettings()
	 */
	public Font getDefaultFontFromSettings()
	{
		return GUISettings.getGeneralSettings().getFontFromSettings();
	}

	/**
	 * Returns the maximum font size from the display settings.
	 * 
	 * @see com.peltalor.swingext.guigrid.GUIGrid#getDefaultMaximumFontSize()
	 */
	public int getDefaultMaximumFontSize()
	{
		return GUISettings.getDisplaySettings().getMaximumFontSize();
	}

	/**
	 * Returns the minimum font size from the display settings.
	 * 
	 * @see com.peltalor.swingext.guigrid.GUIGrid#getDefaultMinimumFontSize()
	 */
	public int getDefaultMinimumFontSize()
	{
		return GUISettings.getDisplaySettings().getMinimumFontSize();
	}

	/**
	 * Treats a single press as a click when actions are performed on press.
	 */
	@Override
	public void mousePressed(MouseEvent evt)
	{
		super.mousePressed(evt);

		if (evt.getClickCount() <= 1 && GUISettings.getTradingSettings().isActionOnPress())
		{
			mouseClicked(evt);
		}
	}

	/**
	 * @see com.peltalor.swingext.guigrid.GUIGrid#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent evt)
	{
		if (evt.getClickCount() == 1 && evt.getID() != MouseEvent.MOUSE_PRESSED
				&& GUISettings.getTradingSettings().isActionOnPress())
		{
			return;
		}

		super.mouseClicked(evt);
	}
	
	/**
	 * Tell this grid to adopt the font and visible column properties of another grid. Columns are
	 * matched by their table model column name.
	 * @param fromGrid
	 */
	public void setPropertiesFromGrid(ProMarkGrid fromGrid)
	{
		setFontSizes(fromGrid.getMinimumFontSize(), fromGrid.getMaximumFontSize());
		setFontNameAndStyle(fromGrid.getFont());
		List<ExtendedTableColumn> toList = getColumns();
		Map<String, ExtendedTableColumn> map = new HashMap<String, ExtendedTableColumn>();
		for (ExtendedTableColumn col : toList)
		{
			String colName =col.getColumnDefinition().getTableModelColumnName();
			map.put(colName, col);
		}
		List<ExtendedTableColumn> fromList = fromGrid.getVisibleColumns();
		toList = new ArrayList<ExtendedTableColumn>();
		for (ExtendedTableColumn col : fromList)
		{
			String colName =col.getColumnDefinition().getTableModelColumnName();

			ExtendedTableColumn toCol = map.get(colName);
			if (toCol != null)
			{
				toCol.setMinWidth(col.getMinWidth());
				toCol.setMaxWidth(col.getMaxWidth());
				toCol.setPreferredWidth(col.getPreferredWidth());
				toCol.setWidth(col.getWidth());
				toCol.setAlignment(col.getAlignment());
				toList.add(toCol);
			}
		}
		
		setVisibleColumns(toList, true);
		
		setAutoResizeMode(fromGrid.getAutoResizeMode());
	}
}
