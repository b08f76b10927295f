/*
 * Checks PriceColorRuleHelper against a host session, using the price at index 0 of ICE I SEP27.
 * While the handler has a working buy order at that price, the colours the helper writes there
 * must change. Each check passes a fresh two-slot array to overridePriceColors, so only what the
 * helper writes is compared. Slot 1 is compared with display colour 6 and slot 0 with colour 7.
 */
package com.peltalor.generalgui.ui.rendering;

import static com.peltalor.generalgui.ui.orders.HostSession.*;
import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;

/**
 * The grid's price colours follow the state of the user's orders: a working bid at the best bid shows in the
 * bid-order colours, and no more once the host cancelled it.
 */
public class PriceColorRuleHelperTest {

	/**
	 * A new array on each call, so colours from an earlier call cannot carry over into a later
	 * check.
	 */
	private static Color[] colours(PriceColorRuleHelper helper, Tradable t) {
		Color[] colours = new Color[2];
		helper.overridePriceColors(t.getPrice(0, false), t, colours);
		return colours;
	}

	@Test
	public void aWorkingBidShowsInTheBidOrderColoursUntilCancelled() throws Exception {
		login();
		Tradable i = tradable("ICE", "I", "SEP27");
		DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setSelectedTradable(i);
		handler.setSelectedAccount(account("FRED01"));
		PriceColorRuleHelper helper = new PriceColorRuleHelper();
		helper.setOrderHandler(handler);
		GUIDisplaySettings display = GUISettings.getDisplaySettings();
		Color bidOrder = display.getColor(6);
		// Before any order exists, slot 1 must not already hold the bid-order colour, or the later
		// equality would prove nothing.
		assertFalse(bidOrder.equals(colours(helper, i)[1]));

		final Order order = handler.newOrder(BuySell.BUY, i, 4, i.getPrice(0, false), null);
		waitFor("the working bid", new Condition() {
			public boolean holds() {
				return order.getOrderInfo().getOrderState() == OrderInfo.WORKING;
			}
		});
		assertEquals(bidOrder, colours(helper, i)[1]);
		assertEquals(display.getColor(7), colours(helper, i)[0]);

		// Cancelled through the same handler the helper reads, then polled until the order state
		// is CANCELLED before the colours are checked again.
		handler.cancelOrder(order, null);
		waitFor("the cancel", new Condition() {
			public boolean holds() {
				return order.getOrderInfo().getOrderState() == OrderInfo.CANCELLED;
			}
		});
		assertFalse(bidOrder.equals(colours(helper, i)[1]));
	}
}
