package com.peltalor.generalgui.jwt.chart;

import java.util.EventObject;

public class PlotModelEvent extends EventObject {
	public PlotModelEvent() {
		super(null);
	}

	public PlotModelEvent(Object src) {
		super(src);
	}
}
