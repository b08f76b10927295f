/*
 * Extends the project grid to show rows of a compound-object table model whose entries can be
 * expanded and collapsed. The constructor sets system selection colours and sends grid clicks and
 * double clicks to handleCellClick. That method flips a row's expanded flag when the click lands
 * inside the renderer's expansion area in the configured expansion column. Row selection changes
 * go to an empty hook for subclasses. Expansion state is saved and restored through the model
 * under a child preferences node named by MODEL_NODE, after the grid's own state.
 */
package com.peltalor.generalgui.ui.shared;

import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.render.CompoundObjectNameRenderer;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

public class AbstractCompoundObjectGrid extends ProMarkGrid
{
	protected static final Color TEXT_COLOR = (new JLabel()).getForeground();
	protected static final int PRICE_WIDTH = 8;
	protected static final String NAME_RENDERER = "com.peltalor.generalgui.ui.rendering.TradableNameRenderer";
	protected static final String TRADABLE_INSTRUMENT_RENDERER = "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer";
	protected static final String PRICE_RENDERER = "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer";
	protected static final String PERCENTAGE_RENDERER = "com.peltalor.generalgui.ui.rendering.PercentageTableCellRenderer";
	private static final String MODEL_NODE = "model";

	/**
	 * Model column index whose clicks can toggle expansion; -1 matches no column until a subclass
	 * calls setExpansionColumn.
	 */
	protected int expansionColumn = -1;

	public AbstractCompoundObjectGrid(GridDefinition gridDefinition, AbstractCompoundObjectTableModel model)
	{
		super(gridDefinition, model);
		setSelectionForeground(SystemColor.textHighlightText);
		setSelectionBackground(SystemColor.textHighlight);
		addGridListener(new GridListener()
		{
			public void gridRowSelectionChanged(GridEvent evt)
			{
				handleGridRowSelectionChange(evt);
			}

			public void gridActiveCellChanged(GridEvent evt)
			{
			}

			public void gridFocusCellChanged(GridEvent evt)
			{
			}

			public void gridCellClicked(GridEvent evt)
			{
				handleCellClick(evt);
			}

			public void gridCellDoubleClicked(GridEvent evt)
			{
				handleCellClick(evt);
			}
		});
	}

	public AbstractCompoundObjectTableModel getModel()
	{
		return (AbstractCompoundObjectTableModel) super.getModel();
	}

	public void setModel(AbstractCompoundObjectTableModel tableModel)
	{
		super.setModel(tableModel);
	}

	protected void setExpansionColumn(int column)
	{
		expansionColumn = column;
	}

	protected void handleGridRowSelectionChange(GridEvent evt)
	{
	}

	protected void handleCellClick(GridEvent evt)
	{
		int row = evt.getModelRow();
		int column = evt.getModelColumn();
		// Acts only in the expansion column, and only when the view row is below the model's row
		// count, so getTableRowEntry below gets an index within range.
		if (column == expansionColumn && getModel().getRowCount() > evt.getRow())
		{
			int x = evt.getX();
			int y = evt.getY();
			int compoundEntryLevel = getModel().getTableRowEntry(evt.getRow()).getCompoundEntryLevel();
			TableCellRenderer r = getCellRenderer(evt.getRow(), evt.getColumn());
			if (r instanceof CompoundObjectNameRenderer && getModel().isExpandable(row))
			{
				Rectangle cell = getCellRect(evt.getRow(), evt.getColumn(), true);
				if (cell == null)
				{
					return;
				}
				int rowHeight = cell.height;
				// The renderer works out where the toggle sits from the row height and the entry's
				// nesting level; the click point x,y is tested against that area below.
				Rectangle rect = ((CompoundObjectNameRenderer) r).getExpansionArea(rowHeight, compoundEntryLevel);
				if (rect == null)
				{
					// no expansion area for this entry
					return;
				}
				if (rect.contains(x, y))
				{
					getModel().setExpanded(row, !getModel().isExpanded(row));
				}
			}
		}
	}

	@Override
	public void saveState(Preferences node) throws BackingStoreException
	{
		super.saveState(node);
		// save expansion state.
		getModel().saveState(node.node(MODEL_NODE));
	}

	@Override
	public void loadState(Preferences node) throws BackingStoreException
	{
		super.loadState(node);
		// restore expansion state.
		if (node.nodeExists(MODEL_NODE))
		{
			getModel().loadState(node.node(MODEL_NODE));
		}
	}

	/**
	 * Drill state is kept by the model, indexed by the row passed in, alongside its expansion
	 * state.
	 */
	protected boolean isDrilled(int row)
	{
		return getModel().isDrilledDown(row);
	}

	protected void drill(int row, boolean down)
	{
		getModel().setDrilledDown(row, down);
	}
}
