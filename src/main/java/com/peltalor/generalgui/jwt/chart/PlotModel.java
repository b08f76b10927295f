package com.peltalor.generalgui.jwt.chart;

public interface PlotModel {
	/**
	 * Listeners to a plot model are handled through a PlotModelListeners. When the
	 * model changes (in terms of number of data points applicable to a plot), the plot
	 * model change listeners should be notified and action handled. This is where the
	 * plot will know to redraw itself.
	 */
	public void addPlotModelListener(PlotModelListener l);

	public void removePlotModelListener(PlotModelListener l);

	/** Returns the number of points in the plot model */
	public int getPointCount();

	/** Returns a point in the plot, indicated by the index provided. */
	public Object getPoint(int index);
}
