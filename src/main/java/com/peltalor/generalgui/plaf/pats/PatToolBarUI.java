/*
 * Tool bar UI that fills the whole bar with a cyclic gradient from white to the bar's background
 * colour. Only opaque bars are painted; a non-opaque bar gets nothing here.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToolBarUI;

/**
 * Decorate a tool bar
 *
 */
public class PatToolBarUI extends MetalToolBarUI {

    public static ComponentUI createUI(JComponent c) {
        return new PatToolBarUI();
    }

    public void paint(Graphics g, JComponent c) {
        if (c.isOpaque()) {
            Graphics2D g2 = (Graphics2D)g;
            // The gradient repeats every third of each side, e.g. (0,0) to (100,10) on a 300 by 30
            // bar.
            GradientPaint gp = new GradientPaint(0,0, Color.white, c.getWidth()/3, c.getHeight()/3, c.getBackground(), true);
            g2.setPaint(gp);
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        } // if

    } // paint()


} // PatToolBarUI
