package com.peltalor.generalgui.ui.comp;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * The default JTabbedPane does not take account of any icons on the tabs. This sub-class
 * reinterprets the preferred size of the pane so that any tab icons are given correct consideration.
 */
public class JTabbedIconPane extends JTabbedPane {
	/**
	 * Overridden version of getPreferredSize() that takes account of any icons on the tabs.
	 */
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// A null preferred size from the superclass is returned unchanged.
		if (d != null) {
			int count = getTabCount();
			// Widths of all icons are added, but only the tallest icon's height. For three tabs
			// with icons 16 and 24 pixels square and one without an icon, width grows by 40 and
			// height by 24.
			d = new Dimension(d.width + getIconWidth(count), d.height + getIconHeight(count));
		}
		return d;
	}

	/**
	 * Returns a total increment in width to allow for icons along the top of the control.
	 */
	protected int getIconWidth(int count) {
		int width = 0;
		for (int i = 0; i < count; i++) {
			Icon icon = getIconAt(i);
			if (icon != null) {
				width += icon.getIconWidth();
			}
		}
		return width;
	}

	/**
	 * Returns a total increment in height to allow for icons along the top of the control. This
	 * increment will be that of the  highest icon.
	 */
	protected int getIconHeight(int count) {
		int height = 0;
		for (int i = 0; i < count; i++) {
			Icon icon = getIconAt(i);
			// Tabs without an icon add nothing; with no icons both increments are 0.
			if (icon != null && icon.getIconHeight() > height) {
				height = icon.getIconHeight();
			}
		}
		return height;
	}
}
