package com.peltalor.generalgui.filtering;

import com.peltalor.api.Order;

/**
 * An order filter that only is interested in
 * part filled orders.
 *
 */
public class OrderPartFilledOrderFilter  extends AbstractOrderChainFilter {

	public OrderPartFilledOrderFilter()
	{
		super("PartFilled order filter");
	}
	
	/**
	 * Will take any order that is not complete but
	 * has some filled lots
	 * @param in the order to accept
	 * @return true if it is accepted
	 */
	public boolean acceptOrder(final Order in)
	{
		if (in.getOrderInfo().getFilledLots() == 0) return REJECTED;
		
		if (in.getOrderInfo().getFilledLots() < in.getOrderInfo().getLots()) return ACCEPTED;
		
		return REJECTED;
	}	

}
