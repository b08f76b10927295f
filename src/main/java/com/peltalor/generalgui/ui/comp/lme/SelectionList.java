/*
 * A list that records the row under the pointer as a suggested index. Whenever the selection
 * changes, it calls select on the chosen ListSelection item if that item is selectable. A
 * right-click also selects the row under the pointer.
 */
package com.peltalor.generalgui.ui.comp.lme;

import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * List whose selectable items are selected when chosen
 */
public class SelectionList extends JList implements ListSelectionListener {

	private int suggestedIndex;
	private SelectionListRenderer selectionListRenderer;

	SelectionList() {
		this( false );
	}

	SelectionList(boolean center) {
		addListSelectionListener(this);
		selectionListRenderer = new SelectionListRenderer();
		if ( center ) {
			selectionListRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		}
		setCellRenderer(selectionListRenderer);
	}

	protected void processMouseEvent(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			setSelectedIndex(locationToIndex(e.getPoint()));
		}
		// Leaving the list resets the suggestion to -1, so getSuggestedIndex reports no row.
		if (e.getID() == MouseEvent.MOUSE_EXITED) {
			suggestedIndex = -1;
			repaint();
		}
		
		super.processMouseEvent(e);
	}
	
	protected void processMouseMotionEvent(MouseEvent e) {
		int old = suggestedIndex;
		super.processMouseMotionEvent(e);
		// Repaints only when the pointer reaches another row, not on every motion event.
		suggestedIndex = locationToIndex(e.getPoint());
		if (suggestedIndex != old) {
			repaint();
		}
	}

	public int getSuggestedIndex() {
		return suggestedIndex;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Defer selecting the item until the list selection value
		// has been changed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The cast requires list values to be ListSelection instances; an empty selection
				// gives null and is skipped.
				ListSelection sel = (ListSelection) getSelectedValue();
				if ( sel != null && sel.isSelectable() ) {
					sel.select();
				}
			}});
	}

	public void setEnabled(boolean enabled) {
		selectionListRenderer.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
