/*
 * Paints the password field's background with the shared text highlight from PatUtils, passing
 * .75, instead of the basic plain fill.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPasswordFieldUI;

public class PatPasswordFieldUI extends BasicPasswordFieldUI {

	public static ComponentUI createUI(JComponent c) {
		return new PatPasswordFieldUI();
	}

    protected void paintBackground(Graphics g) {
        PatUtils.paintTextHilight(g, getComponent(), .75f);
    } // paintBackground()
} // PatPasswordFieldUI
