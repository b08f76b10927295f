package com.peltalor.generalgui.ui.comp.lme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the items of a SelectionList like the buttons of the date selector: selectable items
 * bold, the others plain and grey; the selected item on the complete (or incomplete) selection
 * colour; the item under the mouse framed, in orange when choosing it creates a new contract.
 */
class SelectionListRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, false);

		ListSelection selection = value instanceof ListSelection ? (ListSelection) value : null;
		boolean selectable = selection != null && selection.isSelectable() && list.isEnabled();

		if (isSelected && selection != null) {
			setBackground(selection.isComplete() ? PromptSelector.COMPLETE_SELECTION_COLOR
					: PromptSelector.INCOMPLETE_SELECTION_COLOR);
			setForeground(Color.BLACK);
		} else {
			setBackground(list.getBackground());
			setForeground(selectable ? Color.BLACK : Color.GRAY);
		}
		setFont(list.getFont().deriveFont(selectable ? Font.BOLD : Font.PLAIN));

		boolean suggested = list instanceof SelectionList && ((SelectionList) list).getSuggestedIndex() == index;
		if (suggested && selectable) {
			Color frame = selection.objectNeedsToBeCreated() ? Color.ORANGE : Color.BLACK;
			setBorder(BorderFactory.createLineBorder(frame, 1));
		} else {
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}
		return this;
	}
}
