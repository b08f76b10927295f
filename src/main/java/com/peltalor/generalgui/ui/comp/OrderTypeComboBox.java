package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableType;
import com.peltalor.swingext.DisplayableObjectComboBox;

/**
 * Combo box specialized for order types.
 * 
 *
 */
public class OrderTypeComboBox extends DisplayableObjectComboBox {
	/** default number of columns */
	private static final int DEFAULT_EDITOR_WIDTH = 6;

	/**
	 * Creates an unset object combo box.
	 * @param wildcardStyle Either {@link #WILDCARD} or {@link #WILDCARD_LEFT_JUSTIFIED} depending on whether you want the wildcard object in the centre or not, or
	 * <code>NO_WILDCARD</code>.
	 */
	public OrderTypeComboBox(int wildcardStyle) {
		this(DEFAULT_EDITOR_WIDTH, wildcardStyle);
	}

	/**
	 * Creates an unset object combo box.
	 * @param width editor width in number of chars
	 * @param wildcardStyle Either {@link #WILDCARD} or {@link #WILDCARD_LEFT_JUSTIFIED} depending on whether you want the wildcard object in the centre or not.
	 */
	public OrderTypeComboBox(int width, int wildcardStyle) {
		super(width, wildcardStyle);
	}

	/**
	 * Sets the associated exchange. You can pass either an {@link Exchange}, a {@link Commodity}, a {@link Tradable} or
	 * a {@link TradableType}. In the latter 3 cases the relevant exchange will be determined based on the object.
	 * @param obj The object.
	 */
    public void setObject(Object obj) {
    	Exchange exchange;
    	if (obj instanceof Exchange) {
    		exchange = (Exchange)obj;
    	}
    	else if (obj instanceof Commodity) {
	    	exchange = ((Commodity)obj).getExchange();
    	}
    	else if (obj instanceof Tradable) {
        	exchange = ((Tradable)obj).getExchange();
    	}
    	else if (obj instanceof TradableType) {
    		exchange = ((TradableType)obj).getCommodity().getExchange();
    	}
    	else {
    		throw new IllegalArgumentException("Invalid object type: " + obj.getClass().getName());
    	}
        setModel(exchange.getOrderTypes());
    }
}
