package com.peltalor.generalgui.ui.orders;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderCollector;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderMatrix.BULK_ORDER_COLUMN;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.config.Config;

/**
 * The Bulk Order tool in the running client: a csv file of two orders and a row of a contract that does not
 * exist is opened in the window's file chooser and shown; Place sends the two orders, which work at the host,
 * and reports the third row in the window's message bar as the order rules refuse it; Save writes the three rows
 * to another file, which reads back as they were.
 */
public class BulkOrderToolTest {

	@Test
	public void placesTheOrdersOfACsvFileReportsARefusedRowAndSavesTheRows() throws Exception {
		ToolsClient client = new ToolsClient(0);
		// Both files go in the application directory; the input is written fresh each run.
		File in = new File(Config.getApplicationDirectory(), "bulk.csv");
		final File out = new File(Config.getApplicationDirectory(), "saved.csv");
		FileWriter writer = new FileWriter(in);
		// quoted values (a comma kept inside the quotes) and CR LF line ends, as spreadsheets write them
		writer.write("BUY,2,LIMIT,6000.00,,,CME,ES,DEC26,FRED02\n" + "BUY,1,LIMIT,6000.00,,,CME,ES,DEC99,FRED02\n"
				+ "\"SELL\",1,LIMIT,\"6030.00\",,,CME,ES,DEC26,FRED02,,\"ref, 3\"\r\n");
		writer.close();

		click(ToolsClient.toolButton(BulkOrderTool.TOOL_NAME));
		// Set by the condition, which finds the window once it shows.
		final BulkOrderWindow[] window = new BulkOrderWindow[1];
		waitFor("the bulk order window", new Condition() {
			public boolean holds() {
				window[0] = (BulkOrderWindow) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof BulkOrderWindow;
					}
				});
				return window[0] != null;
			}
		});
		choose(button(window[0], UI.getString("BulkOrderOpen")), in);
		final JTable table = (JTable) find(window[0], kind(JTable.class));
		waitFor("the three rows", new Condition() {
			public boolean holds() {
				return table.getRowCount() == 3;
			}
		});
		// The row that will be refused is still shown as read.
		assertEquals("DEC99", table.getValueAt(1, BULK_ORDER_COLUMN.MATURITY.getIndex()));
		// The quotes are taken off and the comma inside them is kept.
		assertEquals("ref, 3", table.getValueAt(2, BULK_ORDER_COLUMN.REFERENCE.getIndex()));

		click(button(window[0], UI.getString("BulkOrderPlace")));
		// The message counts rows from 1: the DEC99 row has index 1 and is reported as row 2.
		final String refused = MessageFormat.format(UI.getString("BulkOrderRowError"), 2, UI.getString("OrderNoTradable"));
		waitFor("the refused row in the message bar", new Condition() {
			public boolean holds() {
				return find(window[0].getStatusBar(), new Match() {
					public boolean matches(Component c) {
						return c instanceof JLabel && refused.equals(((JLabel) c).getText());
					}
				}) != null;
			}
		});
		final ListModel orders = SessionContext.getSessionContext().getSession().getOrderManager().getOrders();
		waitFor("the two orders working at the host", new Condition() {
			public boolean holds() {
				// Exactly two orders: the refused row never becomes an order.
				if (orders.getSize() != 2) {
					return false;
				}
				for (int i = 0; i < 2; i++) {
					OrderInfo info = ((Order) orders.getElementAt(i)).getOrderInfo();
					// Both orders must be working and on FRED02, the account in each row's last
					// column.
					if (info.getOrderState() != OrderInfo.WORKING || !"FRED02".equals(info.getTraderAccount().getName())) {
						return false;
					}
				}
				return true;
			}
		});
		// The orders keep the file's order: BUY 2 first, the SELL at 6030 second.
		Order first = (Order) orders.getElementAt(0);
		assertEquals(BuySell.BUY, first.getBuySell());
		assertEquals(2, first.getOrderInfo().getLots());
		// Prices are doubles, so they are compared within 1e-9.
		assertEquals(6030.0, ((Order) orders.getElementAt(1)).getOrderInfo().getPrice().getPrice(), 1e-9);

		choose(button(window[0], UI.getString("BulkOrderSave")), out);
		waitFor("the saved file", new Condition() {
			public boolean holds() {
				// The wait ends once the file has content.
				return out.length() > 0;
			}
		});
		// All three rows are saved, the refused one included.
		List<BulkOrder> saved = new BulkOrderCollector(out.getPath()).getItems();
		assertEquals(3, saved.size());
		assertEquals("2", saved.get(0).getLots());
		assertEquals("DEC99", saved.get(1).getMaturity());
		// The quotes of the input do not come back.
		assertEquals("SELL", saved.get(2).getBuySell());
		assertEquals("6030.00", saved.get(2).getPrice1());
		assertEquals("ref, 3", saved.get(2).getReference());
		client.host.stop();
	}

	private static AbstractButton button(Component root, final String text) {
		return (AbstractButton) find(root, new Match() {
			public boolean matches(Component c) {
				return c instanceof AbstractButton && text.equals(((AbstractButton) c).getText());
			}
		});
	}

	/** Clicks the button, then types the file's path into the file chooser that opens and approves it. */
	private static void choose(final AbstractButton button, File file) throws Exception {
		// The chooser is modal, so the click runs later and the test thread is free to find it.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				button.doClick(); // the chooser is modal
			}
		});
		final JFileChooser[] chooser = new JFileChooser[1];
		waitFor("the file chooser", new Condition() {
			public boolean holds() {
				chooser[0] = (JFileChooser) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JFileChooser;
					}
				});
				return chooser[0] != null;
			}
		});
		// The first text field found in the chooser takes the path.
		type((JTextField) find(chooser[0], new Match() {
			public boolean matches(Component c) {
				return c instanceof JTextField;
			}
		}), file.getPath());
		// The approve button's text comes from the chooser's UI, so it follows the look and feel
		// and the locale.
		click(button(chooser[0], chooser[0].getUI().getApproveButtonText(chooser[0])));
	}
}
