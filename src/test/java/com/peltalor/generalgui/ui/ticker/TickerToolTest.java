/*
 * Starts a client against a test host, opens the list ticker from the toolbar and drives it with
 * real clicks and trades. It checks three things in order: the first trade gives one line, Freeze
 * holds a trade back until it is clicked again, and taking DEC26 out in the Months dialog hides
 * that month's trades. Each step waits on the Swing table through waitFor before it asserts,
 * because trades reach the table asynchronously.
 */
package com.peltalor.generalgui.ui.ticker;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

import com.peltalor.api.Commodity;
import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;

/**
 * The list ticker opened from its toolbar button shows the trades of the host, one
 * line each, holds them back while frozen, and its delivery-month filter hides the months taken out.
 */
public class TickerToolTest {

	/**
	 * Shared by waitFor and find so that both look for the same table, the one backed by a
	 * TickerModel.
	 */
	private static final Match TICKER_TABLE = new Match() {
		public boolean matches(Component c) {
			return c instanceof JTable && ((JTable) c).getModel() instanceof TickerModel;
		}
	};

	@Test
	public void showsTradesAndFiltersDeliveryMonths() throws Exception {
		ToolsClient client = new ToolsClient(0);
		click(ToolsClient.toolButton(ListTickerTool.TOOL_NAME));
		waitFor("the ticker", new Condition() {
			public boolean holds() {
				return find(TICKER_TABLE) != null;
			}
		});
		// The Condition only answers true or false, so the table is looked up once more to get
		// hold of it.
		final JTable table = (JTable) find(TICKER_TABLE);

		client.annaBuys("CME", "ES", "DEC26", 5);
		waitFor("the trade", new Condition() {
			public boolean holds() {
				return table.getRowCount() > 0;
			}
		});
		// The pause gives any extra row time to appear, so the row count check would catch a
		// second line rather than run before it arrives.
		Thread.sleep(500);
		// one line for the trade, no "missed volume" line for the first trade seen
		assertEquals(Arrays.asList("ES DEC26", "5", "6012.50"), line(table, 0));
		assertEquals(1, table.getRowCount());

		// Freeze, clicked with the pointer, holds the next trade back until it is clicked again
		final AbstractButton freeze = waitForButton(UI.getString("TickerFreeze"));
		// The rectangle starts at the button's own origin and has the button's size, so the click
		// lands inside the button.
		clickWithPointer(freeze, new Rectangle(freeze.getSize()), InputEvent.BUTTON1_DOWN_MASK, 1);
		waitFor("Freeze down", new Condition() {
			public boolean holds() {
				return freeze.isSelected();
			}
		});
		client.annaBuys("CME", "ES", "DEC26", 1);
		// Sent while frozen; after the pause the table must still have one row.
		Thread.sleep(500);
		assertEquals(1, table.getRowCount());
		clickWithPointer(freeze, new Rectangle(freeze.getSize()), InputEvent.BUTTON1_DOWN_MASK, 1);
		// A second click releases the held trade, giving two rows.
		waitFor("the held trade", new Condition() {
			public boolean holds() {
				return table.getRowCount() == 2;
			}
		});

		// the user's commodity, then its delivery month DEC26 taken out in the Months dialog
		final TickerWindow window = (TickerWindow) javax.swing.SwingUtilities.getAncestorOfClass(TickerWindow.class, table);
		final Commodity es = ToolsClient.tradable("CME", "ES", "DEC26").getCommodity();
		// The window and combo box changes run on the event dispatch thread.
		onEdt(new Runnable() {
			public void run() {
				window.addCommodities(Collections.singletonList(es));
				JComboBox box = (JComboBox) find(window, new Match() {
					public boolean matches(Component c) {
						return c instanceof JComboBox;
					}
				});
				// Index 1 assumes that the commodity just added is the box's second entry.
				box.setSelectedIndex(1);
			}
		});
		final AbstractButton months = waitForButton(UI.getString("TickerMonths"));
		// The click is posted with invokeLater so that the test thread is not stuck in doClick
		// while the modal dialog is open; it stays free to find and click the dialog's check box.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				months.doClick(); // a modal dialog
			}
		});
		// A one-element array, because the anonymous Condition can only write to a captured final
		// local through it.
		final JCheckBox[] dec = new JCheckBox[1];
		waitFor("the months", new Condition() {
			public boolean holds() {
				dec[0] = (JCheckBox) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JCheckBox && "DEC26".equals(((JCheckBox) c).getText());
					}
				});
				return dec[0] != null;
			}
		});
		click(dec[0]);
		click(waitForButton(UI.getString("OK")));

		client.annaBuys("CME", "ES", "DEC26", 2);
		client.annaBuys("CME", "ES", "MAR27", 3);
		// Both DEC26 rows from before the filter was set, and the new DEC26 trade, must also be
		// gone. The loop below therefore checks every row, not only row 0.
		waitFor("the MAR27 trade", new Condition() {
			public boolean holds() {
				return table.getRowCount() > 0 && "ES MAR27".equals(String.valueOf(table.getValueAt(0, 0)));
			}
		});
		Thread.sleep(500);
		for (int row = 0; row < table.getRowCount(); row++) {
			assertEquals("ES MAR27", String.valueOf(table.getValueAt(row, 0)));
		}
		client.host.stop();
	}

	/**
	 * The first three columns as strings, for example "ES DEC26", "5", "6012.50".
	 */
	private static java.util.List<String> line(JTable table, int row) {
		return Arrays.asList(String.valueOf(table.getValueAt(row, 0)), String.valueOf(table.getValueAt(row, 1)),
				String.valueOf(table.getValueAt(row, 2)));
	}
}
