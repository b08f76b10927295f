package com.peltalor.generalgui.ui.tabbing;

/**
 * This interface simply provides a way of notifying gui elements 
 * about changes that occur to the user or account 
 * displayed for a TabbableComponent.
 */

public interface TabbableComponentAccountListener {

	/**
	 * Called when the account associated with the TabbableComponent 
	 * has undergone changes.
	 */
	void accountChanged();
	
}
