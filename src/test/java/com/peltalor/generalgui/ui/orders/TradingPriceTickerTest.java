package com.peltalor.generalgui.ui.orders;

import static com.peltalor.generalgui.ui.orders.HostSession.*;
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListModel;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;

/**
 * The price ticker of a grid cell: the price the user picks in it is traded through the cell's trade initiator.
 */
public class TradingPriceTickerTest {

	@Test
	public void thePickedPriceIsTradedAndRests() throws Exception {
		login();
		final Tradable cl = tradable("CME", "CL", "JAN27");
		final DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setSelectedTradable(cl);
		handler.setSelectedAccount(account("FRED02"));
		handler.setLots(2);
		final OrderException[] failure = new OrderException[1];
		final TradingPriceTicker ticker = new TradingPriceTicker(handler) {
			protected void handleOrderException(OrderException e) {
				failure[0] = e;
			}
		};
		final Price away = cl.getPrice(0, false).addTicks(-6);
		final ListModel orders = session.getOrderManager().getOrders();
		final int before = orders.getSize();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				DesktopController controller = DesktopController.getInstance();
				if (controller.getActiveDesktop() == null) {
					Desktop desktop = controller.createDesktop();
					controller.setActiveDesktop(desktop);
				}
				JFrame frame = new JFrame();
				JPanel cell = new JPanel();
				frame.add(cell);
				frame.setSize(200, 100);
				frame.setVisible(true);
				ticker.displayTicker(cell, new Rectangle(0, 0, 60, 20), cl, away, ClickOnTradeButton.INSTANCE,
						ClickOnTradeButton.INSTANCE);
				ticker.actionPerformed(new ActionEvent(cell, ActionEvent.ACTION_PERFORMED, PriceTicker.TICKER_VALUE_SELECTED));
			}
		});
		waitFor("the order", new Condition() {
			public boolean holds() {
				return failure[0] != null || orders.getSize() > before;
			}
		});
		assertNull(failure[0]);
		final Order order = (Order) orders.getElementAt(orders.getSize() - 1);
		waitFor("the order working", new Condition() {
			public boolean holds() {
				return order.getOrderInfo().getOrderState() == OrderInfo.WORKING;
			}
		});
		assertEquals(BuySell.BUY, order.getBuySell());
		assertEquals(2, order.getOrderInfo().getLots());
		assertEquals(away.getPrice(), order.getOrderInfo().getPrice().getPrice(), 1e-9);
	}
}
