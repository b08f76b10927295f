/*
 * Lot-size choices for orders. Each id matches the constant's declaration position, 0 to 3.
 * toString returns the label stored under the constant's key in a resource bundle that is loaded
 * once with the class.
 */
package com.peltalor.generalgui.ui.orders;

import java.util.ResourceBundle;

public enum LotsType {
	LOTS_ENTERED("Entered", 0),
	LOTS_ENTIRE("Entire", 1),
	LOTS_FLATTEN("Flatten", 2),
	LOTS_CONTRACT_DEFAULT("ContractDefault", 3);
	
	private static ResourceBundle bundle = 
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	private String name;
	private int id;
	
	LotsType(String name, int id) {
		this.name = name;
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public String toString() {
		return bundle.getString(this.name);
	}
}
