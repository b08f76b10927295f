package com.peltalor.generalgui.jwt.chart;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * x axis. Pays no attention to the y: That's what the y axis is for.
 */
public class XAxis extends Axis {
    /**
     * Default constructor for an x axis.
     */
    public XAxis() {
        super();
    }

    /**
     * Constructor for an x axis with min and max values.
     */
    public XAxis(float min, float max) {
        super(min,max);
    }

	/**
	 * The x axis is not painted.
	 */
	@Override
	public void paintAxis(Graphics g, JComponent c) {
	}
}
