/*
 * Checks DefaultOrderHandler's client-side order rules against a logged-in session. With a price
 * check of 4 ticks, a price 4 ticks from the last trade passes and one 5 ticks away asks the user;
 * the confirmation sends the order only on Yes. Dialogs are answered by answer, which must be
 * started before the call that opens the modal dialog. A last test checks what each
 * TradeActionCreator creates.
 */
package com.peltalor.generalgui.ui.orders;

import static com.peltalor.generalgui.ui.orders.HostSession.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ClientDriver;
import com.peltalor.generalgui.ui.settings.GUISettings;

/**
 * The rules an order passes before it goes to the host: the price check against the last traded price and the
 * order confirmation, each answered by the user; and the trade actions named in the ui resources.
 */
public class OrderRulesTest {

	private static Tradable es;
	/**
	 * An empty frame used only as the owner handed to the dialogs.
	 */
	private static JFrame parent;

	@BeforeClass
	public static void logIn() throws Exception {
		login();
		es = tradable("CME", "ES", "MAR27");
		parent = new JFrame();
	}

	private static DefaultOrderHandler handler() {
		DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setSelectedTradable(es);
		handler.setSelectedAccount(account("FRED01"));
		return handler;
	}

	/** Presses the button of the next dialog that shows, from another thread; the text of the dialog is kept. */
	static StringBuilder answer(final String button) {
		// The builder is returned at once and filled later by the thread, so it is read only after
		// the blocking newOrder has returned.
		final StringBuilder text = new StringBuilder();
		Thread t = new Thread() {
			public void run() {
				try {
					final AbstractButton[] b = new AbstractButton[1];
					waitFor("a dialog", new Condition() {
						public boolean holds() {
							for (Window w : Window.getWindows()) {
								// Every shown dialog is searched on each poll, so text gains
								// labels on every poll and can hold repeats; the tests only check
								// that it contains a price.
								if (w instanceof JDialog && ClientDriver.isShown(w)) {
									b[0] = find(w, button, text);
								}
							}
							return b[0] != null;
						}
					});
					// The click runs on the event thread, and invokeAndWait returns once it is
					// done.
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							b[0].doClick();
						}
					});
				} catch (Exception e) {
					// Errors, such as no dialog within 20 seconds, are only printed, because this
					// thread is not the test's thread.
					e.printStackTrace();
				}
			}
		};
		// Daemon, so a thread still waiting for a dialog does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return text;
	}

	/**
	 * Depth-first over the component tree, appending each JLabel's text and, after its children,
	 * each JOptionPane's message. It returns the first button in that order whose text equals
	 * button.
	 */
	private static AbstractButton find(Component c, String button, StringBuilder text) {
		if (c instanceof JLabel) {
			text.append(((JLabel) c).getText()).append(' ');
		}
		if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())) {
			return (AbstractButton) c;
		}
		AbstractButton found = null;
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				AbstractButton b = find(child, button, text);
				// Keeps the first match but goes on through the remaining children, so their texts
				// still reach the builder.
				found = found == null ? b : found;
			}
		}
		if (c instanceof javax.swing.JOptionPane) {
			text.append(((javax.swing.JOptionPane) c).getMessage()).append(' ');
		}
		return found;
	}

	@Test
	public void aPriceFurtherFromTheLastTradeThanThePriceCheckIsSentOnlyWhenTheUserAgrees() throws Exception {
		// The 4-tick check is cleared in finally, so later tests see no price check for this
		// contract.
		GUISettings.getContractSettings().setOrderPriceCheck(es, Integer.valueOf(4));
		try {
			DefaultOrderHandler handler = handler();
			Price last = es.getPrice(5, false);
			// 4 ticks below the last price is within the check of 4, so verifyOrderPrice passes it
			// without asking.
			OrderSpecification near = handler.createOrderSpecification(BuySell.BUY, es, 1, last.addTicks(-4));
			assertTrue(DefaultOrderHandler.verifyOrderPrice(near, parent));

			// Switched back on in finally, so the setting does not carry over to other tests.
			GUISettings.getTradingSettings().setDialogToBeShown(0, false);
			int orders = session.getOrderManager().getOrders().getSize();
			// 5 ticks is one past the check; No makes newOrder return null.
			StringBuilder text = answer("No");
			assertNull(handler.newOrder(BuySell.BUY, es, 1, last.addTicks(-5), parent));
			// The dialog's text must name the refused price.
			assertTrue(text.toString(), text.toString().contains(last.addTicks(-5).toString()));
			assertEquals(orders, session.getOrderManager().getOrders().getSize());
		} finally {
			GUISettings.getContractSettings().setOrderPriceCheck(es, null);
			GUISettings.getTradingSettings().setDialogToBeShown(0, true);
		}
	}

	@Test
	public void theConfirmationSendsTheOrderOnYesOnly() throws Exception {
		DefaultOrderHandler handler = handler();
		// The same specification is sent twice; the order count is taken once and may grow only
		// after the Yes.
		OrderSpecification spec = handler.createOrderSpecification(BuySell.SELL, es, 2, es.getPrice(1, false).addTicks(8));
		int orders = session.getOrderManager().getOrders().getSize();
		answer("No");
		// Passing true makes newOrder ask for confirmation; the thread answers No, so null comes
		// back and no order is added.
		assertNull(handler.newOrder(spec, true, parent));
		assertEquals(orders, session.getOrderManager().getOrders().getSize());

		answer("Yes");
		Order order = handler.newOrder(spec, true, parent);
		assertNotNull(order);
		assertEquals(orders + 1, session.getOrderManager().getOrders().getSize());
		assertEquals(2, order.getOrderInfo().getLots());
	}

	@Test
	public void theTradeActionsNamedInTheResourcesAreCreated() {
		assertTrue(TradeActionCreator.DIRECT_TRADE.create() instanceof DirectTradeAction);
		// the ticket actions, without classes of their own, confirm the order as CONFIRM_TRADE does
		for (TradeActionCreator confirming : new TradeActionCreator[] { TradeActionCreator.CONFIRM_TRADE,
				TradeActionCreator.TICKET_TRADE, TradeActionCreator.ONE_SIDE_TICKET_TRADE }) {
			// Each of the three creators must produce a DirectTradeAction whose confirm() is true;
			// the creator's name is the failure message.
			assertTrue(confirming.getName(), ((DirectTradeAction) confirming.create()).confirm());
		}
		assertTrue(TradeActionCreator.CANCEL_ORDERS_ACTION.create() instanceof CancelOrdersAction);
		assertTrue(TradeActionCreator.NO_ACTION.create() instanceof NoAction);
	}
}
