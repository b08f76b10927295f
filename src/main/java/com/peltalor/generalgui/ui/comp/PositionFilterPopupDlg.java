/*
 * Shows a dialog with one toggle button per non-blank filter string, grouped so that at most one
 * button is selected at a time. Clicking a button passes the caller's ActionListener an event
 * whose action command is the filter text. The constructors store the listener, the list and the
 * initially selected filter, then build the buttons. reset() rebuilds the buttons from the same
 * list, and setDefaultSelection() selects a button by its text.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.desktop.PatsDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class PositionFilterPopupDlg extends PatsDialog {

	private ActionListener actionListener;
	private List<String> filterList;
	private JPanel buttonPanel;
	private ButtonGroup buttonGroup;
	private List<AbstractButton> buttons;
	/**
	 * The constructors that omit this pass an empty string, which selects nothing, since blank
	 * filters get no button.
	 */
	private String selectedFilter;

	public PositionFilterPopupDlg(JFrame frame, ActionListener actionListener,
	        String selectedFilter, List<String> filterList) {
		super(frame);
		init(actionListener, selectedFilter, filterList);
	}

	public PositionFilterPopupDlg(JFrame frame, ActionListener actionListener,
	        List<String> filterList) {
		this(frame, actionListener, "", filterList);
	}

	public PositionFilterPopupDlg(JDialog dialog,
	        ActionListener actionListener, List<String> filterList) {
		this(dialog, actionListener, "", filterList);
	}

	public PositionFilterPopupDlg(JDialog dialog,
	        ActionListener actionListener, String selectedFilter,
	        List<String> filterList) {
		super(dialog);
		init(actionListener, selectedFilter, filterList);
	}

	/**
	 * The fields must be assigned before buildGui(), because it reads all three of them.
	 */
	private void init(ActionListener actionListener, String selectedFilter,
	        List<String> filterList) {
		this.actionListener = actionListener;
		this.selectedFilter = selectedFilter;
		this.filterList = filterList;
		this.buildGui();
	}

	/**
	 * The old panel is removed first so that the rebuild does not add a second panel to the
	 * dialog, and pack() resizes the dialog to the new grid.
	 */
	public void reset() {
		if (buttonPanel != null) {
			this.remove(buttonPanel);
		}
		buttonPanel = null;
		buildGui();
		this.pack();
	}

	protected void init() {
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Matches on the action command, which buildGui() sets to the filter text; if no button
	 * matches, the selection is left unchanged.
	 */
	public void setDefaultSelection(String filter) {
		AbstractButton tmpButton = null;
		Iterator iter = buttons.iterator();
		while (iter.hasNext()) {
			tmpButton = (AbstractButton) iter.next();
			if (tmpButton.getActionCommand().equals(filter)) {
				if (buttonGroup != null)
					buttonGroup.clearSelection();
				tmpButton.setSelected(true);
				break;
			}
		}
	}

	protected void buildGui() {
		Container c = this.getContentPane();
		if (filterList == null)
			return;
		// add the filter buttons into the panel
		AbstractButton tmpButton;
		String filter;
		// 2 columns if we have an odd number of filters, otherwise 3
		int count = filterList.size() - 1;
		int columns = count % 2 == 0 ? 2 : 3;
		// With zero rows, GridLayout adds as many rows as the buttons need.
		buttonPanel = new JPanel(new GridLayout(0, columns));
		buttons = new ArrayList<AbstractButton>(filterList.size());
		buttonGroup = new ButtonGroup();
		for (int i = 0; i < filterList.size(); i++) {
			filter = filterList.get(i);
			tmpButton = new JToggleButton(filter);
			if (filter == null || filter.trim().length() == 0)
				continue;
			buttonPanel.add(tmpButton);
			buttonGroup.add(tmpButton);
			if (selectedFilter != null && selectedFilter.equals(filter)) {
				buttonGroup.clearSelection();
				tmpButton.setSelected(true);
			}
			// The listener reads this action command to tell which filter was chosen.
			tmpButton.setActionCommand(filter);
			tmpButton.addActionListener(actionListener);
			tmpButton.setFocusable(false);
			buttons.add(tmpButton);
		}
		c.add(buttonPanel, BorderLayout.CENTER);
	}
}
