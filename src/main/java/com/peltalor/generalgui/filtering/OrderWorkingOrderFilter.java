package com.peltalor.generalgui.filtering;

import com.peltalor.api.Order;

/**
 * A filter which will 
 * take any Order that is not completed.  ie
 * working orders.
 * 
 */
public class OrderWorkingOrderFilter  extends AbstractOrderChainFilter {

	public OrderWorkingOrderFilter()
	{
		super("Working order filter");
	}
	
	/**
	 * Will take any order that is neither cancelled (5) nor filled (8)
	 * and still has unfilled lots
	 * @param in the order to accept
	 * @return true if it is accepted
	 */
	public boolean acceptOrder(final Order in)
	{
        if ((in.getOrderInfo().getOrderState() == 5) || (in.getOrderInfo().getOrderState() == 8)) {
            return REJECTED;
        } else if (in.getOrderInfo().getLots() == in.getOrderInfo().getFilledLots()) {
            return REJECTED;
        } else {
            return ACCEPTED;
        }
    }	

}
