package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.desktop.ManagedWindow;

/** 
 * An interface which is used to signify that a Tool may be rebuilt
 * differently if it is floated.
 **/
public interface FloatableTool {
	/**
	 * Used when a tool is floated to rebuild the tool as a floating tool.
	 **/
	ManagedWindow floatTool(OrderHandler oh, ManagedWindow floaterWindow);
}
