/*
 * Recolours a price cell in place by writing display-setting colours into slots 0 and 1 of the
 * caller's array, based on the price's type code, how recently it changed and its direction. For
 * the two order-side types it first calls isOrderOnMarket, which checks the selected account's
 * position for working quantity at that price. That check needs setOrderHandler to have been
 * called; until then every price counts as having no order. The colour table and the
 * change-highlight window are read from the global display settings on every call.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.OrderPositionEntry;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderPosition;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Color;
import java.util.HashMap;

public class PriceColorRuleHelper {
	
	/**
	 * Stays null until setOrderHandler is called, and isOrderOnMarket then reports no order for
	 * every price.
	 */
	OrderHandler orderHandler;
	private HashMap<Tradable, Integer> contractTotalVolMap = new HashMap<>();
	
	/**
	 * The TAG state means the TAG position's working quantity at the price differs from the
	 * position's own entry.
	 */
	private enum OrderOnMarket {
		TAG_ORDER_ON_MARKET,
		ORDER_ON_MARKET, 
		NO_ORDER_ON_MARKET
	}

	/**
	 * Only a non-zero working quantity in the TAG position counts as an order. If the plain entry
	 * matches it, the result is ORDER_ON_MARKET, otherwise TAG_ORDER_ON_MARKET. For example, TAG 5
	 * with no plain entry (0) gives TAG, and TAG 5 with entry 5 gives ORDER. A null price,
	 * handler, account or position short-circuits to NO_ORDER_ON_MARKET.
	 */
	private OrderOnMarket isOrderOnMarket(Tradable tradable, Price price,
			boolean bid) {
		if (price == null || orderHandler == null
				|| orderHandler.getSelectedAccount() == null)
			return OrderOnMarket.NO_ORDER_ON_MARKET;
		TraderPosition pos = tradable.getTraderPosition(orderHandler
				.getSelectedAccount());
		if (pos == null)
			return OrderOnMarket.NO_ORDER_ON_MARKET;
		OrderPositionEntry entry = pos.getOrderPositionEntry(price);
		OrderPositionEntry tagEntry = pos.getTAGPosition().getOrderPositionEntry(price);
		int tagWorking = tagEntry ==null? 0 : tagEntry.getWorkingOrderQuantity(bid);
		if(tagWorking != 0){
			int working = entry == null? 0 : entry.getWorkingOrderQuantity(bid);
			if(tagWorking != working) return OrderOnMarket.TAG_ORDER_ON_MARKET;
			else return OrderOnMarket.ORDER_ON_MARKET;
		}
		return OrderOnMarket.NO_ORDER_ON_MARKET;
	}

	/**
	 * Override default colouring in some circumstances, based on price changes
	 * and possible types (bid, ask, last, etc).
	 * 
	 * @param price
	 *            the price in question.
	 * @param colors
	 *            currently selected colours, possibly overriden here even if
	 *            not used.
	 */
	public void overridePriceColors(Price price, Tradable tradable,
			Color[] colors) {
		GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
		long time = System.currentTimeMillis();
		// The setting is in seconds. With a setting of 3 the window is 3000 ms, so a change 2500
		// ms ago counts as recent.
		boolean recentChange = time - price.getChangeTime() < displaySettings
				.getPriceChangeColorTime() * 1000;
		int direction = price.getDirection();
		int priceType = price.getType();

		// Slightly kludgy type conversions here, assuming that bids/offers will
		// be in the specified ranges.
		if (priceType >= 30 && priceType < 50 || priceType == 2)
			priceType = 0;
		else if (priceType >= 50 && priceType < 70 || priceType == 3)
			priceType = 1;

		// After remapping, 0 is handled as the bid side and 1 as the offer side, and 5 has its own
		// rules. Any other type leaves the caller's colours untouched.
		switch (priceType) {
		case 0:
			OrderOnMarket orderOnMarket = isOrderOnMarket(tradable, price, true);
			// A TAG-only order gets the order style only when the TAG market indicator is enabled.
			// Otherwise it falls through to the normal bid colours.
			if (orderOnMarket == OrderOnMarket.ORDER_ON_MARKET || (orderOnMarket == OrderOnMarket.TAG_ORDER_ON_MARKET && displaySettings.tagMarketIndicator())) {
				// We have an order on the market so we want to show it in the "bidOrder" style
				colors[1] = displaySettings.getColor(6);
				colors[0] = displaySettings.getColor(7);
			} else {
				colors[1] = displaySettings.getColor(1);
				colors[0] = displaySettings.getColor(0);
				// Only directions 1 and 2 override the base colours. Implied colouring applies
				// only when there is no recent change, so a recent move always takes precedence.
				if (recentChange) {
					switch (direction) {
					case 1:
						colors[1] = displaySettings
								.getColor(3);
						colors[0] = displaySettings
								.getColor(2);
						break;
					case 2:
						colors[1] = displaySettings
								.getColor(5);
						colors[0] = displaySettings
								.getColor(4);
						break;
					}
				} else if (price.isImplied()) {
					colors[1] = displaySettings
							.getColor(9);
					colors[0] = displaySettings
							.getColor(8);
				}
			} 
			break;
		case 1:
			// Mirrors the bid case, querying the offer side and using the offer set of colour
			// indices.
			orderOnMarket = isOrderOnMarket(tradable, price, false);
			if (orderOnMarket == OrderOnMarket.ORDER_ON_MARKET || (orderOnMarket == OrderOnMarket.TAG_ORDER_ON_MARKET && displaySettings.tagMarketIndicator())) {
				// We have an order on the market so we want to show it in
				// the
				// "offerOrder" style
				colors[1] = displaySettings
						.getColor(18);
				colors[0] = displaySettings
						.getColor(19);
			} else {
				colors[1] = displaySettings.getColor(13);
				colors[0] = displaySettings.getColor(12);
				if (recentChange) {
					switch (direction) {
					case 1:
						colors[1] = displaySettings
								.getColor(15);
						colors[0] = displaySettings
								.getColor(14);
						break;
					case 2:
						colors[1] = displaySettings
								.getColor(17);
						colors[0] = displaySettings
								.getColor(16);
						break;
					}
				} else if (price.isImplied()) {
					colors[1] = displaySettings
							.getColor(21);
					colors[0] = displaySettings
							.getColor(20);
				}
			}
			break;
		// By default only slot 0 is set, and slot 1 keeps whatever the caller passed. Slot 1
		// changes only on a recent move in direction 1 or 2, or under the volume rule below.
		case 5:
			colors[0] = displaySettings
					.getColor(24);
			if (recentChange) {
				switch (direction) {
				case 1:
					colors[0] = displaySettings
							.getColor(25);
					colors[1] = displaySettings
							.getColor(28);
					break;
				case 2:
					colors[0] = displaySettings
							.getColor(26);
					colors[1] = displaySettings
							.getColor(29);
					break;
				}
			} else {
				// A price that has not moved recently still gets highlighted if the tradable's
				// price 25 changed within the same time window, provided the setting is enabled.
				if (displaySettings.isLastVolumeColourChangeSet()
						&& !price.hasPriceMoved()) {
					Price tp = tradable.getPrice(25);
					if (tp != null) {
						boolean tpRecentChange = time - tp.getChangeTime() < displaySettings
								.getPriceChangeColorTime() * 1000;
						if (tpRecentChange) {
							colors[0] = displaySettings
									.getColor(27);
							colors[1] = displaySettings
									.getColor(30);
						}
					}
				}
			}
			break;
		}
	}

	public void setOrderHandler(OrderHandler orderHandler) {
		this.orderHandler = orderHandler;
	}

}
