package com.peltalor.generalgui.filtering;

import static com.peltalor.generalgui.ui.orders.HostSession.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.DefaultOrderTableModel;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.util.MappedListModel;

/**
 * The status filters of the order tables over the orders the host filled, rests and cancelled, shown through the
 * order table model as the order grids show them.
 */
public class OrderStatusFiltersTest {

	private static Order filled, working, cancelled;

	@BeforeClass
	public static void placeOrders() throws Exception {
		login();
		Tradable fgbl = tradable("EUREX", "FGBL", "MAR27");
		DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setSelectedTradable(fgbl);
		handler.setSelectedAccount(account("FRED01"));
		filled = handler.newOrder(BuySell.BUY, fgbl, 1, fgbl.getPrice(1, false), null);
		working = handler.newOrder(BuySell.BUY, fgbl, 2, fgbl.getPrice(0, false).addTicks(-5), null);
		cancelled = handler.newOrder(BuySell.SELL, fgbl, 3, fgbl.getPrice(1, false).addTicks(5), null);
		waitFor("the working orders", new Condition() {
			public boolean holds() {
				return cancelled.getOrderInfo().getOrderState() == OrderInfo.WORKING
						&& working.getOrderInfo().getOrderState() == OrderInfo.WORKING;
			}
		});
		handler.cancelOrder(cancelled, null);
		waitFor("the fill and the cancel", new Condition() {
			public boolean holds() {
				return filled.getOrderInfo().getOrderState() == OrderInfo.FILLED
						&& cancelled.getOrderInfo().getOrderState() == OrderInfo.CANCELLED;
			}
		});
	}

	private static List<Order> shown(AbstractOrderChainFilter filter) {
		MappedListModel view = new MappedListModel(session.getOrderManager().getOrders());
		view.setFilter(filter);
		DefaultOrderTableModel table = new DefaultOrderTableModel(view);
		List<Order> orders = new ArrayList<Order>();
		for (int row = 0; row < table.getRowCount(); row++) {
			orders.add(table.getOrder(row));
		}
		return orders;
	}

	@Test
	public void eachStatusFilterShowsOnlyItsOrders() {
		List<Order> workingOnes = shown(new OrderWorkingOrderFilter());
		assertTrue(workingOnes.contains(working));
		assertFalse(workingOnes.contains(filled));
		assertFalse(workingOnes.contains(cancelled));

		List<Order> filledOnes = shown(new OrderFilledOrderFilter());
		assertTrue(filledOnes.contains(filled));
		assertFalse(filledOnes.contains(working));
		assertFalse(filledOnes.contains(cancelled));

		// the "cancelled" filter takes every order that is done: cancelled or filled
		List<Order> doneOnes = shown(new OrderCancelledOrderFilter());
		assertTrue(doneOnes.contains(cancelled));
		assertTrue(doneOnes.contains(filled));
		assertFalse(doneOnes.contains(working));

		assertFalse(shown(new OrderPartFilledOrderFilter()).contains(filled));
	}

	@Test
	public void filtersChainedAcceptOnlyWhatBothAccept() {
		AbstractOrderChainFilter chain = new OrderCancelledOrderFilter();
		chain.setNextInChain(new OrderFilledOrderFilter());
		assertTrue(chain.accepts(filled));
		assertFalse(chain.accepts(cancelled));
		assertFalse(chain.accepts(working));
		assertFalse(new OrderWorkingOrderFilter().accepts("not an order"));
	}

	@Test
	public void theOrderTableShowsWhatTheHostDid() {
		MappedListModel view = new MappedListModel(session.getOrderManager().getOrders());
		DefaultOrderTableModel table = new DefaultOrderTableModel(view);
		int row = -1;
		for (int i = 0; i < table.getRowCount(); i++) {
			if (table.getOrder(i) == filled) {
				row = i;
			}
		}
		assertEquals(filled.getOrderInfo().getPATSId(), table.getValueAt(row, DefaultOrderTableModel.ORDER_ID));
		assertEquals(filled.getOrderInfo().getShortDescription(), table.getValueAt(row, DefaultOrderTableModel.STATUS));
		assertEquals(Integer.valueOf(1), table.getValueAt(row, DefaultOrderTableModel.FILLED));
		assertEquals("1/0", table.getValueAt(row, DefaultOrderTableModel.FILL_WORK));
	}
}
