/*
 * Text area UI built through createUI. Its background is painted by PatUtils.paintTextHilight at
 * 0.50, the value editor panes and text panes also use.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;

public class PatTextAreaUI extends BasicTextAreaUI {

	public static ComponentUI createUI(JComponent c) {
		return new PatTextAreaUI();
	}

    protected void paintBackground(Graphics g) {
        PatUtils.paintTextHilight(g, getComponent(), .50f);
    } // paintBackground()

} //PatTextAreaUI
