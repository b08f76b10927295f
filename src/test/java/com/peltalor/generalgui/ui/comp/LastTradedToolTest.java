package com.peltalor.generalgui.ui.comp;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.util.Collections;

import org.junit.Test;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;

/**
 * The last traded tool, opened for a contract from the selector's menu, lists the
 * host's last trade of the contract and then each new trade, newest first.
 */
public class LastTradedToolTest {

	@Test
	public void listsTheHostsTradesOfTheContract() throws Exception {
		ToolsClient client = new ToolsClient(0);
		// The menu is built and used on the event thread, as Swing requires.
		onEdt(new Runnable() {
			public void run() {
				// what New Window > Last Traded of the selector's contract menu does
				TradableContextMenu menu = new TradableContextMenu();
				menu.setItems(Collections.singletonList(ToolsClient.tradable("CME", "CL", "FEB27")));
				menu.launchTradingTool((TradingTool) ToolBarModel.getInstance().getTool(TradingTool.LAST_TRADED_TOOL_NAME));
			}
		});
		// The table fills after it opens, so the test waits for its first row instead of reading
		// at once.
		waitFor("the last traded table", new Condition() {
			public boolean holds() {
				return find(new Match() {
					public boolean matches(Component c) {
						return c instanceof LastPriceTable && ((LastPriceTable) c).getRowCount() == 1;
					}
				}) != null;
			}
		});
		final LastPriceTable table = (LastPriceTable) find(new Match() {
			public boolean matches(Component c) {
				return c instanceof LastPriceTable;
			}
		});
		// Columns 1 and 2 are price and volume: the host's last trade was 2 at 71.66.
		assertEquals("71.66 2", line(table, 0));

		client.annaBuys("CME", "CL", "FEB27", 4);
		waitFor("the new trade", new Condition() {
			public boolean holds() {
				return table.getRowCount() == 2;
			}
		});
		// The new trade of 4 at 71.67 takes row 0 and moves the earlier one to row 1.
		assertEquals("71.67 4", line(table, 0));
		assertEquals("71.66 2", line(table, 1));
		client.host.stop();
	}

	/**
	 * For example "71.66 2": the price and volume of a row joined by one space.
	 */
	private static String line(LastPriceTable table, int row) {
		return table.getValueAt(row, 1) + " " + table.getValueAt(row, 2);
	}
}
