package com.peltalor.generalgui.jwt.chart;

public interface PlotModelListener {
	/**
	 * Indicates the model's plot has changed.
	 */
	public void plotChanged(PlotModelEvent e);
}
