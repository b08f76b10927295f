/*
 * Drives the trade and pull button bars and the slave handler directly against a host session,
 * without the toolbar client. A class-wide login through HostSession runs once and looks up the
 * ICE Z MAR27 tradable. Every handler built here then selects that tradable together with account
 * FRED01. The bars are built in the test rather than found on screen. So components are located by
 * walking each bar's own Swing hierarchy.
 */
package com.peltalor.generalgui.ui.orders;

import static com.peltalor.generalgui.ui.orders.HostSession.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.util.config.Config;

/**
 * The bars of a trading window over its order handler: the lots spinner shows the handler's lots, Pull All pulls
 * the working orders; and a slave handler gets its master back from the saved state.
 */
public class TradeBarsTest {

	/**
	 * Shared by all tests and set once in logIn, which BeforeClass runs before any test.
	 */
	private static Tradable z;

	@BeforeClass
	public static void logIn() throws Exception {
		login();
		z = tradable("ICE", "Z", "MAR27");
	}

	private static DefaultOrderHandler handler() {
		DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setSelectedTradable(z);
		handler.setSelectedAccount(account("FRED01"));
		return handler;
	}

	/**
	 * Depth-first, pre-order search: returns c itself when it is of the kind, otherwise the first
	 * match among its descendants in child order, or null when there is none.
	 */
	private static <T> T find(Component c, Class<T> kind) {
		if (kind.isInstance(c)) {
			return kind.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, kind);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theLotsSpinnerShowsTheLotsOfTheHandler() throws Exception {
		final DefaultOrderHandler handler = handler();
		TradeButtonBar bar = new TradeButtonBar(handler);
		// setLots is called on the event thread, and invokeAndWait blocks until it has run before
		// the spinner's text field is read.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				handler.setLots(4);
			}
		});
		assertEquals("4", find(bar.getLotsSpinner(), JTextField.class).getText());
	}

	@Test
	public void pullAllPullsTheWorkingOrdersAfterConfirmation() throws Exception {
		DefaultOrderHandler handler = handler();
		// The bid is placed six ticks below getPrice(0) and the offer six ticks above getPrice(1),
		// and both must reach WORKING before Pull All is tried.
		final Order bid = handler.newOrder(BuySell.BUY, z, 1, z.getPrice(0, false).addTicks(-6), null);
		final Order offer = handler.newOrder(BuySell.SELL, z, 1, z.getPrice(1, false).addTicks(6), null);
		waitFor("the working orders", new Condition() {
			public boolean holds() {
				return bid.getOrderInfo().getOrderState() == OrderInfo.WORKING
						&& offer.getOrderInfo().getOrderState() == OrderInfo.WORKING;
			}
		});
		// The frame only gives the bar a parent; it is never shown and is disposed at the end.
		JFrame frame = new JFrame();
		final PullButtonBar bar = new PullButtonBar(handler);
		frame.add(bar);
		final AbstractButton pullAll = find(bar, com.peltalor.generalgui.ui.comp.PullAllButton.class);
		// The answer is arranged before the click, since the cancels are expected only after the
		// confirmation is answered Yes.
		OrderRulesTest.answer("Yes");
		pullAll.doClick();
		waitFor("the orders cancelled", new Condition() {
			public boolean holds() {
				return bid.getOrderInfo().getOrderState() == OrderInfo.CANCELLED
						&& offer.getOrderInfo().getOrderState() == OrderInfo.CANCELLED;
			}
		});
		frame.dispose();
	}

	@Test
	public void aSlaveHandlerLoadsItsMasterFromTheSavedState() throws Exception {
		DefaultOrderHandler master = handler();
		master.setLots(6);
		// A fixed node under the user preferences, so each run writes to the same place.
		Preferences node = Config.getUserNode().node("slaveTest");
		new SlaveOrderHandler(master).saveState(node);

		// Built with a null master, so only loadState can supply the values checked below: lots 6
		// and the very same z instance.
		SlaveOrderHandler loaded = new SlaveOrderHandler(null);
		loaded.loadState(node);
		assertEquals(6, loaded.getLots());
		assertSame(z, loaded.getSelectedTradable());
	}
}
