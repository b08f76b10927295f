package com.peltalor.generalgui.ui.trading;

import com.peltalor.api.Price;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.GlobalEventsLogger;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;

public class PriceTextField extends JTextField implements ActionListener, MouseListener, KeyListener, FocusListener,
		MouseMotionListener, PropertyChangeListener {
	private PriceTicker priceTicker;

	private Price price;

	private OrderHandler model;

	private int index = 0;

	private Component parent;

	public PriceTextField(OrderHandler model, Component parent, int index) {
		super(10);
		this.model = model;
		this.index = index;
		this.parent = findParent(parent);
		this.price = model.getPrice(index);
		model.addPropertyChangeListener(this);
		updateTextField();

		if (this.parent != null) {
			this.parent.addMouseMotionListener(this);
		}

		addMouseListener(this);

		addKeyListener(this);
		addFocusListener(this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		if (priceTicker != null && priceTicker.isShowing()) {
			Point p = e.getLocationOnScreen();

			Point pTicker = priceTicker.getLocationOnScreen();

			Rectangle r = new Rectangle(pTicker.x, pTicker.y, priceTicker.getWidth(), priceTicker.getHeight());

			if (!r.contains(p.x, p.y)) {
				priceTicker.hidePopup();
			}

		}

	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		updatePrice();
		model.setPrice(index, price);
	}

	public void keyTyped(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
		this.selectAll();
	}

	public void focusLost(FocusEvent e) {
		updateAndLog("Focus Lost  ");
	}

	public void mouseEntered(MouseEvent e) {

		Tradable tradable = model.getSelectedTradable();
		if (isEnabled() && (priceTicker == null || !priceTicker.isShowing()) && tradable != null
				&& (!tradable.getName().equalsIgnoreCase(""))) {
			Price tickerPrice = price;
			if (price == null) {
				tickerPrice = tradable.getPriceFor(0.0);
			}
			priceTicker = PriceTicker.show(this, this.getVisibleRect(), 4, 0, tickerPrice, tradable,
					PriceTicker.TickerType.AMEND_TICKER, this);

		}

	}

	public void mouseExited(MouseEvent e) {
		updateTextField();
	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void actionPerformed(ActionEvent e) {

		if (priceTicker != null && model.getSelectedTradable() != null) {
			if (e.getActionCommand() == "ValueSelected") {
				price = priceTicker.getPrice();
				updateTextField();
			}
		}

	}

	private void updatePrice() {
		String s = getText();
		if (s.length() > 0 && model.getSelectedTradable() != null) {
			Price p = model.getSelectedTradable().getPriceFor(s);
			if (p != null) {
				price = model.getSelectedTradable().getPriceFormat().getPriceFor(p.getPrice(),
						RoundingPreferences.ROUND_NEAREST);
			}
		} else
			price = null;
	}

	private void updateTextField() {
		if (price == null) {
			setText("");
			model.setPrice(index, null);
		} else {
			String text = price.getStringValue(GUISettings.getDisplaySettings().getFractionalPricesRequired(),
					GUISettings.getDisplaySettings().getLCDFractionalPricesRequired());
			setText(text);
			model.setPrice(index, price);
		}
	}

	@Override
	public void setText(String t) {
		super.setText(t);
		updatePrice();
	}

	private Component findParent(Component c) {
		Component parent = c;
		while ((parent != null) && (parent.getParent() != null)) {
			parent = parent.getParent();
		}

		return parent;
	}

	public void updatePrice(Price newPrice) {
		if (newPrice != null) {
			setText(newPrice.toString());
			model.setPrice(index, newPrice);
		} else {
			price = null;
			setText("");
			model.setPrice(index, price);
		}

	}

	/**
	 * Updates the field if the buy/sell changes or the tracked price of this
	 * index changes
	 * 
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();

		if ("buysellAction".equalsIgnoreCase(propertyName)) {
			updateAndLog("Property Change  ");
		} else if (propertyName.equals("price" + index) && model.isPriceTrackingEnabled(index)) {
			// price change
			price = model.getPrice(index);
			updateTextField();
		}

	}

	private void updateAndLog(String identifier) {
		GlobalEventsLogger.getInstance().logEvent(this, "Before Price Changed to text " + identifier + getText());
		updateTextField();
		GlobalEventsLogger.getInstance().logEvent(this, "Price Changed to text " + identifier + getText());
		GlobalEventsLogger.getInstance().logEvent(this, "Price Changed to " + identifier + model.getPrice(index));
	}

	/**
	 * Cleanup
	 */
	public void dispose() {
		if (model != null) {
			model.removePropertyChangeListener(this);
		}

	}

}
