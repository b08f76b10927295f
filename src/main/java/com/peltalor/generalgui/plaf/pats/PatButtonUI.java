package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Shades the background of a button, reversing the shade while it is pressed
 */
public class PatButtonUI extends BasicButtonUI {

	public static ComponentUI createUI(JComponent c) {
		return new PatButtonUI();
	}

    public void update(Graphics g, JComponent c) {
        if (c.isOpaque()) {
            ButtonModel model = ((AbstractButton) c).getModel();
            PatUtils.paintButtonBackground(g, c, model.isArmed() && model.isPressed());
        } // if
        paint(g, c);
    } // update()

} // PatButtonUI
