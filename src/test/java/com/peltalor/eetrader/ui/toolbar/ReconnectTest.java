package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.selector.SelectorTool;
import com.peltalor.generalgui.ui.selector.SessionNode;
import com.peltalor.eetrader.ui.message.MessageBar;
import com.peltalor.host.TradingHost;

/**
 * The link to the host (and its price feed) is lost after the login: the
 * message bar shows the lost connection, the session connects and logs in
 * again once a host answers on the same ports, and the "regained" message
 * waits for its Ack. The selector's exchange light follows the link; an order placed with
 * the host started again works, though that host numbers its orders anew.
 */
public class ReconnectTest {

	@Test
	public void lostLinkRegainedAndAcknowledged() throws Exception {
		System.setProperty("host.tickMillis", "0");
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		// The ports are kept so the second host listens where the client already connects.
		final int port = host.getPort();
		final int pricePort = host.getPricePort();
		startClient();
		logIn(host, true, "fred", "fred123");
		waitFor("the price feed connected", new Condition() {
			public boolean holds() {
				return SessionContext.getSessionContext().getSession().getPriceFeed().getLinkState() == 3;
			}
		});

		final Tradable es = ToolsClient.tradable("CME", "ES", "DEC26");
		final DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setSelectedTradable(es);
		// A one-lot buy 20 ticks under es.getPrice(0, false), placed before the link breaks.
		handler.newOrder(handler.createOrderSpecification(BuySell.BUY, es, 1, es.getPrice(0, false).addTicks(-20)), false, null);
		click(ToolsClient.toolButton(SelectorTool.TOOL_NAME));
		// The light's colour is sampled while connected. The checks below only compare colours
		// against it.
		final Point light = exchangeLight();
		final Robot robot = new Robot();
		final Color connected = robot.getPixelColor(light.x, light.y);

		// the host goes down: the links break without a LOGOUT (a LOGOUT is a forced logout)
		host.stop();
		// The bar's text is matched up to the first "{" of the message, since the rest is filled
		// in at run time.
		final String lostPrefix = prefix("LOST_CONNECTION");
		waitFor("the lost connection in the message bar and the exchange's light", new Condition() {
			public boolean holds() {
				// Both the message and a changed pixel colour are needed, because the bar and the
				// light are updated separately.
				return PriceAlarmTest.messageBarText().startsWith(lostPrefix) && !connected.equals(robot.getPixelColor(light.x, light.y));
			}
		});

		// A new host on the same ports. It numbers its orders from the start again.
		final TradingHost again = new TradingHost(port, pricePort, null);
		again.start();
		// shown once both links are up and the host has let fred in again
		final String regainedPrefix = prefix("CONNECTION_WAS_LOST_SHORT");
		final AbstractButton[] ack = new AbstractButton[1];
		waitFor("the regained connection and its Ack", new Condition() {
			public boolean holds() {
				ack[0] = messageBarAck();
				return ack[0] != null && PriceAlarmTest.messageBarText().startsWith(regainedPrefix);
			}
		});
		// A null exitStatus shows the client did not end: the lost link did not force a logout.
		assertNull("no forced logout", exitStatus);
		waitFor("the exchange's light connected again", new Condition() {
			public boolean holds() {
				return connected.equals(robot.getPixelColor(light.x, light.y));
			}
		});
		// The same order placed with the new host must reach WORKING, even though its numbering
		// starts over.
		final Order after = handler.newOrder(handler.createOrderSpecification(BuySell.BUY, es, 1, es.getPrice(0, false).addTicks(-20)), false, null);
		waitFor("the order placed after the restart working", new Condition() {
			public boolean holds() {
				return after.getOrderInfo().getOrderState() == OrderInfo.WORKING;
			}
		});
		// The Ack is clicked last, since the regained message stays until it is acknowledged.
		click(ack[0]);
		waitFor("the message gone", new Condition() {
			public boolean holds() {
				String text = PriceAlarmTest.messageBarText();
				// Neither message may remain in the bar, and the Ack must be hidden.
				return !text.startsWith(regainedPrefix) && !text.startsWith(lostPrefix) && !ack[0].isShowing();
			}
		});
		assertNull("no forced logout", exitStatus);
		again.stop();
	}

	/** The middle of the first exchange's light in the selector tree, on the screen (the window moved clear of others). */
	private static Point exchangeLight() throws Exception {
		// Waits for a selector tree whose root is a SessionNode and that has at least one row, the
		// first exchange.
		final JTree tree = (JTree) waitForComponent(new Match() {
			public boolean matches(Component c) {
				return c instanceof JTree && ((JTree) c).getModel().getRoot() instanceof SessionNode && ((JTree) c).getRowCount() > 0;
			}
		});
		final Point p = new Point();
		onEdt(new Runnable() {
			public void run() {
				Window w = SwingUtilities.getWindowAncestor(tree);
				// The window is moved to (700, 300) and raised so no other window covers the light
				// that the Robot samples.
				w.setLocation(700, 300);
				w.toFront();
				Rectangle row = tree.getRowBounds(0);
				// The light is taken as a square as wide as the row is high, at the row's start.
				// For a row at x = 20, y = 0 and 16 high, the middle is (28, 8).
				p.setLocation(row.x + row.height / 2, row.y + row.height / 2);
			}
		});
		// Waits for the move and the repaint before screen coordinates are read and pixels are
		// sampled.
		Thread.sleep(1000);
		onEdt(new Runnable() {
			public void run() {
				// Converted only after the move, so the point is where the light now is on the
				// screen.
				SwingUtilities.convertPointToScreen(p, tree);
			}
		});
		return p;
	}

	/** The Ack button beside the message bar's text, when it shows. */
	private static AbstractButton messageBarAck() {
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && f instanceof JFrame) {
				Component label = find(((JFrame) f).getRootPane(), new Match() {
					public boolean matches(Component c) {
						return c instanceof JLabel && SwingUtilities.getAncestorOfClass(MessageBar.class, c) != null;
					}
				});
				if (label != null) {
					// The Ack button is a sibling of the bar's label, under the same parent.
					for (Component c : label.getParent().getComponents()) {
						if (c instanceof AbstractButton && c.isShowing() && UI.getString("MessageBarAckButton").equals(((AbstractButton) c).getText())) {
							return (AbstractButton) c;
						}
					}
				}
			}
		}
		return null;
	}

	private static String prefix(String key) {
		String text = UI.getString(key);
		// The text before the first "{". For example, "Lost {0}" gives "Lost ". A text with no "{"
		// makes substring throw.
		return text.substring(0, text.indexOf("{"));
	}
}
