package com.peltalor.generalgui.ui.contracttable;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.swingext.grid.ExtendedCellRenderer;

/**
 * The contract table opened from its toolbar button shows the host's prices of the
 * contracts put into it, follows the host's trades, rolls a contract to the next month below
 * it, and its tree filter hides the commodity unchecked.
 */
public class HotQuotesToolTest {

	@Test
	public void showsHostPricesFollowsTradesAndFilters() throws Exception {
		ToolsClient client = new ToolsClient(0);
		final JTable table = ToolsClient.openHotQuotes(ToolsClient.tradable("CME", "ES", "DEC26"),
				ToolsClient.tradable("CME", "CL", "JAN27"));
		final HotQuotesFrame frame = (HotQuotesFrame) SwingUtilities.getAncestorOfClass(HotQuotesFrame.class, table);
		// as painted: bid vol, bid, offer, offer vol, last, last vol, volume of the host's data
		assertEquals(Arrays.asList("ES DEC26", "45", "6012.25", "6012.50", "38", "6012.50", "3", "184520"), row(table, 0));
		assertEquals(Arrays.asList("CL JAN27", "22", "71.42", "71.43", "17", "71.43", "5", "96310"), row(table, 1));

		client.annaBuys("CME", "ES", "DEC26", 5);
		waitFor("the trade", new Condition() {
			public boolean holds() throws Exception {
				// Buying 5 adds to the total volume: 184520 + 5 = 184525; the last volume becomes
				// 5.
				return row(table, 0).get(7).equals("184525");
			}
		});
		assertEquals("5", row(table, 0).get(6));

		// ES DEC26's depth rows opened above CL JAN27, whose Roll adds CL FEB27 below it
		final int rows = table.getRowCount();
		clickCell(table, 0, InputEvent.BUTTON1_DOWN_MASK, 2);
		waitFor("the depth rows", new Condition() {
			public boolean holds() {
				return table.getRowCount() > rows;
			}
		});
		// The depth rows go above CL JAN27, so the last row is still CL JAN27.
		clickCell(table, table.getRowCount() - 1, InputEvent.BUTTON3_DOWN_MASK, 1);
		final Component roll = waitForComponent(new Match() {
			public boolean matches(Component c) {
				// Only the Roll item on screen counts, not a hidden one with the same text.
				return c instanceof JMenuItem && UI.getString("Roll").equals(((JMenuItem) c).getText()) && c.isShowing();
			}
		});
		clickWithPointer(roll, new Rectangle(roll.getSize()), InputEvent.BUTTON1_DOWN_MASK, 1);
		waitFor("CL FEB27 below CL JAN27", new Condition() {
			public boolean holds() throws Exception {
				return row(table, table.getRowCount() - 1).get(0).equals("CL FEB27");
			}
		});
		// CL JAN27 stays just above its next month.
		assertEquals("CL JAN27", row(table, table.getRowCount() - 2).get(0));

		// the filter: uncheck ES
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				frame.showFilter();
			}
		});
		final JTree[] tree = new JTree[1];
		waitFor("the filter tree", new Condition() {
			public boolean holds() {
				tree[0] = (JTree) find(new Match() {
					public boolean matches(Component c) {
						// The filter tree is told from other trees by a named root and 6 rows.
						return c instanceof JTree && String.valueOf(((JTree) c).getModel().getRoot()).length() > 0
								&& ((JTree) c).getRowCount() == 6;
					}
				});
				return tree[0] != null;
			}
		});
		onEdt(new Runnable() {
			public void run() {
				for (int r = 0; r < tree[0].getRowCount(); r++) {
					if ("ES".equals(tree[0].getPathForRow(r).getLastPathComponent().toString())) {
						Rectangle b = tree[0].getRowBounds(r);
						// A press just inside the row's top left corner, sent straight to the
						// tree, changes ES's check.
						tree[0].dispatchEvent(new MouseEvent(tree[0], MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
								MouseEvent.BUTTON1_DOWN_MASK, b.x + 2, b.y + 2, 1, false, MouseEvent.BUTTON1));
					}
				}
			}
		});
		click(waitForButton(UI.getString("OK")));
		waitFor("ES filtered out", new Condition() {
			public boolean holds() throws Exception {
				// With ES out, 2 rows remain and CL JAN27 comes first.
				return table.getRowCount() == 2 && row(table, 0).get(0).equals("CL JAN27");
			}
		});
		client.host.stop();
	}

	/** Clicks the middle of a row's contract cell with the pointer. */
	private static void clickCell(final JTable table, final int row, int button, int clicks) throws Exception {
		// A one-element array carries the cell's bounds back from the event thread.
		final Rectangle[] cell = new Rectangle[1];
		onEdt(new Runnable() {
			public void run() {
				cell[0] = table.getCellRect(row, 0, false);
			}
		});
		clickWithPointer(table, cell[0], button, clicks);
	}

	/** The texts painted in the contract, volume and price columns of a row. */
	private static java.util.List<String> row(final JTable table, final int row) throws Exception {
		final java.util.List<String> texts = new ArrayList<String>();
		onEdt(new Runnable() {
			public void run() {
				String[] columns = { "HQColContract", "HQColBidVolume", "HQColBid", "HQColOffer", "HQColOfferVolume",
						"HQColLast", "HQColLastVolume", "HQColTotalVolume" };
				for (String column : columns) {
					int c = 0;
					// Columns are found by header text, as their view order can change; a header
					// that is not there ends in an exception, not a miss.
					while (!UI.getString(column).equals(table.getColumnModel().getColumn(c).getHeaderValue())) {
						c++;
					}
					// The renderer's text is what is painted, formatting included; other renderers
					// fall back to the raw value, and trim drops padding.
					Component r = table.prepareRenderer(table.getCellRenderer(row, c), row, c);
					texts.add((r instanceof ExtendedCellRenderer ? ((ExtendedCellRenderer) r).getText()
							: String.valueOf(table.getValueAt(row, c))).trim());
				}
			}
		});
		return texts;
	}
}
