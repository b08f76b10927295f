package com.peltalor.generalgui.filtering;

import com.peltalor.api.Order;

/**
 * takes any order that is filled or cancelled...
 *
 */
public class OrderCancelledOrderFilter  extends	AbstractOrderChainFilter {

    public OrderCancelledOrderFilter()
    {
        super("Cancelled order filter");
    }

    /**
     * Will take any order that is either cancelled or filled
     * @param in the order to accept
     * @return true if it is accepted
     */
    public boolean acceptOrder(final Order in)
    {

        if (in.getOrderInfo().isCompleted())
        {
            return ACCEPTED;
        }
        else
        {
            return REJECTED;
        }

    }
}
