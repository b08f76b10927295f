/*
 * Radio button menu item UI. While an item is armed, or is a selected JMenu, it paints the
 * PatUtils button background behind the item and draws the text in black. Otherwise it paints as
 * the basic UI does.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

public class PatRadioButtonMenuItemUI extends BasicRadioButtonMenuItemUI {

	public static ComponentUI createUI(JComponent c) {
		return new PatRadioButtonMenuItemUI();
	}

    public PatRadioButtonMenuItemUI() {
    } // Constructor


    public void installUI(JComponent c) {
        super.installUI(c);
    } // installUI()

    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon,
                                Color background, Color foreground, int defaultTextIconGap) {
        JMenuItem b = (JMenuItem) c;
        ButtonModel model = b.getModel();

        if (model.isArmed() || (c instanceof JMenu && model.isSelected())) {
            // The item is made non-opaque first and is never switched back, so it stays non-opaque
            // for later paints too.
            c.setOpaque(false);
            PatUtils.paintButtonBackground(g, c, false);
            super.paintMenuItem(g, c, checkIcon, arrowIcon, background, Color.black, defaultTextIconGap);
        } else {
            super.paintMenuItem(g, c, checkIcon, arrowIcon, background, foreground, defaultTextIconGap);
        } // if - else

    } // paintMenuItem()
}
