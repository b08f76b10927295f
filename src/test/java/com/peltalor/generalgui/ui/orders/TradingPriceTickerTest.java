package com.peltalor.generalgui.ui.orders;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.*;

import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;

/**
 * The price ticker of a grid cell: the price the user picks in it with the pointer is traded through the cell's
 * trade initiator (the offer's ticker of the contract table buys after the confirmation) and rests.
 */
public class TradingPriceTickerTest {

	@Test
	public void thePickedPriceIsTradedAndRests() throws Exception {
		ToolsClient client = new ToolsClient(0);
		final Tradable es = ToolsClient.tradable("CME", "ES", "DEC26");
		final JTable table = ToolsClient.openHotQuotes(es);
		// The lots of the grid's handler are set to 2 on the event thread before the pick, so the
		// order carries 2 lots.
		onEdt(new Runnable() {
			public void run() {
				((AbstractTradableGrid) SwingUtilities.getAncestorOfClass(AbstractTradableGrid.class, table)).getOrderHandler()
						.setLots(2);
			}
		});
		// The offer column is found by its header text rather than a fixed index.
		int offer = 0;
		while (!UI.getString("HQColOffer").equals(table.getColumnModel().getColumn(offer).getHeaderValue())) {
			offer++;
		}
		final ListModel orders = SessionContext.getSessionContext().getSession().getOrderManager().getOrders();
		// Counted before the pick, so the new order is the one added after this size.
		final int before = orders.getSize();
		Price away = es.getPrice(1, false).addTicks(-4);

		pickFromTicker(table, 0, offer, away.getPrice());
		// A trade from the offer's ticker asks for confirmation before the order is sent.
		click(waitForButton("Yes"));
		waitFor("the order working", new Condition() {
			public boolean holds() {
				// The newest order in the list is taken as the one placed here.
				return orders.getSize() > before && ((Order) orders.getElementAt(orders.getSize() - 1)).getOrderInfo()
						.getOrderState() == OrderInfo.WORKING;
			}
		});
		Order order = (Order) orders.getElementAt(orders.getSize() - 1);
		assertEquals(BuySell.BUY, order.getBuySell());
		assertEquals(2, order.getOrderInfo().getLots());
		assertEquals(away.getPrice(), order.getOrderInfo().getPrice().getPrice(), 1e-9);
		client.host.stop();
	}
}
