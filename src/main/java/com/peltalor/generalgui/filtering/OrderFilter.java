package com.peltalor.generalgui.filtering;

import com.peltalor.api.Order;

/**
 * An object which will only accept
 * objects of the class Order
 */
public class OrderFilter extends AbstractChainFilter {

	/**
	 * Constructor the default constructor
	 */
	public OrderFilter()
	{
		super("none required");
	}
	
	/**
	 * Accepts any object that is of class Order
	 * 
	 * @param in the object to exam
	 * @return if it is accepted or not
	 */
	public boolean acceptThisObject(final Object in)
	{
		if ( in instanceof Order) return ACCEPTED;
		return REJECTED;
	}
	
	/**
	 * this class will filter out all objects in that are 
	 * not of objects of class order
	 * @param in the object to exam
	 * @return if it is accepted or not
	 */
	public static boolean staticAccept(final Object in)
	{
		if ( in instanceof Order) return ACCEPTED;
		return REJECTED;
	}
	
	/**
     * A toString method.
     * @param in the desired output string
     * @return returns the string
     */
    public String toString(final String in)
    {
    	
    	return stdInfo();
    }

    public String toString()
    {
    	return toString("");
    }
}
