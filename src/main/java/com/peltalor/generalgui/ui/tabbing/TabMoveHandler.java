/*
 * Moves a tab by press and release: the press records the tab under the mouse, and a release over
 * another tab moves it there in the pane and then reports the same move to the tabbable component.
 */
package com.peltalor.generalgui.ui.tabbing;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Lets the user reorder the tabs of a tabbable component by dragging a tab
 * onto the place of another one.
 */
public class TabMoveHandler extends MouseAdapter {

	private final JTabbedPane tabbedPane;
	private final TabbableComponent tabbableComponent;
	/**
	 * Index of the pressed tab, or -1 when no press is pending or the press missed every tab.
	 */
	private int draggedIndex = -1;

	public TabMoveHandler(JTabbedPane tabbedPane, TabbableComponent tabbableComponent) {
		this.tabbedPane = tabbedPane;
		this.tabbableComponent = tabbableComponent;
		tabbedPane.addMouseListener(this);
	}

	public void mousePressed(MouseEvent e) {
		draggedIndex = tabbedPane.indexAtLocation(e.getX(), e.getY());
	}

	public void mouseReleased(MouseEvent e) {
		int dropIndex = tabbedPane.indexAtLocation(e.getX(), e.getY());
		if (draggedIndex >= 0 && dropIndex >= 0 && dropIndex != draggedIndex) {
			Component c = tabbedPane.getComponentAt(draggedIndex);
			String title = tabbedPane.getTitleAt(draggedIndex);
			Icon icon = tabbedPane.getIconAt(draggedIndex);
			String tip = tabbedPane.getToolTipTextAt(draggedIndex);
			tabbedPane.remove(draggedIndex);
			// Removing first shifts the later tabs left, so dropping tab 1 on tab 3 puts it after
			// the old tab 3, and dropping tab 3 on tab 1 puts it before the old tab 1.
			tabbedPane.insertTab(title, icon, c, tip, dropIndex);
			tabbedPane.setSelectedIndex(dropIndex);
			tabbableComponent.moveTab(draggedIndex, dropIndex);
		}
		draggedIndex = -1;
	}
}
