/*
 * Paints an armed or selected menu over the shared unpressed button shading with black text. Any
 * other menu goes through the basic menu painting with its given colours.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

public class PatMenuUI extends BasicMenuUI {

	public static ComponentUI createUI(JComponent c) {
		return new PatMenuUI();
	}

    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon,
                                Color background, Color foreground, int defaultTextIconGap) {
        ButtonModel model = ((JMenuItem) c).getModel();

        if (model.isArmed() || model.isSelected()) {
            // The flag is not set back here, so the menu stays non-opaque after this paint.
            c.setOpaque(false);
            PatUtils.paintButtonBackground(g, c, false);
            // The given foreground is ignored in this branch and black is passed instead.
            super.paintMenuItem(g, c, checkIcon, arrowIcon, background, Color.black, defaultTextIconGap);
        } else {
            super.paintMenuItem(g, c, checkIcon, arrowIcon, background, foreground, defaultTextIconGap);
        } // if - else

    } // paintMenuItem()
} // PatMenuUI
