package com.peltalor.api.model;

import com.peltalor.api.Commodity;

/**
 *	Implemented by classes to efficiently filter commodity views
 */
public interface CommodityFilter
{
	/**
	 *  Called to get if the commodity should be included in the model or not
	 *  @param commodity the commodity
	 *  @return true => keep, false => reject
	 */
	public boolean accepts(Commodity commodity);
}
