package com.peltalor.generalgui.ui.ticker;

import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.util.Filter;

import java.util.List;

/**
 * DeliveryMonthFilter - filters out unwanted delivery months from the ticker screen.
 *
 */
public interface DeliveryMonthFilter extends Filter<Object>
{
	/**
	 * 
	 * @param cm The commodity to put the filter on.
	 * @param deliveryMonths The delivery month filter data to apply.
	 */
	public void applyFilter(Commodity cm, DeliveryMonthFilterData deliveryMonths);
	
	/**
	 * 
	 * @param cm The commodity that we want the filtered delivery months for.
	 * @return The list of filtered delivery months.
	 */
	public List<DeliveryMonth> getFilteredDeliveryMonths(Commodity cm);
	
	/**
	 * Checks whether there is an existing filter on the commodity.
	 * @param cm The commodity for which we check the filter for.
	 * @return True if there is a filter on the commodity, otherwise false.
	 */
	public boolean isFiltered(Commodity cm);
}
