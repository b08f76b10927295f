package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.VolumeTicker;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public abstract class TradingVolumeTicker implements ActionListener {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	private Tradable tickerTradable;

	private TradeInitiator leftClick;

	private TradeInitiator rightClick;

	private OrderHandler orderHandler;

	private VolumeTicker volumeTicker;

	private Price price;

	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("ValueSelected")) {
			handleTickerVolumeSelection(true);
		}
		if (e.getActionCommand().equals("ValueRightSelected")) {
			handleTickerVolumeSelection(false);
		}
	}

	public TradingVolumeTicker(OrderHandler orderHandler) {
		this.orderHandler = orderHandler;
	}

	/**
	 * Displays the ticker
	 * 
	 * @param comp
	 *            the parent which to which the ticker relates
	 * @param rect
	 *            the current location of the tradable
	 * @param tradable
	 *            the tradable which the ticker will be trading with
	 * @param leftClick
	 *            the action to call when a left click is received
	 * @param rightClick
	 *            the action to call when a right click is received
	 */
	public void displayTicker(Component comp, Rectangle rect, Tradable tradable, TradeInitiator leftClick, TradeInitiator rightClick) {
		this.leftClick = leftClick;
		this.rightClick = rightClick;
		int location;
		VolumeTicker.TickerType tickerType;
		BuySell buySell = leftClick.getBuySell(orderHandler);
		if (buySell == BuySell.BUY) {
			location = 4;
			tickerType = VolumeTicker.TickerType.BUY_TICKER;
		}
		else {
			location = 2;
			tickerType = VolumeTicker.TickerType.SELL_TICKER;
		}

		tickerTradable = tradable;

		volumeTicker = VolumeTicker.show(comp, rect, location, tradable, tickerType, this);
	}

	protected void handleTickerVolumeSelection(boolean countSelectionLots) {
		if (tickerTradable != null && orderHandler != null) {
			Tradable oldTradable = orderHandler.getSelectedTradable();
			orderHandler.setSelectedTradable(tickerTradable, false);

			if (oldTradable != tickerTradable) {
				orderHandler.checkDefaultTraderAccount();
			}

			if (countSelectionLots && leftClick != null) {
				activate(leftClick);
			}

			if ((!countSelectionLots) && (rightClick != null)) {
				activate(rightClick);
			}

		}
		tickerTradable = null;
	}

	private void activate(final TradeInitiator initiator) {
		orderHandler.setLots(volumeTicker.getVolume());
		final Desktop activeDesk = DesktopController.getInstance().getActiveDesktop();
		activeDesk.setTickerSelectedWindow(volumeTicker.getParentComponent());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					TradeAction action = (getPrice() == null) ? initiator.getTradeAction(orderHandler)
							: initiator.getTradeAction(orderHandler, getPrice());

					action.activate(activeDesk);
				}
				catch (OrderException e) {
					handleOrderException(e);
				}
			}
		});
	}

	protected abstract void handleOrderException(OrderException exception);

	/**
	 * This should be called when the object using this class is being disposed.
	 * Otherwise the object may be referenced once its done with.
	 */
	public void dispose() {
		if (volumeTicker != null) {
			volumeTicker.dispose();
			volumeTicker = null;
		}
	}

	/**
	 * Hides the volume ticker. It does not cancel any actions currently
	 * associated with the ticker.
	 */
	public void hide() {
		if (volumeTicker != null) {
			volumeTicker.hidePopup();
		}
	}

	public Price getPrice() {
		return price;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

}
