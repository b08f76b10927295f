package com.peltalor.generalgui.ui.ticker;

import com.peltalor.api.DeliveryMonth;

/**
 * DeliveryMonthFilterData - represents a delivery month and whether or not it is filtered.
 *
 */
public class DeliveryMonthFilterData
{
	private DeliveryMonth deliveryMonth;
	private boolean filtered;
	
	/**
	 * Constructor
	 * 
	 * @param dMonth The delivery month.
	 * @param isFiltered True if the month is filtered, otherwise false.
	 */
	public DeliveryMonthFilterData (DeliveryMonth dMonth, boolean isFiltered)
	{
		deliveryMonth = dMonth;
		filtered = isFiltered;
	}
	
	/**
	 * @return The delivery month for this data.
	 */
	public DeliveryMonth getDeliveryMonth() { return deliveryMonth; }
	
	/**
	 * @return True if the delivery is filtered, otherwise false.
	 */
	public boolean isFiltered() { return filtered; }
	
	/**
	 * Sets the value of whether or not the data is filtered.
	 * 
	 * @param value The value to set filtered to.
	 */
	public void setFiltered (boolean value) { filtered = value; }
}
