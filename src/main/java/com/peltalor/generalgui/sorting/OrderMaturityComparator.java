/*
 * Orders by their tradable's maturity, latest expiry first: compareOrder reverses the expiry
 * comparison, breaks ties by tradable type and then by a type-specific helper that gets the
 * tradables in reversed order, and otherwise falls back to debugInfo, which logs both orders and
 * compares plain dates. willTheComparatorCompareNulls ranks an order with a missing tradable
 * first.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Option;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.util.logging.Debug;

import java.util.Iterator;

/**
 * OrderMaturityComparator. 
 * 
 */
public class OrderMaturityComparator extends AbstractOrderChainComparator implements OrderSorting
{

	public OrderMaturityComparator(String name)
	{
		super(name);
	}

	public int willTheComparatorCompareNulls(Order o1, Order o2)
	{
		Object ob1 = o1.getTradable();
		Object ob2 = o2.getTradable();

		if (ob1 == null && ob2 == null) {
			return 0;
		}
		else if (ob1 == null) {
			return -1;
		}
		else if (ob2 == null) {
			return 1;
		}

		// Integer.MIN_VALUE differs from the -1, 0 and 1 returned above, so it marks that both
		// tradables exist.
		return Integer.MIN_VALUE;
	}

	public int compareOrder(Order o1, Order o2)
	{
		final Tradable firstTradable = o1.getTradable();
		final Tradable secondTradeable = o2.getTradable();
		// order according to date
		if (secondTradeable.getExpiryDate() != null && firstTradable.getExpiryDate() != null) { 
			// The second order's expiry is compared to the first's, so a June expiry ranks before
			// a March one: June.compareTo(March) is positive, and a March o1 therefore sorts after
			// a June o2.
			final int  val = secondTradeable.getExpiryDate().compareTo(firstTradable.getExpiryDate());
			if (val != 0) {
				return val;
			}
			else {
				// At equal expiry the types are tested in the order future, option, strategy. When
				// only one side has the tested type, the other order ranks first, which gives the
				// tie order other types, strategy, option, future.
				if (secondTradeable.getType() == Tradable.Type.FUTURE || firstTradable.getType() == Tradable.Type.FUTURE) {
					if (secondTradeable.getType() == Tradable.Type.FUTURE) {
						if (firstTradable.getType() == Tradable.Type.FUTURE) {
							return handleFutures(secondTradeable, firstTradable);	
						}
						else {
							return -1;
						}
					}
					else {
						return 1;
					}					
				}	
				else if (secondTradeable.getType() == Tradable.Type.OPTION || firstTradable.getType() == Tradable.Type.OPTION) {
					if (secondTradeable.getType() == Tradable.Type.OPTION) {
						if (firstTradable.getType() == Tradable.Type.OPTION) {
							return handleOptions(secondTradeable, firstTradable);	
						}
						else {
							return -1;
						}
					}
					else {
						return 1;
					}											
				}
				else if (secondTradeable.getType() == Tradable.Type.STRATEGY || firstTradable.getType() == Tradable.Type.STRATEGY) {
					if (secondTradeable.getType() == Tradable.Type.STRATEGY) {
						if (firstTradable.getType() == Tradable.Type.STRATEGY) {
							return handleStrategies(secondTradeable, firstTradable);	
						} else {
							return -1;
						}
					} else {
						return 1;
					}											
				} else {
					return debugInfo(o1, o2);
				}
			}				
		}
		else {
			// Reached when either expiry is missing, or when neither tradable is a future, option
			// or strategy.
			return debugInfo(o1, o2);
		}		
	}
	
	/**
	 * Receives the second order's option as t1, so strikes compare in reverse, like expiries. At
	 * equal strikes, a t1 subtype of 0 against a non-zero one returns -1, which puts o1 first. The
	 * casts rely on the OPTION type check in compareOrder.
	 */
	private int handleOptions(Tradable t1, Tradable t2)
	{	
		final Option op1 = (Option)t1;
		final Option op2 = (Option)t2;
		
		final int strikeVal = SortingUtils.compareDouble(op1.getStrike(), op2.getStrike());
		
		if (strikeVal != 0) {			
			return strikeVal;
		}else {
			
			if (op1.getSubtype() == op2.getSubtype()) {
				return 0;
			} else {
				if (op1.getSubtype() == 0) {
					return -1;
				} else {
					return 1;
				}
			}
		}
	}
	
	private int handleFutures(Tradable t1, Tradable t2)
	{		
		return t1.getExpiryDate().compareTo(t2.getExpiryDate());	
	}
	
	/**
	 * Returns the first non-zero expiry comparison between legs taken pairwise. If the shared legs
	 * all match, the longer list wins: three legs against two returns 1. Because t1 is the second
	 * order's tradable, the strategy with more legs ranks first.
	 */
	private int handleStrategies(Tradable t1, Tradable t2)
	{
		
		final Iterator t1It = t1.getSubObjects().iterator(), t2It = t2.getSubObjects().iterator();
		
		while (t1It.hasNext()) {
			
			if (t2It.hasNext()) {
				
				final Tradable temp1 = (Tradable) t1It.next();
				final Tradable temp2 = (Tradable) t2It.next();
				
				final int val = temp1.getExpiryDate().compareTo(temp2.getExpiryDate());
				
				if (val != 0) {
					
					return val; 
				}
				
			} else {
				
				return 1;
			}
		}
		
		if (t2It.hasNext()) {
			
			return -1;
		}
		
		return 0;
	}
	
	private int debugInfo(Order o1, Order o2)
	{
		final String ls = System.getProperty("line.separator");
		final StringBuffer temp = new StringBuffer("Unable to properly parse the Maturity date");
		temp.append(ls);
		temp.append("Details Order1:");
		temp.append(ls);
		temp.append(o1.toString());
		temp.append(ls);
		temp.append("Details Tradable1:");
		temp.append(ls);
		temp.append(o1.getTradable().toString());			
		temp.append(ls);
		temp.append("Details Order2:");
		temp.append(ls);
		temp.append(o2.toString());
		temp.append(ls);
		temp.append("Details Tradable2:");
		temp.append(ls);
		temp.append(o2.getTradable().toString());
		temp.append(ls);
		Debug.FULLERROR(temp.toString(), OrderMaturityComparator.this);
		// Unlike the expiry comparison, this fallback is not reversed: o1's date is compared to
		// o2's directly.
		return o1.getTradable().getDate().compareTo(
				o2.getTradable().getDate());
	}
	
	/**
	 * getAttributes
	 * 
	 * @return one-line String representation of the attributes used
	 */
	public String getAttributes()
	{
		return "NO_ATTRIBUTES_SET";		
	}
	
	public String toString()
	{
		return toString("OrderMaturityComparator - compares Order1's maturity with Order2's maturity ");
	}
	
}
