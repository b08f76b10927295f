package com.peltalor.generalgui.ui.orders;

import static com.peltalor.generalgui.ui.orders.HostSession.*;
import static org.junit.Assert.*;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.RFQ;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.message.FillMessage;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.RFQMessage;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

/**
 * The trading jobs of DefaultOrderHandler against the stand-in host: a buy at the offer fills and shows as a fill
 * and a position; a limit away from the market rests, is amended and cancelled; refused and rejected orders give
 * their message; pull all; an RFQ is sent and comes back.
 */
public class DefaultOrderHandlerTest {

	private static Tradable es;
	private static TraderAccount fred01;

	@BeforeClass
	public static void logIn() throws Exception {
		login();
		es = tradable("CME", "ES", "DEC26");
		fred01 = account("FRED01");
		MessagePoster.initialize();
	}

	/** The last message of the kind that reached the message handler (the message bar's source). */
	private static Message lastMessage(final Class<?> kind) throws Exception {
		final Message[] found = new Message[1];
		waitFor("a " + kind.getSimpleName(), new Condition() {
			public boolean holds() {
				ListModel messages = MessageHandler.getMessageHandler().getMessages();
				for (int i = 0; i < messages.getSize(); i++) {
					if (kind.isInstance(messages.getElementAt(i))) {
						found[0] = (Message) messages.getElementAt(i);
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static DefaultOrderHandler handler(Tradable tradable) {
		DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setSelectedTradable(tradable);
		handler.setSelectedAccount(fred01);
		return handler;
	}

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
		final int bought = cl.getTraderPosition(fred01).getBoughtLots();
		Price offer = cl.getPrice(1, false);
		Order order = handler(cl).newOrder(BuySell.BUY, cl, 3, offer, null);
		waitForState(order, OrderInfo.FILLED);

		int row = session.getOrderManager().getFills().getSize() - 1;
		assertEquals(bought + 3, cl.getTraderPosition(fred01).getBoughtLots());
		assertSame(session.getOrderManager().getFills().getElementAt(row), ((FillMessage) lastMessage(FillMessage.class)).getFill());
	}

	@Test
	public void limitAwayFromTheMarketRestsThenIsAmendedAndCancelled() throws Exception {
		DefaultOrderHandler handler = handler(es);
		Price away = es.getPrice(0, false).addTicks(-20);
		Order order = handler.newOrder(BuySell.BUY, es, 1, away, null);
		waitForState(order, OrderInfo.WORKING);

		final Order working = order;
		final Price lower = away.addTicks(-4);
		assertTrue(handler.amendOrder(order, new OrderAmendment(lower), null));
		waitFor("the amended price", new Condition() {
			public boolean holds() {
				return working.getOrderInfo().getPrice().getPrice() == lower.getPrice();
			}
		});
		assertEquals(OrderInfo.WORKING, order.getOrderInfo().getOrderState());

		handler.cancelOrder(order, null);
		waitForState(order, OrderInfo.CANCELLED);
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
		handler.setSelectedAccount(new TraderAccount("ANNA01", "ANNA01", "ANNA01", true));
		Order order = handler.newOrder(BuySell.SELL, es, 1, es.getPrice(1, false), null);
		waitForState(order, OrderInfo.REJECTED);
		try {
			handler.checkOrder(order, false);
			fail("a rejected order passed");
		} catch (OrderException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Unknown account ANNA01"));
		}
	}

	@Test
	public void pullAllCancelsTheWorkingOrdersOfTheContract() throws Exception {
		Tradable gc = tradable("CME", "GC", "APR27");
		DefaultOrderHandler handler = handler(gc);
		Order bid = handler.newOrder(BuySell.BUY, gc, 1, gc.getPrice(0, false).addTicks(-10), null);
		Order offer = handler.newOrder(BuySell.SELL, gc, 1, gc.getPrice(1, false).addTicks(10), null);
		waitForState(bid, OrderInfo.WORKING);
		waitForState(offer, OrderInfo.WORKING);
		handler.getAction(OrderHandler.PULL_CONTRACT_ALL_ACTION).actionPerformed(null);
		waitForState(bid, OrderInfo.CANCELLED);
		waitForState(offer, OrderInfo.CANCELLED);
	}

	@Test
	public void anRfqIsSentAndComesBackAsAnRfq() throws Exception {
		final DefaultListModel rfqs = session.getRfqMonitor("test");
		DefaultOrderHandler handler = handler(es);
		assertTrue(handler.canRfq());
		handler.rfqCME(BuySell.BUY, true, 5);
		waitFor("the RFQ", new Condition() {
			public boolean holds() {
				return rfqs.getSize() > 0;
			}
		});
		RFQ rfq = (RFQ) rfqs.getElementAt(0);
		assertSame(es, rfq.getTradable());
		assertEquals(RFQ.Side.BID, rfq.getSide());
		assertEquals(5, rfq.getPrice().getVolume());
		assertSame(es, ((RFQMessage) lastMessage(RFQMessage.class)).getRfq().getTradable());
	}
}
