package com.peltalor.generalgui.ui.orders;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolsClient;
import com.peltalor.generalgui.ui.shared.OrderGrid;

/**
 * The Status tool in the running client: a limit order away from the market shows as working in its grid; the
 * price's amend ticker moves it on the host, and its Cancel cell cancels it there; the other order stays as it was.
 */
public class StatusToolTest {

	/**
	 * An instance field, so hostOrder can reach client.host.
	 */
	private ToolsClient client;

	@Test
	public void showsAWorkingOrderThenAmendsAndCancelsIt() throws Exception {
		client = new ToolsClient(0);
		Tradable es = ToolsClient.tradable("CME", "ES", "DEC26");
		DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setSelectedTradable(es);
		// another working order first: the grid acts on the row the user works on, not on the first one
		final Order other = handler.newOrder(handler.createOrderSpecification(BuySell.SELL, es, 2,
				es.getPrice(1, false).addTicks(20)), false, null);
		// 20 ticks away, so the host leaves it working. The other order is 20 ticks away on its
		// own side.
		final Price away = es.getPrice(0, false).addTicks(-20);
		final Order order = handler.newOrder(handler.createOrderSpecification(BuySell.BUY, es, 1, away), false, null);

		click(ToolsClient.toolButton(StatusTool.TOOL_NAME));
		waitFor("the order working in the status grid", new Condition() {
			public boolean holds() {
				JTable table = table();
				// Row 1 must hold this order, so every row action below targets the second row and
				// the first order must stay as it was.
				return table != null && table.getRowCount() == 2
						&& ((OrderGrid) SwingUtilities.getAncestorOfClass(OrderGrid.class, table)).getOrder(1) == order
						&& order.getOrderInfo().getOrderState() == OrderInfo.WORKING
						&& other.getOrderInfo().getOrderState() == OrderInfo.WORKING;
			}
		});
		final JTable table = table();
		assertEquals(order.getOrderInfo().getShortDescription(), cell(table, "StatusColStatus"));
		// "0/1": none filled of 1 lot.
		assertEquals("0/1", cell(table, "StatusColFillWork"));
		final String id = order.getOrderInfo().getPATSId();
		// Field 12 of the host's ORDER_STATE line is the state, and field 11 the price (see
		// hostOrder).
		assertEquals("WORKING", hostOrder(id)[12]);

		// the amend ticker of the price cell, four ticks lower, picked with the pointer
		final Price lower = away.addTicks(-4);
		// The column is found by header text, so it still works if the columns are reordered.
		pickFromTicker(table, 1, column(table, "StatusColPrice"), lower.getPrice());
		// The amend may ask for confirmation; confirmUntil answers it.
		confirmUntil("the amended price on the host", new Condition() {
			public boolean holds() {
				String[] state = hostOrder(id);
				return Double.parseDouble(state[11]) == lower.getPrice() && "WORKING".equals(state[12])
						&& order.getOrderInfo().getPrice().getPrice() == lower.getPrice();
			}
		});

		// the Cancel cell of the order
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Rectangle r = table.getCellRect(1, column(table, "StatusColCancel"), false);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
			}
		});
		confirmUntil("the order cancelled on the host", new Condition() {
			public boolean holds() {
				return "CANCELLED".equals(hostOrder(id)[12])
						&& order.getOrderInfo().getOrderState() == OrderInfo.CANCELLED;
			}
		});
		// The status cell follows the order into its cancelled state.
		assertEquals(order.getOrderInfo().getShortDescription(), cell(table, "StatusColStatus"));
		// The other order must still be working on the host, at its own price.
		String[] untouched = hostOrder(other.getOrderInfo().getPATSId());
		assertEquals("WORKING", untouched[12]);
		assertEquals(other.getOrderInfo().getPrice().getPrice(), Double.parseDouble(untouched[11]), 1e-9);
		client.host.stop();
	}

	/** The table of the status window's grid. */
	private static JTable table() {
		return (JTable) find(new Match() {
			public boolean matches(Component c) {
				return c instanceof JTable && SwingUtilities.getAncestorOfClass(StatusWindow.class, c) != null;
			}
		});
	}

	/**
	 * If no header matches, the loop runs past the last column and getColumn throws.
	 */
	private static int column(JTable table, String headerKey) {
		int c = 0;
		while (!UI.getString(headerKey).equals(table.getColumnModel().getColumn(c).getHeaderValue())) {
			c++;
		}
		return c;
	}

	/**
	 * Always row 1, the order under test.
	 */
	private static Object cell(JTable table, String headerKey) {
		return table.getValueAt(1, column(table, headerKey));
	}

	/** Waits for the condition, answering Yes to a confirmation that shows meanwhile. */
	private static void confirmUntil(String what, final Condition condition) throws Exception {
		// The condition is checked first, so Yes is clicked only while it still fails. The click
		// is queued to the event thread because this poll runs off it, and it may be queued again
		// before the dialog closes.
		waitFor(what, new Condition() {
			public boolean holds() throws Exception {
				if (condition.holds()) {
					return true;
				}
				final AbstractButton yes = (AbstractButton) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof AbstractButton && "Yes".equals(((AbstractButton) c).getText());
					}
				});
				if (yes != null) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							yes.doClick();
						}
					});
				}
				return false;
			}
		});
	}

	/**
	 * The host's own ORDER_STATE of the order (fields: ORDER_STATE id ref account exchange commodity contract side
	 * lots filled type price state text), from the orders it replays to a new login of fred.
	 */
	private String[] hostOrder(String id) {
		// Each call is a new login, to which the host replays its orders. Reading up to PONG takes
		// the whole replay, and the last ORDER_STATE line for the id wins.
		try {
			Socket socket = new Socket("127.0.0.1", client.host.getPort());
			try {
				socket.setSoTimeout(10000);
				Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				out.write("LOGIN\tfred\tfred123\t\ttest\nPING\n");
				out.flush();
				String[] found = null;
				String line;
				while (!(line = in.readLine()).equals("PONG")) {
					// The -1 limit keeps trailing empty fields, so an empty text field still
					// counts and the indexes stay aligned.
					String[] f = line.split("\t", -1);
					if (f[0].equals("ORDER_STATE") && f[1].equals(id)) {
						found = f;
					}
				}
				out.write("LOGOUT\n");
				out.flush();
				assertNotNull("order " + id + " on the host", found);
				return found;
			} finally {
				socket.close();
			}
		} catch (java.io.IOException e) {
			// Rethrown unchecked, so hostOrder needs no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
