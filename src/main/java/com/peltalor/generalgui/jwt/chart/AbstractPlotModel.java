/*
 * Keeps a duplicate-free list of plot model listeners and lets subclasses notify each one, in the
 * order it was added, by calling firePlotModelEvent. Subclasses supply the point count and point
 * lookup.
 */
package com.peltalor.generalgui.jwt.chart;

import java.util.Vector;

/**
 * Provides some base functionality for plot model implementations, such
 * as handling listeners.
 */
public abstract class AbstractPlotModel implements PlotModel {
	private Vector plotModelListeners = new Vector();

	public void addPlotModelListener(PlotModelListener l) {
		if (plotModelListeners.contains(l) == false) {
			plotModelListeners.addElement(l);
		}
	}

	public void removePlotModelListener(PlotModelListener l) {
		if (plotModelListeners.contains(l)) {
			plotModelListeners.remove(l);
		}
	}

	public abstract int getPointCount();
	public abstract Object getPoint(int index);

	protected void firePlotModelEvent() {
		PlotModelListener l = null;
		for (int t = 0;t < plotModelListeners.size(); t++) {
			l = (PlotModelListener)plotModelListeners.elementAt(t);
			// Every listener receives a null event, so listeners cannot read change details from
			// it.
			l.plotChanged(null);
		}
	}
}
