/*
 * Carries the source of a plot model change to PlotModelListener implementations.
 */
package com.peltalor.generalgui.jwt.chart;

import java.util.EventObject;

public class PlotModelEvent extends EventObject {
	public PlotModelEvent() {
		super(new Object());
	}

	public PlotModelEvent(Object src) {
		super(src);
	}
}
