package com.peltalor.generalgui.jwt.chart;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Defines a plot. An actual plot (for this implementation), is a representation of a
 * value (PlotModel), for example a value plotted over time or shown as a bar. Which one
 * is used depends on the implementation of the Plot.
 */
public interface Plot {
	/** Define the x axis for this plot. */
	public XAxis getXAxis();
	/** Define the y axis for this plot. */
	public YAxis getYAxis();
	/** Indicates whether or not the plot is visible - this is generally used by the container
	 * to indicate if the plot is able to be seen.
	 */
	public boolean isVisible();
	/** Can be used to indicate the plot 'title'.
	 */
	public String getTitle();
	/** Returns the unit symbol for the value this plot plots - eg. 'A' for amps.
	 */
	public String getUnitSymbol();
	/** PlotModel for this Plot.
	 */
	public PlotModel getModel();

	/** Paints the plot.
	 */
	public void paintPlot(Graphics g, JComponent c) throws ChartException;
}
