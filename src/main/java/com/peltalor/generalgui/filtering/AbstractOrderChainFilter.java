package com.peltalor.generalgui.filtering;

import com.peltalor.api.Order;

/**
 * Essentially an extension of the chainfilter that uses Orders
 * Only
 *
 */
public abstract class AbstractOrderChainFilter extends AbstractChainFilter {

    public AbstractOrderChainFilter(final String identifier)
    {
        super(identifier);
    }

    /**
     * Accepts only Orders that are also accepted by acceptOrder
     * @param in the object to examine
     * @return true if it is accepted
     */
    public boolean acceptThisObject(final Object in)
    {

        if (OrderFilter.staticAccept(in))
        {
            return this.acceptOrder((Order)in);
        }
        return false;
    }

    /**
     * A toString method.
     * @param in the desired output string
     * @return returns the string
     */
    public String toString(final String in)
    {

        final StringBuffer des = new StringBuffer(stdInfo());
        des.append(": Type of Chainable >ChainFilter< ");
        des.append(" message :");
        des.append(in);
        des.append(": ");
        return des.toString();
    }


    /**
     * A method to be overriden in the subClases
     * @param in the order for observation
     * @return true if it is accepted
     */
    public abstract boolean acceptOrder(final Order in);



}
