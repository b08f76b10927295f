/*
 * Builds a dialog of toggle buttons, one per type, all in one button group so at most one stays
 * selected. The list and listener given at construction feed the first build, and setTypes swaps
 * the list and rebuilds.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.SpeculativeHedgeType;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Popup of toggle buttons for choosing the speculative/hedge type of an order. Each button's
 * action command is the type's text, which the action listener receives.
 */
class SpeculativeHedgeTypePopup extends JDialog {
	private List<SpeculativeHedgeType> types;
	private ActionListener actionListener;

	public SpeculativeHedgeTypePopup(JFrame frame, List<SpeculativeHedgeType> types, ActionListener actionListener, String initialSelection) {
		super(frame);
		this.types = types;
		this.actionListener = actionListener;
		buildGui(initialSelection);
	}

	/**
	 * Shows buttons for the given types.
	 */
	public void setTypes(List<SpeculativeHedgeType> types) {
		this.types = types;
		// The old panel is removed first so the rebuilt one replaces it.
		getContentPane().removeAll();
		buildGui(null);
		pack();
	}

	protected void buildGui(String initialSelection) {
		// A null list leaves the content pane empty, so setTypes(null) just clears the old
		// buttons.
		if (types == null)
			return;

		// An even count gives two columns and an odd count three; for example, 4 types give two
		// rows of two, and 5 types a row of three and a row of two.
		int columns = types.size() % 2 == 0 ? 2 : 3;
		JPanel buttonPanel = new JPanel(new GridLayout(0, columns));
		ButtonGroup buttonGroup = new ButtonGroup();

		for (SpeculativeHedgeType type : types) {
			String typeString = type.toString();
			JToggleButton tmpButton = new JToggleButton(typeString);
			buttonGroup.add(tmpButton);

			// Only the first build passes a selection, so after setTypes no button starts
			// selected.
			if (typeString.equals(initialSelection)) {
				tmpButton.setSelected(true);
			}

			tmpButton.setActionCommand(typeString);
			tmpButton.addActionListener(actionListener);
			tmpButton.setFocusable(false);
			buttonPanel.add(tmpButton);
		}

		getContentPane().add(buttonPanel, BorderLayout.CENTER);
	}
}
