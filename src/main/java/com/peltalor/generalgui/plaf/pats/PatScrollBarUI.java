/*
 * Scroll bar UI that paints the track and thumb with gradients between PatUtils.BUTTON_BASE_COL
 * and BUTTON_HILIGHT_COL that run across the bar's thickness; the track's colours are reversed
 * relative to the thumb's. The thumb also gets a gray outline and a staggered dot pattern, and a
 * disabled bar shows no thumb.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class PatScrollBarUI extends BasicScrollBarUI {

    public static ComponentUI createUI(JComponent c) {
		return new PatScrollBarUI();
	}


    public void installUI(JComponent c) {
        super.installUI(c);
    } // installUI()

    /**
     * Calling paint directly skips ComponentUI.update's background fill for opaque bars.
     */
    public void update(Graphics g, JComponent c) {
        paint(g, c);
    } // update()

    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        JScrollBar b = (JScrollBar)c;
        g.setColor( trackColor );
        if (b.getOrientation() == SwingConstants.HORIZONTAL) {
            paintHorizontalShade(g, trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height, true);
        } else {
            paintVerticalShade(g, trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height, true);
        } // if - else

        // trackHighlight, set by the basic UI while the user presses the track, adds the highlight
        // on the side being scrolled toward.
        if( trackHighlight == DECREASE_HIGHLIGHT ) {
            paintDecreaseHighlight(g);
        } else if( trackHighlight == INCREASE_HIGHLIGHT ) {
            paintIncreaseHighlight(g);
        } // if - else if

    } // paintTrack()

    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        JScrollBar b = (JScrollBar)c;
        if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
            return;
        } //if

        // The thumb is drawn 2 pixels in from its edges: a 16 by 80 thumb gets a 12 by 76 shade
        // and outline at (2,2).
        int w = thumbBounds.width - 4;
        int h = thumbBounds.height - 4;    // leave a 2 pixel margin
        // Translating makes the thumb's corner the origin. The translate back at the end is needed
        // because the same Graphics paints the rest of the bar.
        g.translate(thumbBounds.x, thumbBounds.y);
        if (b.getOrientation() == SwingConstants.HORIZONTAL) {
            paintHorizontalShade(g, 2, 2, w, h, false);
        } else {
            paintVerticalShade(g, 2, 2, w, h, false);
        } //if - else
        // line around it
        g.setColor(Color.gray);
        g.drawRect(2,2, w, h);

        // draw some grippers
        drawGrippers(g, 2, 2, w, h);

        g.translate(-thumbBounds.x, -thumbBounds.y);

    } // paintThumb()

    private static void paintHorizontalShade(Graphics g, int x, int y, int w, int h, boolean inv) {
        float x2 = 0, y2 = 0;
        Graphics2D g2 = (Graphics2D)g;
        x2 = x;
        // The gradient runs from (x,y) to (x,h), so the colour changes vertically across a
        // horizontal bar, repeating past h.
        y2 = h;
        GradientPaint gp = null;
        if (inv) {
            gp = new GradientPaint(x, y, PatUtils.BUTTON_BASE_COL, x2, y2, PatUtils.BUTTON_HILIGHT_COL, true);
        } else {
            gp = new GradientPaint(x, y, PatUtils.BUTTON_HILIGHT_COL, x2, y2, PatUtils.BUTTON_BASE_COL, true);
        } // if
        g2.setPaint(gp);
        g2.fillRect(x, y, w, h);
    } // paintHorizontalShade()

    private static void drawGrippers(Graphics g, int x, int y, int w, int h) {
        int interval = 2;
        int startX = x + 2;
        int startY = y + 2;

        boolean b = true;
        // Rows of single-pixel dots every 2 pixels, with every other row shifted by 1, form a
        // checkerboard; with y=2 and h=76, rows fall at 4, 6, up to 74.
        while (startY < h) {
            if (b) {
                startX = x + 2;
            } else {
                startX = x + 3;
            } // if - else
            for (int t = startX; t < startX + w; t = t + interval) {
                g.drawLine(t, startY, t, startY);
            } // for
            startY += interval;
            b = !b;

        } // while


    } // drawGrippers()


    private static void paintVerticalShade(Graphics g, int x, int y, int w, int h, boolean inv) {
        float x2 = 0, y2 = 0;
        Graphics2D g2 = (Graphics2D)g;
        // Here the gradient runs from (x,y) to (w,y), changing colour horizontally across a
        // vertical bar.
        x2 = w;
        y2 = y;
        GradientPaint gp = null;
        if (inv) {
            gp = new GradientPaint(x, y, PatUtils.BUTTON_BASE_COL, x2, y2, PatUtils.BUTTON_HILIGHT_COL, true);
        } else {
            gp = new GradientPaint(x, y, PatUtils.BUTTON_HILIGHT_COL, x2, y2, PatUtils.BUTTON_BASE_COL, true);
        } // if
        g2.setPaint(gp);
        g2.fillRect(x, y, w, h);
    } // paintVerticalShade()
} // PatScrollBarUI
