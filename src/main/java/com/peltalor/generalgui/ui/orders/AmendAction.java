/*
 * Contract for an order amendment: populate supplies the order and a parent component, and
 * activate runs the amendment on a desktop.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.swingext.desktop.Desktop;

import java.awt.Component;

public interface AmendAction {

	void activate(Desktop desktop) throws OrderException;
	
	void populate(Order order, Component parent);
}
