package com.peltalor.generalgui.csv;

import java.util.List;

/**
 * This interface must be implemented to collect items in a certain way e.g CSV
 * 
 */
public interface ItemsCollectorI<T> {


	public List<T> getItems() throws Exception;
	
}
