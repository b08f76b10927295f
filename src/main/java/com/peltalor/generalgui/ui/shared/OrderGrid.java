package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.model.DefaultOrderTableModel;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;

import java.util.ResourceBundle;

import javax.swing.ListModel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * The grid of the orders of the status window: a row per order; the price of a
 * working order opens the amend ticker, a click on its Cancel cell cancels it.
 */
public class OrderGrid extends AbstractOrderGrid
{
	private static final Logger logger = Logger.getLogger(OrderGrid.class);

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	public static final String GRID_NAME = "Status";

	/** Prefix of the ui_resources keys of the column headers. */
	static final String HEADER_KEY_PREFIX = "StatusCol";

	private static final String CANCEL_RENDERER = "com.peltalor.generalgui.ui.rendering.CancelRenderer";

	private static final int TEXT_WIDTH = 70;

	/** The model columns shown, in their order. */
	private static final int[] COLUMNS = { DefaultOrderTableModel.ORDER_ID, DefaultOrderTableModel.STATUS,
			DefaultOrderTableModel.EXCHANGE, DefaultOrderTableModel.COMMODITY, DefaultOrderTableModel.DATE,
			DefaultOrderTableModel.BUY_SELL, DefaultOrderTableModel.TYPE, DefaultOrderTableModel.LOTS,
			DefaultOrderTableModel.PRICE, DefaultOrderTableModel.FILL_WORK, DefaultOrderTableModel.ACCOUNT,
			DefaultOrderTableModel.CANCEL };

	/**
	 * @param orders the orders shown
	 * @param orderHandler the order handler that amends and cancels them
	 */
	public OrderGrid(ListModel orders, OrderHandler orderHandler)
	{
		super(createGridDefinition(), new DefaultOrderTableModel(orders, orderHandler));
		setOrderHandler(orderHandler);
	}

	private static GridDefinition createGridDefinition()
	{
		GridDefinition def = new GridDefinition(GRID_NAME);
		for (int i = 0; i < COLUMNS.length; i++)
		{
			int column = COLUMNS[i];
			String name = DefaultOrderTableModel.COLUMN_INFOS[column].getName();
			int width = TEXT_WIDTH;
			int alignment = SwingConstants.LEADING;
			String renderer = null;
			switch (column)
			{
			case DefaultOrderTableModel.LOTS:
				width = VOLUME_WIDTH * 5;
				alignment = SwingConstants.RIGHT;
				renderer = VOLUME_RENDERER;
				break;
			case DefaultOrderTableModel.PRICE:
				alignment = SwingConstants.RIGHT;
				renderer = PRICE_RENDERER;
				break;
			case DefaultOrderTableModel.CANCEL:
				width = TEXT_WIDTH + 20; // the icon
				alignment = SwingConstants.CENTER;
				renderer = CANCEL_RENDERER;
				break;
			default:
				break;
			}
			def.addColumnDefinition(new ColumnDefinition(name, bundle.getString(HEADER_KEY_PREFIX + name), width,
					alignment, renderer, true));
		}
		return def;
	}

	/** The order of a row of the model. */
	public Order getOrder(int modelRow)
	{
		return ((DefaultOrderTableModel) getModel()).getOrder(modelRow);
	}

	/** The price of an order that can still be amended opens the amend ticker. */
	protected PriceTicker.TickerType getTickerType(int row, int column)
	{
		Order order = getOrder(row);
		if (column == DefaultOrderTableModel.PRICE && order != null && order.getOrderInfo().canAmend())
		{
			return PriceTicker.TickerType.AMEND_TICKER;
		}
		return null;
	}

	/** A click on the Cancel cell of an order that can be cancelled cancels it. */
	protected void handleGridClick(int modelRow, int modelColumn)
	{
		if (modelColumn != DefaultOrderTableModel.CANCEL || modelRow < 0 || getOrderHandler() == null)
		{
			return;
		}
		Order order = getOrder(modelRow);
		if (order == null || !order.getOrderInfo().canCancel())
		{
			return;
		}
		try
		{
			getOrderHandler().cancelOrder(order, this);
		}
		catch (OrderException ex)
		{
			logger.warn("Could not cancel order " + order.getOrderInfo().getPATSId(), ex);
			DialogPane.showMessageDialog(this, new String[]
				{ ex.getLocalizedMessage() }, bundle.getString("OrderErrorTitle"),
					0);
		}
	}
}
