/*
 * Holds the value range, minor and major tick intervals, title and visibility for a chart axis,
 * with drawing left to subclasses through paintAxis, which read these protected fields and the
 * font and tick-length constants.
 */
package com.peltalor.generalgui.jwt.chart;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Provides various functionality for use by an Axis. The only real difference
 * between the two Axis classes is the way the data is displayed. Optionally
 * an Axis can be hidden from view using an empty paintAxis() implementation.
 */
public abstract class Axis {
	protected static final int TICK_LABEL_INDENT = 10;
	protected static final int TICK_INDENT = 30;
	protected static final int MAJOR_TICK_LENGTH = 10;
	protected static final int MINOR_TICK_LENGTH = 5;
	protected static final Font TICK_FONT = new Font("Monospaced", Font.PLAIN, 8);
	protected static final Font LABEL_FONT = new Font("Monospaced", Font.PLAIN, 12);

	/**
	 * Defaults give a 0 to 100 range with a minor tick every 5 and a major tick every 10.
	 */
	protected float min = 0, max = 100, minorTick = 5, majorTick = 10;
	protected boolean visible = true;
	protected String title = "";

	public Axis() {
		this(0, 100);
	}

	public Axis(float min, float max) {
		this.min = min;
		this.max = max;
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

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	public void setMin(float d) {
		min = d;
	}

	public void setMax(float d) {
		max = d;
	}

	public void setTicks(float minTick, float majTick) {
		float ratio = majTick / minTick;
		// The quotient need only be within 1e-4 of a whole number, absorbing float error: 10 over
		// 2.5 gives 4 and passes, while 10 over 3 gives 3.333 and throws, leaving both ticks
		// unchanged.
		if (Math.abs(ratio - Math.round(ratio)) > 1e-4f) {
			throw new IllegalArgumentException("Minor tick interval must be a " +
					"diviser of major tick.");
		}
		minorTick = minTick;
		majorTick = majTick;
	}

	public float getMinorTick() {
		return minorTick;
	}

	public float getMajorTick() {
		return majorTick;
	}

	public abstract void paintAxis(Graphics g, JComponent c);

	public boolean compare(Axis axis) {
		// Equality is exact float comparison on range and ticks; title and visibility are ignored.
		if ((min == axis.getMin()) && (max == axis.getMax())
			&& (minorTick == axis.getMinorTick())
			&& (majorTick == axis.getMajorTick())) {
			return true;
		} else {
			return false;
		}
	}
}
