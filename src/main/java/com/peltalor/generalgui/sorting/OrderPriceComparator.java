/*
 * Orders by either the price or the price2 of each order's info, chosen once in the constructor.
 * willTheComparatorCompareNulls ranks a missing price first and returns Integer.MIN_VALUE when
 * both prices are present. compareOrder then compares the first price to the second through
 * Price.compareTo, without reversing them.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Price;

public class OrderPriceComparator extends AbstractOrderChainComparator implements OrderSorting
{
	/**
	 * True selects getPrice and false selects getPrice2; both comparison methods and toString read
	 * it.
	 */
	private boolean priceOne = true;
	public static final int USE_PRICE_TWO = 1;
	public static final int USE_PRICE_ONE = 0;

	/**
	 * Constructor.
	 * 
	 * @param name String
	 * @param type int - USE_PRICE_TWO or USE_PRICE_ONE
	 */
	public OrderPriceComparator(String name, int type)
	{
		super(name);
		// Only USE_PRICE_TWO switches to price2; any other value, such as 5, keeps price one.
		if (type == OrderPriceComparator.USE_PRICE_TWO) {
			priceOne = false;
		}
	}

	/**
	 * willTheComparatorCompareNulls
	 * 
	 * @param o1 Order
	 * @param o2 Order
	 * @return int
	 */
	public int willTheComparatorCompareNulls(Order o1, Order o2)
	{
		if (priceOne) {
			/* Price 1 */
			final Object ob1 = o1.getOrderInfo().getPrice();
			final Object ob2 = o2.getOrderInfo().getPrice();

			if (ob1 == null && ob2 == null) {
				return 0;
			}
			else if (ob1 == null) {
				return -1;
			}
			else if (ob2 == null) {
				return 1;
			}
		} else {
			/* use Price 2 */
			final Object ob1 = o1.getOrderInfo().getPrice2();
			final Object ob2 = o2.getOrderInfo().getPrice2();

			if (ob1 == null && ob2 == null) {
				return 0;
			}
			else if (ob1 == null) {
				return -1;
			}
			else if (ob2 == null) {
				return 1;
			}
		}

		// This value differs from -1, 0 and 1, so it marks that both selected prices exist.
		return Integer.MIN_VALUE;
	}

	public int compareOrder(Order o1, Order o2)
	{
		final Price firstP;
		final Price secondP;
		if (priceOne) {
			/* compare with Price 1 */
			firstP  = o1.getOrderInfo().getPrice();
			secondP = o2.getOrderInfo().getPrice();
		} else {
			/* compare with Price 2 */
			firstP  = o1.getOrderInfo().getPrice2();
			secondP = o2.getOrderInfo().getPrice2();
		}

		return firstP.compareTo(secondP);
	}

	public String toString()
	{
		if (priceOne) {
			return toString("OrderPriceComparator - compares Order1's price with Order2's price");
		} else {
			return toString("OrderPriceComparator - compares Order1's price(2) with Order2's price(2)");
		}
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
	
}
