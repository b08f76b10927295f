/*
 * Formatted text field UI created through createUI. Its background is painted by
 * PatUtils.paintTextHilight at 0.75, the same value plain text fields use, instead of the basic
 * fill.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicFormattedTextFieldUI;

public class PatFormattedTextFieldUI extends BasicFormattedTextFieldUI {

    public static ComponentUI createUI(JComponent c) {
		return new PatFormattedTextFieldUI();
	}

    protected void paintBackground(Graphics g) {
        PatUtils.paintTextHilight(g, getComponent(), .75f);
    } // paintBackground()
} // PatFormattedTextFieldUI
