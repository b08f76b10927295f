/*
 * Text field UI built through createUI. Background painting goes to PatUtils.paintTextHilight at
 * 0.75, matching formatted text fields.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

public class PatTextFieldUI extends BasicTextFieldUI {

	public static ComponentUI createUI(JComponent c) {
		return new PatTextFieldUI();
	}

    protected void paintBackground(Graphics g) {
        PatUtils.paintTextHilight(g, getComponent(), .75f);
    } // paintBackground()
} // PatTextFieldUI
