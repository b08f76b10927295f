/*
 * Tests DefaultOrderHandler without windows, against a TradingHost that HostSession logs fred in
 * to once for the class. ES DEC26 and the FRED01 account are looked up before any test runs. Each
 * test builds its own handler for a tradable and FRED01 and sends an order through newOrder. It
 * then polls the order's state for the host's answer.
 */
package com.peltalor.generalgui.ui.orders;

import static com.peltalor.generalgui.ui.orders.HostSession.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.message.FillMessage;
import com.peltalor.eetrader.ui.message.MessagePoster;

/**
 * The trading jobs of DefaultOrderHandler against the stand-in host: a buy at the offer fills and shows as a fill
 * and a position; refused and rejected orders give their message. (The Status tool's test amends and cancels, the
 * trade bars' test pulls all, the RFQ ticket's test sends an RFQ.)
 */
public class DefaultOrderHandlerTest {

	/**
	 * Shared by all tests and set once in logIn.
	 */
	private static Tradable es;
	private static TraderAccount fred01;

	@BeforeClass
	public static void logIn() throws Exception {
		login();
		es = tradable("CME", "ES", "DEC26");
		fred01 = account("FRED01");
		MessagePoster.initialize();
	}

	private static DefaultOrderHandler handler(Tradable tradable) {
		DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setSelectedTradable(tradable);
		handler.setSelectedAccount(fred01);
		return handler;
	}

	/**
	 * Polls the order's state through HostSession.waitFor every 50 ms for up to 20 seconds; on
	 * timeout it fails with an AssertionError naming the state number.
	 */
	private static void waitForState(final Order order, final int state) throws Exception {
		waitFor("order state " + state, new Condition() {
			public boolean holds() {
				return order.getOrderInfo().getOrderState() == state;
			}
		});
	}

	@Test
	public void buyAtTheOfferFillsAndShowsAsFillAndPosition() throws Exception {
		Tradable cl = tradable("CME", "CL", "FEB27");
		// Read before the order because earlier tests can leave a position, so the check is on the
		// increase: a position of 2 bought must become 5.
		final int bought = cl.getTraderPosition(fred01).getBoughtLots();
		Price offer = cl.getPrice(1, false);
		Order order = handler(cl).newOrder(BuySell.BUY, cl, 3, offer, null);
		waitForState(order, OrderInfo.FILLED);

		// The fill is taken as the last row of the session's fills, and it must be the very object
		// that the last FillMessage carries.
		int row = session.getOrderManager().getFills().getSize() - 1;
		assertEquals(bought + 3, cl.getTraderPosition(fred01).getBoughtLots());
		assertSame(session.getOrderManager().getFills().getElementAt(row), ((FillMessage) lastMessage(FillMessage.class)).getFill());
	}

	@Test
	public void anOrderWithoutLotsIsRefusedWithItsMessage() throws Exception {
		try {
			handler(es).newOrder(BuySell.BUY, es, 0, es.getPrice(1, false), null);
			fail("an order of no lots was sent");
		} catch (OrderException e) {
			assertEquals(DirectTradeAction.ZERO_LOTS, e.getMessage());
		}
	}

	@Test
	public void anOrderTheHostRejectsShowsTheHostsReason() throws Exception {
		DefaultOrderHandler handler = handler(es);
		// An account made up here, so the host answers with an unknown-account rejection instead
		// of filling the order.
		handler.setSelectedAccount(new TraderAccount("ANNA01", "ANNA01", "ANNA01", true));
		Order order = handler.newOrder(BuySell.SELL, es, 1, es.getPrice(1, false), null);
		waitForState(order, OrderInfo.REJECTED);
		try {
			// checkOrder on a rejected order is expected to throw with the host's reason in its
			// message.
			handler.checkOrder(order, false);
			fail("a rejected order passed");
		} catch (OrderException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Unknown account ANNA01"));
		}
	}
}
