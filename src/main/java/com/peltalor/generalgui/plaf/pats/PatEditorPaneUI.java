/*
 * Editor pane UI whose static createUI is the factory that the look and feel's UI table calls. It
 * replaces the background fill with PatUtils.paintTextHilight at 0.50.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicEditorPaneUI;

public class PatEditorPaneUI extends BasicEditorPaneUI {

	public static ComponentUI createUI(JComponent c) {
		return new PatEditorPaneUI();
	}


    protected void paintBackground(Graphics g) {
        PatUtils.paintTextHilight(g, getComponent(), .50f);
    } // paintBackground()

} //PatEditorPaneUI
