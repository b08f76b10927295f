/*
 * Shows a Boolean table cell as a centered icon: the normal icon for true and the disabled icon
 * for false. One label instance is reused for every cell, so each call resets its background, icon
 * and enabled state.
 */
package com.peltalor.generalgui.ui.synthtemplates.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a boolean cell as an icon, using the disabled icon when the value is false.
 *
 */
public class IconRenderer extends JLabel implements TableCellRenderer {
	public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";
	private Icon icon;
	private Icon disabledIcon;

	public IconRenderer(Icon icon, Icon disabledIcon) {
		super();
		this.icon = icon;
		this.disabledIcon = disabledIcon;

		// JLabel is not opaque by default, so without this the background set for selected rows
		// would not be painted.
		setOpaque(true);
		
		setIcon(icon);
		setHorizontalAlignment(CENTER);
	}

	public Component getTableCellRendererComponent(JTable table,
			Object enabled, boolean isSelected, boolean hasFocus, int row,
			int column) {
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// The value must be a non-null Boolean: another type throws ClassCastException, and null
		// throws NullPointerException on unboxing.
		setIcon(((Boolean) enabled).booleanValue() ? icon : disabledIcon);
		setEnabled((Boolean) enabled);
		return this;
	}
}
