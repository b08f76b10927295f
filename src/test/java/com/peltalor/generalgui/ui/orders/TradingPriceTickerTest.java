package com.peltalor.generalgui.ui.orders;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;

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
import com.peltalor.generalgui.ui.contracttable.HotQuotesFrame;
import com.peltalor.generalgui.ui.contracttable.HotQuotesTool;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;

/**
 * The price ticker of a grid cell: the price the user picks in it with the pointer is traded through the cell's
 * trade initiator (the offer's ticker of the contract table buys after the confirmation) and rests.
 */
public class TradingPriceTickerTest {

	@Test
	public void thePickedPriceIsTradedAndRests() throws Exception {
		ToolsClient client = new ToolsClient(0);
		click(ToolsClient.toolButton(HotQuotesTool.TOOL_NAME));
		final JTable[] found = new JTable[1];
		waitFor("the contract table", new Condition() {
			public boolean holds() {
				found[0] = (JTable) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JTable && SwingUtilities.getAncestorOfClass(AbstractTradableGrid.class, c) != null
								&& SwingUtilities.getAncestorOfClass(HotQuotesFrame.class, c) != null;
					}
				});
				return found[0] != null;
			}
		});
		final JTable table = found[0];
		final AbstractTradableGrid grid = (AbstractTradableGrid) SwingUtilities.getAncestorOfClass(AbstractTradableGrid.class, table);
		final Tradable es = ToolsClient.tradable("CME", "ES", "DEC26");
		onEdt(new Runnable() {
			public void run() {
				((HotQuotesFrame) SwingUtilities.getAncestorOfClass(HotQuotesFrame.class, table))
						.addTradables(new ArrayList<Tradable>(Arrays.asList(es)));
				grid.getOrderHandler().setLots(2);
			}
		});
		waitFor("the row", new Condition() {
			public boolean holds() {
				return table.getRowCount() == 1;
			}
		});
		int offer = 0;
		while (!UI.getString("HQColOffer").equals(table.getColumnModel().getColumn(offer).getHeaderValue())) {
			offer++;
		}
		final ListModel orders = SessionContext.getSessionContext().getSession().getOrderManager().getOrders();
		final int before = orders.getSize();
		Price away = es.getPrice(1, false).addTicks(-4);

		pickFromTicker(table, 0, offer, away.getPrice());
		click(waitForButton("Yes"));
		waitFor("the order working", new Condition() {
			public boolean holds() {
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
