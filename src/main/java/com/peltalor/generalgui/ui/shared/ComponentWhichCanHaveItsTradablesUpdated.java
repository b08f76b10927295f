/*
 * Contract for components that accept Tradables one at a time, at a chosen index, or as a list.
 */
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Tradable;

import java.util.ArrayList;

public interface ComponentWhichCanHaveItsTradablesUpdated {
	public void addTradable( Tradable tradable);
	public void addTradable( Tradable tradable, int insertIndex);
	public void addTradables( ArrayList<Tradable> tradables);
}
