/*
 * A Swing order grid base that can pop up a price ticker over a price cell when the active cell
 * changes, and sends the price picked in that ticker to the order handler as an amendment to that
 * row's order. One inner listener takes grid events, ticker action events and selection changes
 * from an outside selector list, and copies that list's selection onto the grid's rows. The ticker
 * is kept in a static field shared by every instance. tickerTradable and tickerModelRow remember
 * which order an open ticker belongs to until a price is picked. Tickers appear only when a
 * subclass overrides getTickerType.
 */
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.DefaultOrderTableModel;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractOrderGrid extends AbstractCompoundObjectGrid
{
	protected static final int VOLUME_WIDTH = 8;

	protected static final String VOLUME_RENDERER = "com.peltalor.generalgui.ui.rendering.VolumeRenderer";

	protected static final int DISPLAY_NO_TICKER = 0;

	public static final int DISPLAY_AMEND_TICKER = 3;

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Static, so any grid's active-cell change disposes a ticker that another grid opened.
	 */
	private static PriceTicker priceTicker;

	private ListSelectionModel selectorSelectionModel;

	private OrderHandler orderHandler;

	private Tradable tickerTradable;

	/**
	 * Stays -1 until a ticker is shown; handleTickerPriceSelection reads the order at this model
	 * row.
	 */
	private int tickerModelRow = -1;

	private AbstractOrderGridListener listener;

	public AbstractOrderGrid(GridDefinition gridDefinition, DefaultOrderTableModel model)
	{
		super(gridDefinition, model);
		setName("OrderGrid");
		listener = new AbstractOrderGridListener();
		addGridListener(listener);
	}

	public void setOrderHandler(OrderHandler orderHandler)
	{
		this.orderHandler = orderHandler;
	}

	public OrderHandler getOrderHandler()
	{
		return orderHandler;
	}

	protected void setSelectorListSelectionModel(ListSelectionModel selectionModel)
	{
		selectorSelectionModel = selectionModel;
		// Once registered, selection changes in the selector list drive the grid's row selection
		// through valueChanged.
		selectorSelectionModel.addListSelectionListener(listener);
	}

	@Override
	protected void handleGridRowSelectionChange(GridEvent evt)
	{
	}

	protected void handleGridActiveCellChange(int row, int column)
	{
		// Cleared first so a ticker that is replaced or not reopened can no longer lead to an
		// amendment.
		tickerTradable = null;

		if (priceTicker != null)
		{
			priceTicker.dispose();
			priceTicker = null;
		}
		// When this setting is on, a ticker opens only if the active row is the first selected
		// row.
		if (GUISettings.getGeneralSettings().getPriceTickerSelectedOnly())
		{
			int[] selectedRows = getSelectedRows();
			if (selectedRows == null || selectedRows.length == 0 || selectedRows[0] != row)
			{
				return;
			}
		}
		int modelRow;
		int modelColumn;

		PriceTicker.TickerType tickerType = null;

		// A -1 row or column means no active cell and is kept as -1 rather than converted.
		modelRow = (row == -1) ? -1 : viewRowToModelRow(row);
		modelColumn = (column == -1) ? -1 : viewColumnToModelColumn(column);

		if (modelRow != -1 && modelColumn != -1)
		{
			tickerType = getTickerType(modelRow, modelColumn);
		}

		if (tickerType != null)
		{
			Object value = ((DefaultOrderTableModel) getModel()).getValueAt(modelRow, modelColumn);
			Tradable tradable = ((DefaultOrderTableModel) getModel()).getOrder(modelRow).getTradable();

			// Only cells holding a Price on an order with a tradable get a ticker.
			if (tradable != null && value instanceof Price)
			{
				priceTicker = displayTicker(row, column, modelRow, modelColumn, tradable, (Price) value, tickerType);
			}
		}
	}

	protected PriceTicker displayTicker(int row, int column, int modelRow, int modelColumn, Tradable tradable, Price price,
			PriceTicker.TickerType tickerType)
	{
		int location = 4;
		int initialSelectPosition = 1;

		Rectangle rect = getCellRect(row, column, false);

		// Recorded so a later price pick amends the order at this model row.
		tickerTradable = tradable;
		tickerModelRow = modelRow;
		return PriceTicker.show(this, rect, location, initialSelectPosition, price, tradable, tickerType, listener);
	}

	protected void handleTickerPriceSelection()
	{
		if (tickerTradable != null && orderHandler != null)
		{
			try
			{
				Order order = ((DefaultOrderTableModel) getModel()).getOrder(tickerModelRow);
				// The amendment carries the price currently chosen in the ticker.
				OrderAmendment amendment = new OrderAmendment(priceTicker.getPrice());
				orderHandler.amendOrder(order, amendment, this);
			}
			catch (OrderException ex)
			{
				DialogPane.showMessageDialog(this, new String[]
					{ bundle.getString("PlaceOrderError"), ex.getLocalizedMessage() }, bundle.getString("OrderErrorTitle"),
						0);
			}
		}
		// Cleared whether the amendment succeeded, threw, or was skipped, so each ticker yields at
		// most one amendment.
		tickerTradable = null;

	}

	/**
	 * Returning null means no ticker for that cell; subclasses return a type for the cells that
	 * should get one.
	 */
	protected PriceTicker.TickerType getTickerType(int row, int column)
	{
		return null;
	}

	protected void handleGridClick(int modelRow, int modelColumn)
	{
	}

	@Override
	public void loadState(Preferences node) throws BackingStoreException
	{
		// Captured before the stored state is applied, so the first previously selected row can be
		// selected again afterwards.
		int[] rows = getSelectedRows();

		super.loadState(node);

		if (rows != null && rows.length > 0)
		{
			setSelectedRows(rows[0], rows[0]);
		}
	}

	private class AbstractOrderGridListener implements ActionListener, GridListener, ListSelectionListener
	{
		public void actionPerformed(ActionEvent evt)
		{
			// Only a ValueSelected event from the current ticker triggers an amendment.
			if (evt.getSource() == priceTicker && evt.getActionCommand() == "ValueSelected")
			{
				handleTickerPriceSelection();
			}
		}

		public void valueChanged(ListSelectionEvent evt)
		{
			// Events fired while the selection is still adjusting are ignored.
			if (!evt.getValueIsAdjusting())
			{
				int newIndex = selectorSelectionModel.getMinSelectionIndex();
				if (newIndex == -1)
				{
					clearRowSelection();
				}
				else
				{
					// The selector index is mapped to a grid row by the model. For example, if
					// selector index 3 maps to row 5 and row 5 is already the first selected row,
					// the selection is left unchanged.
					int tableRowIndex = ((DefaultOrderTableModel) getModel()).getTableRowIndex(newIndex);

					int[] rows = getSelectedRows();
					if (rows == null || rows.length == 0 || rows[0] != tableRowIndex)
					{
						setSelectedRows(tableRowIndex, tableRowIndex);
					}
				}
			}
		}

		public void gridRowSelectionChanged(GridEvent evt)
		{
		}

		public void gridFocusCellChanged(GridEvent evt)
		{
		}

		public void gridActiveCellChanged(GridEvent evt)
		{
			// View coordinates are passed; handleGridActiveCellChange converts them to model
			// coordinates itself.
			handleGridActiveCellChange(evt.getRow(), evt.getColumn());
		}

		public void gridCellClicked(GridEvent evt)
		{
			// Unlike the active-cell path, clicks arrive already in model coordinates.
			handleGridClick(evt.getModelRow(), evt.getModelColumn());
		}

		public void gridCellDoubleClicked(GridEvent evt)
		{
		}
	}
}
