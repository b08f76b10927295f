/*
 * Text pane UI created through createUI. Instead of the basic background fill it calls
 * PatUtils.paintTextHilight at 0.50, like text areas do.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextPaneUI;

public class PatTextPaneUI extends BasicTextPaneUI {

	public static ComponentUI createUI(JComponent c) {
		return new PatTextPaneUI();
	}


    protected void paintBackground(Graphics g) {
        PatUtils.paintTextHilight(g, getComponent(), .50f);
    } // paintBackground()

} // PatTextPaneUI
