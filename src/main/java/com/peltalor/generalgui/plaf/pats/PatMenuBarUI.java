/*
 * Paints the menu bar with the shared unpressed button shading from PatUtils, then draws the
 * normal menu bar content over it.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuBarUI;

/**
 * Shades the menu bar like a button
 */
public class PatMenuBarUI extends BasicMenuBarUI {

	public static ComponentUI createUI(JComponent c) {
		return new PatMenuBarUI();
	}

    public void update(Graphics g, JComponent c) {
        // Only opaque bars get the shading.
        if (c.isOpaque()) {
            PatUtils.paintButtonBackground(g, c, false);
        } // if
        paint(g, c);
    } // update()

} // PatMenuBarUI
