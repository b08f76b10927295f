package com.peltalor.generalgui.ui.trading;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

import java.beans.PropertyChangeEvent;

import org.apache.log4j.Logger;

public class PriceSpinner extends EESpinnerPanel {

	private static final String PRICE_UPDATE = "price";

	PriceField priceField;

	Logger logger = Logger.getLogger(PriceSpinner.class);

	public PriceSpinner(Price price, Tradable tradable) {
		try {
			priceField = new PriceField(price, tradable);
			init();

		} catch (Exception ex) {
			logger.error("Could not initialise the price spinner", ex);
		}
	}

	/**
	 * @return Returns the price of the price field.
	 */
	public Price getPrice() {
		return priceField.getPrice();
	}

	public void setPrice(Price price) {
		this.priceField.setPrice(price);
	}

	/**
	 * @see com.peltalor.generalgui.ui.trading.EESpinnerPanel#createSpinnerField()
	 */
	@Override
	protected SpinnerField createSpinnerField() {
		return priceField;
	}

	/**
	 * increase price by 10 ticks
	 */
	@Override
	public void tickUpFast() {
		changePrice(10);
	}

	/**
	 * increase price by 1 tick
	 */
	@Override
	public void tickUp() {
		changePrice(1);
	}

	@Override
	public void tickDown() {
		changePrice(-1);
	}

	@Override
	public void tickDownFast() {
		changePrice(-10);
	}

	/**
	 * Increases or decreases the price by the number of ticks in the ticks
	 * argument
	 */
	private void changePrice(int ticks) {
		Price price = priceField.getPrice();
		if (price != null) {
			priceField.setPrice(price.addTicks(ticks));
			propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, PRICE_UPDATE, null, price));
		}
	}

	public void setTradable(Tradable tradable) {
		priceField.setTradable(tradable);

	}

}
