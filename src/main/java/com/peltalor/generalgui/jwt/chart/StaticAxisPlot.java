/*
 * Holds the state shared by plots (axes, data model, visibility, title and unit symbol) behind
 * plain getters and setters, leaving the rest of Plot to subclasses.
 */
package com.peltalor.generalgui.jwt.chart;

public abstract class StaticAxisPlot implements Plot {
	/**
	 * Axes and model start as null and no setter rejects null, so these getters may return null.
	 */
	protected XAxis xAxis = null;
	protected YAxis yAxis = null;
	protected PlotModel model = null;
	protected boolean visible = true;
	protected String title = "";
	protected String unitSymbol = "";

	public String getUnitSymbol() {
		return unitSymbol;
	}

	public void setUnitSymbol(String sym) {
		unitSymbol = sym;
	}

	public void setTitle(String t) {
		title = t;
	}

	public String getTitle() {
		return title;
	}

	public void setVisible(boolean b) {
		visible = b;
	}

	public boolean isVisible() {
		return visible;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getYAxis() {
		return yAxis;
	}

	public void setXAxis(XAxis a) {
		xAxis = a;
	}

	public void setYAxis(YAxis a) {
		yAxis = a;
	}

	public PlotModel getModel() {
		return model;
	}

	public void setModel(PlotModel m) {
		model = m;
	}
}
