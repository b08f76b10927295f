/*
 * Defines a closed set of widget display kinds as shared constants, each printing its label via
 * toString.
 */
package com.peltalor.generalgui.ui.comp;

/**
 * Gui display type of a widget
 */
public class WidgetGuiType {
	
	private final String guiType;
	/**
	 * Private, so POPUP and PULLDOWN are the only instances.
	 */
	private WidgetGuiType(String type) {
		guiType = type;
	}
	
	public String toString() {
		return guiType;
	}
	
	public static final WidgetGuiType POPUP = new WidgetGuiType("Popup");
	public static final WidgetGuiType PULLDOWN = new WidgetGuiType("Pulldown");
}
