package com.peltalor.generalgui.ui.synthtemplates.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * ColourRenderer is useful for displaying colour objects as cell renderers.
 *
 */
public class ColourRenderer extends JLabel implements TableCellRenderer {
	public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

	/**
	 * Stored as private variables to minimize object creation
	 */
	Border selectedBorder;
	Border focusedBorder;
	Border unselectedBorder;

	/**
	 * Constructor
	 *
	 * @param table
	 *            The JTable this renderer is being used in
	 */
	public ColourRenderer(JTable table) {
		super();
		setOpaque(true);

		if (table != null) {
			selectedBorder = BorderFactory.createLineBorder(table
					.getSelectionBackground(), 1);
			unselectedBorder = BorderFactory.createLineBorder(table
					.getBackground(), 1);
			focusedBorder = BorderFactory.createLineBorder(table
					.getSelectionForeground(), 1);
		}
	}

	/**
	 * Need to implement this method to allow the renderer to actually display
	 * the colour object in the cell.
	 */
	public Component getTableCellRendererComponent(JTable table, Object colour,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setBackground((Color) colour);
		setBorder(hasFocus ? focusedBorder
				: (isSelected ? selectedBorder : unselectedBorder));

		return this;
	}
}
