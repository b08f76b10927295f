/*
 * Extends OrderType with constructors that pass an order-type name and an exchange name to the
 * superclass; the expiry status is null and the listener methods keep nothing.
 */
package com.peltalor.generalgui.ui.any;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderType;

import java.beans.PropertyChangeListener;

public class AnyOrderType extends OrderType {


	/**
	 * Uses an empty string as the order-type name when only the exchange name is given.
	 */
	protected AnyOrderType( String exchangeName) {
		super("", exchangeName);
	}

	protected AnyOrderType(String orderType, String exchangeName) {
		super(orderType, exchangeName);
	}

	public ExpiryStatus getExpiryStatus() {
		return null;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}

	public void addPropertyChangeListener(String property,
			PropertyChangeListener listener) {
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
	}

	public void removePropertyChangeListener(String property,
			PropertyChangeListener listener) {
	}

}
