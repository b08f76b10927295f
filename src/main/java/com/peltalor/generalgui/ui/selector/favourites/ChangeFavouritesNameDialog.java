/*
 * Lets the user rename a favourites node. The text field starts with the node's current name, and
 * every edit re-checks whether OK may be pressed. OK stores the typed name, Cancel leaves the node
 * alone, and Reset clears its user-defined name; each of the three then hides the dialog. The
 * constructor must build the components before packing.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.PatsDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog to rename favourites items.
 * 
 */
public class ChangeFavouritesNameDialog extends PatsDialog implements ActionListener, DocumentListener {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources"); //$NON-NLS-1$

	private FavouritesNode favouritesNode;

	JTextField favouritesName;

	JButton okButton = new JButton(bundle.getString("OK")); //$NON-NLS-1$
	JButton cancelButton = new JButton(bundle.getString("Cancel")); //$NON-NLS-1$
	JButton resetButton = new JButton(bundle.getString("ResetText")); //$NON-NLS-1$

	/**
	 * Constructor.
	 * 
	 * @param favouritesNode
	 *            the node to be renamed.
	 */
	public ChangeFavouritesNameDialog(FavouritesNode favouritesNode) {
		super();
		this.favouritesNode = favouritesNode;
		buildGUI();
		// Packing runs after buildGUI so the window is sized to the finished components.
		pack();
	}

	/**
	 * Builds the UI of the dialog.
	 */
	private void buildGUI() {
		setTitle(bundle.getString("SelectorFavouritesRenameDialogTitle")); //$NON-NLS-1$
		setIconImage(Branding.getFrameIcon().getImage());

		// The listener makes each insert, remove or attribute change call validateTexts, so the OK
		// button's state follows the text as it is typed.
		favouritesName = new JTextField(favouritesNode.toString());
		favouritesName.getDocument().addDocumentListener(this);

		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());

		JPanel editPanel = new JPanel(new LabelEditLayout());
		pane.add(editPanel, BorderLayout.CENTER);

		editPanel.add(favouritesName, bundle.getString("SelectorFavouritesRenameDialogLabel")); //$NON-NLS-1$

		JPanel buttonsPanel = new JPanel(new FlowLayout());
		buttonsPanel.add(resetButton);
		buttonsPanel.add(cancelButton);
		buttonsPanel.add(okButton);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		resetButton.addActionListener(this);

		pane.add(buttonsPanel, BorderLayout.SOUTH);
	}

	/**
	 * Handles button presses.
	 * 
	 * @param actionEvent
	 *            the event to handle.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		if (actionEvent.getSource() == okButton) {
			// The name is stored only when it differs from the node's current display text, so
			// pressing OK without edits does not set a user-defined name.
			if (!favouritesNode.toString().equals(favouritesName.getText())) {
				favouritesNode.setUserDefinedName(favouritesName.getText());
			}
			setVisible(false);
		} else if (actionEvent.getSource() == cancelButton) {
			setVisible(false);
		} else if (actionEvent.getSource() == resetButton) {
			// Reset passes null rather than the field text, whatever has been typed.
			favouritesNode.setUserDefinedName(null);
			setVisible(false);
		} else { // something changed
			// Any other event source only re-checks the field.
			validateTexts();
		}
	}

	/**
	 * Validates the fields of the form.
	 */
	private void validateTexts() {
		String fName = favouritesName.getText();
		// Whitespace-only text such as "   " trims to length 0 and disables OK, while "a " trims
		// to "a" and enables it.
		if (fName != null && fName.trim().length() > 0) {
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
	}

	public void insertUpdate(DocumentEvent documentEvent) {
		validateTexts();
	}

	public void removeUpdate(DocumentEvent documentEvent) {
		validateTexts();
	}

	public void changedUpdate(DocumentEvent documentEvent) {
		validateTexts();
	}
}
