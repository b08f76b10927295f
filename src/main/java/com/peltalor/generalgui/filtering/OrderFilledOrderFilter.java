package com.peltalor.generalgui.filtering;

import com.peltalor.api.Order;

/**
 * A grid can be filtered to only accept
 * filled Orders
 *
 */
public class OrderFilledOrderFilter extends AbstractOrderChainFilter {

	/**
	 * Standard Constructor
	 *
	 */
	public OrderFilledOrderFilter()
	{
		super("Filled order filter");
	}
	
	/**
	 * Will take any order whose state is filled (8)
	 * @param in the order evaluated to check if it is acceptable
	 * @return true if it is accepted
	 */
	public boolean acceptOrder(final Order in)
	{
        if (in.getOrderInfo().getOrderState()==8) return ACCEPTED;
	
		return REJECTED;
	}	
}
