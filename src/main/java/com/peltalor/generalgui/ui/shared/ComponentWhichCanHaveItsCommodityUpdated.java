/*
 * Declares a contract for UI components that accept a list of commodities to add.
 */
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Commodity;

import java.util.List;

public interface ComponentWhichCanHaveItsCommodityUpdated {
	public void addCommodities( List<Commodity> commodities);
}
