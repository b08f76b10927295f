/*
 * Declares a contract for views that can be filtered by tradables, commodities or exchanges, each
 * in single and list form.
 */
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;

import java.util.List;

public interface Filterable {

	public void filterOnTradables(List<Tradable> tradables);
	
	public void filterOnTradable(Tradable tradable);
	
	public void filterOnCommodity(Commodity commodity);

	/**
	 * The raw List type means element types are not checked at compile time.
	 */
	public void filterOnCommodities(List commodities);

	public void filterOnExchange(Exchange exchange);
	
	public void filterOnExchanges(List exchanges);
	
}
