package com.peltalor.generalgui.jwt.chart;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.JComponent;

/**
 * y axis. Pays no attention to the x: That's what the x axis is for.
 */
public class YAxis extends Axis {
    /**
     * Default constructor for a y axis.
     */
    public YAxis() {
        super();
    }

    /**
     * Constructor for a y axis with min and max values.
     */
    public YAxis(float min, float max) {
        super(min,max);
    }

    /**
     * Paints the y axis.
     */
    public void paintAxis(Graphics g, JComponent c) {
    	if (!isVisible()) return;

    	GeneralPath p = new GeneralPath();
    	int height = c.getHeight();
    	float min = getMin();
    	float max = getMax();
    	float scaleRange = max - min;

		g.setFont(TICK_FONT);

		p.moveTo(40,0);
		p.lineTo(40,height);
    	// Paint the scale - first set the origin then increment position
    	for (int i = 0; getMin() + i * getMinorTick() <= getMax(); i++) {
    		float d = getMin() + i * getMinorTick();
    		float percUp = ((d - getMin()) / scaleRange);
    		// AWT y grows downward, so min maps to the bottom; e.g. min 0, max 100, height 200, d
    		// 25 gives yPos 150.
    		int yPos = (int)((float)height - percUp * height);

    		// Major ticks are longer and labelled
    		float majorRatio = d / getMajorTick();
    		// Major ticks are multiples of the major interval counted from zero, not from min.
    		// With minor 5 and major 10 the tolerance is 0.25, so 20 (ratio 2) is major and 15
    		// (ratio 1.5) is minor.
    		if (Math.abs(majorRatio - Math.round(majorRatio)) < getMinorTick() / getMajorTick() / 2) {
    			p.moveTo(30, yPos);
    			p.lineTo(40, yPos);
    			g.drawString(new StringBuffer().append(d).toString(), TICK_LABEL_INDENT, yPos + TICK_FONT.getSize());
    		} else {
    			p.moveTo(35,yPos);
    			p.lineTo(40,yPos);
    		}
    	}

		Graphics2D g2 = (Graphics2D)g;
    	g2.draw(p);

    	// Paint axis name
    	FontMetrics fm = g.getFontMetrics(LABEL_FONT);
    	int titleLength = fm.stringWidth(getTitle());

    	g.setFont(LABEL_FONT);
    	AffineTransform transform = new AffineTransform();
    	// After the -90 degree rotation the title reads upward and is vertically centred on the
    	// component height.
    	transform.translate(10, (height - titleLength) / 2 + titleLength);
    	transform.rotate(-Math.PI / 2);

    	// This changes the transform of the caller's Graphics, so it must stay the last drawing
    	// step here.
    	g2.transform(transform);
    	g2.drawString(getTitle(), 0, 0);
    }
}
