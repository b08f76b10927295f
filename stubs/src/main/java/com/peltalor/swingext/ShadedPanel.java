/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a panel whose background is a colour gradient. */
package com.peltalor.swingext;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ShadedPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private Color startColor;
    private Color endColor = Color.white;
    /** SwingConstants direction the gradient runs towards: BOTTOM (3, default), TOP, LEFT or RIGHT. */
    private int direction = SwingConstants.BOTTOM;
    /** How many times the gradient runs from start to end colour and back across the panel. */
    private int cycles = 1;

    public ShadedPanel() {
        this(new java.awt.FlowLayout());
    }

    public ShadedPanel(LayoutManager layout) {
        super(layout);
        setOpaque(true);
    }

    public void setStartColor(Color startColor) {
        this.startColor = startColor;
        repaint();
    }

    public Color getStartColor() {
        return startColor != null ? startColor : getBackground();
    }

    public void setEndColor(Color endColor) {
        this.endColor = endColor;
        repaint();
    }

    public Color getEndColor() {
        return endColor;
    }

    public void setDirection(int direction) {
        this.direction = direction;
        repaint();
    }

    public int getDirection() {
        return direction;
    }

    public void setCycles(int cycles) {
        this.cycles = Math.max(1, cycles);
        repaint();
    }

    public int getCycles() {
        return cycles;
    }

    protected void paintComponent(Graphics g) {
        if (!isOpaque()) {
            super.paintComponent(g);
            return;
        }
        int w = getWidth();
        int h = getHeight();
        Color from = getStartColor();
        Color to = endColor != null ? endColor : from;
        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;
        switch (direction) {
        case SwingConstants.TOP:
            y1 = h;
            break;
        case SwingConstants.LEFT:
            x1 = w;
            break;
        case SwingConstants.RIGHT:
            x2 = w / (float) cycles;
            break;
        default:
            y2 = h / (float) cycles;
            break;
        }
        if (direction == SwingConstants.TOP) {
            y2 = h - h / (float) cycles;
        } else if (direction == SwingConstants.LEFT) {
            x2 = w - w / (float) cycles;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(x1, y1, from, x2, y2, to, cycles > 1));
        g2.fillRect(0, 0, w, h);
        g2.dispose();
    }
}
