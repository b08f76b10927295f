/*
 * Opens the Fills window from the toolbar of a running client, finds its grid and checks that it
 * is empty. It then sends a buy of 2 and a sell of 1 through a DefaultOrderHandler, waiting after
 * each for one more grid row. The cells are compared, by FillTableModel column index, with the
 * orders' ids, lots and price.
 */
package com.peltalor.generalgui.ui.orders;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.*;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.FillTableModel;
import com.peltalor.eetrader.ui.toolbar.ToolsClient;

/**
 * The Fills tool in the running client: its grid is empty after the login and gains a row for each fill
 * as the host fills fred's orders (a buy at the offer, then a sell at the bid).
 */
public class FillsToolTest {

	@Test
	public void showsEachFillOfTheSessionAsTheHostFillsOrders() throws Exception {
		ToolsClient client = new ToolsClient(0);
		click(ToolsClient.toolButton(FillsTool.TOOL_NAME));
		// The grid must lie inside a FillsWindow; it is handed out of the condition through a
		// one-element array.
		final JTable[] table = new JTable[1];
		waitFor("the fills grid", new Condition() {
			public boolean holds() {
				table[0] = (JTable) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JTable && SwingUtilities.getAncestorOfClass(FillsWindow.class, c) != null;
					}
				});
				return table[0] != null;
			}
		});
		assertEquals(0, table[0].getRowCount());

		Tradable es = ToolsClient.tradable("CME", "ES", "DEC26");
		DefaultOrderHandler handler = new DefaultOrderHandler();
		Price offer = es.getPrice(1, false);
		Order buy = handler.newOrder(handler.createOrderSpecification(BuySell.BUY, es, 2, offer), false, null);
		waitForRows(table[0], 1);
		// The sell goes out only after the first row appears, so row 0 is the buy and row 1 the
		// sell.
		Order sell = handler.newOrder(handler.createOrderSpecification(BuySell.SELL, es, 1, es.getPrice(0, false)),
				false, null);
		waitForRows(table[0], 2);

		// the grid shows the model's columns in their order
		assertEquals(buy.getOrderInfo().getPATSId(), table[0].getValueAt(0, FillTableModel.FILL_ORDER_ID_COLUMN));
		// Model column indexes are used as view indexes, which holds only while no column has been
		// moved.
		assertEquals(Integer.valueOf(2), table[0].getValueAt(0, FillTableModel.FILL_BOUGHT_LOTS_COLUMN));
		// A buy fill leaves the sold-lots cell empty, so it reads as null.
		assertNull(table[0].getValueAt(0, FillTableModel.FILL_SOLD_LOTS_COLUMN));
		assertEquals(offer.getPrice(), ((Price) table[0].getValueAt(0, FillTableModel.FILL_PRICE_COLUMN)).getPrice(), 1e-9);
		assertEquals(sell.getOrderInfo().getPATSId(), table[0].getValueAt(1, FillTableModel.FILL_ORDER_ID_COLUMN));
		assertEquals(Integer.valueOf(1), table[0].getValueAt(1, FillTableModel.FILL_SOLD_LOTS_COLUMN));
		client.host.stop();
	}

	/**
	 * Waits for exactly the given count, so a grid that skips past it times out instead of
	 * passing.
	 */
	private static void waitForRows(final JTable table, final int rows) throws Exception {
		waitFor(rows + " fills in the grid", new Condition() {
			public boolean holds() {
				return table.getRowCount() == rows;
			}
		});
	}
}
