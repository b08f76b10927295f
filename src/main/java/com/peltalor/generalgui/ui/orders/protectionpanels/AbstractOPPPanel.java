/*
 * Builds a bordered panel holding an integer spinner and a check box for one protection setting,
 * and keeps the spinner enabled only while the box is ticked. Subclasses implement
 * checkBoxStateChanged and spinnerChanged to push edits into the shared ProtectionSpecification.
 * They may also override populateTheProtectionSpecification, whose default writes the spinner and
 * box into the profit lock-in fields. The constructor calls init, so every widget exists before a
 * subclass constructor body runs, and setColor, setEnabled and the getters rely on that.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.ProtectionSpecification;
import com.peltalor.generalgui.ui.comp.IntSpinner;
import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.CentreAndDroppableLayoutConstraints;
import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.advancedcadlayout.AdvancedCandDLayout;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractOPPPanel implements Disposable, ActionListener, PropertyChangeListener, ChangeListener, OPPPanelInterface {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	private JPanel thePanel;

	private JPanel innerPanel;

	protected IntSpinner theSpinner;

	private String myName = null;

	private ProtectionSpecification spec;

	protected JCheckBox theCheckBox;

	private String theCBName;

	/**
	 * The spec, spinner label and check box text are stored before init is called, because init
	 * reads myName and theCBName.
	 */
	public AbstractOPPPanel(ProtectionSpecification in, String name, String checkBoxText) {
		spec = in;
		myName = name;
		theCBName = checkBoxText;
		init();
	}

	private void init() {
		innerPanel = new JPanel();
		innerPanel.setLayout(new AdvancedCandDLayout());
		theSpinner = new IntSpinner(myName);
		// The spinner starts disabled to match the check box, which is created unticked.
		theSpinner.setEnabled(false);
		theCheckBox = new JCheckBox(theCBName, false);
		CentreAndDroppableLayoutConstraints cons = new CentreAndDroppableLayoutConstraints(0, 1);
		innerPanel.add(theSpinner, cons);
		// The same constraints object is reused for both adds: the spinner goes at location 0,
		// then the location changes to 2 for the check box.
		cons.location = 2;
		innerPanel.add(theCheckBox, cons);
		theCheckBox.addActionListener(this);
		innerPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
		thePanel = new JPanel();
		thePanel.add(innerPanel);
		theSpinner.addPropertyChangeListener(this);
	}

	public JPanel getThePanel() {
		// The constructor always runs init, so this normally returns the existing panel; init runs
		// again only if thePanel is still null.
		if (thePanel == null) {
			init();
		}
		return thePanel;
	}

	public void dispose() {
		theCheckBox.removeActionListener(this);
		spec.removePropertyChangeListener(this);
		theSpinner.removeChangeListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		// The spinner's enabled state follows the box, then the subclass gets the same state; for
		// example, ticking the box enables the spinner and calls checkBoxStateChanged(true).
		if (e.getSource() instanceof JCheckBox) {
			theSpinner.setEnabled(getTheCheckButtonState());
			checkBoxStateChanged(getTheCheckButtonState());
		}
	}

	public abstract void checkBoxStateChanged(boolean state);

	public int getTheSpinnerValue() {
		return theSpinner.getValue();
	}

	public boolean getTheCheckButtonState() {
		return theCheckBox.isSelected();
	}

	public void setColor(Color background, Color foreground) {
		// The check box and spinner are made non-opaque so the panel background shows through
		// them; both colours are then applied to all four components.
		theCheckBox.setOpaque(false);
		theSpinner.setOpaque(false);
		thePanel.setBackground(background);
		innerPanel.setBackground(background);
		theCheckBox.setBackground(background);
		theSpinner.setBackground(background);
		thePanel.setForeground(foreground);
		innerPanel.setForeground(foreground);
		theCheckBox.setForeground(foreground);
		theSpinner.setForeground(foreground);
	}

	/**
	 * The default writes into the profit lock-in fields; LossPanel overrides this to write the
	 * loss fields instead.
	 */
	public ProtectionSpecification populateTheProtectionSpecification(ProtectionSpecification in) {
		in.setProfitLockIn(getTheSpinnerValue());
		in.setProfitLockEnabled(getTheCheckButtonState());
		return in;
	}

	public void setEnabled(boolean in) {
		thePanel.setEnabled(in);
		innerPanel.setEnabled(in);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only the loss_lockin_enabled property is handled, and the panel's enabled state is then
		// taken from the spec.
		if (evt.getPropertyName().equals("loss_lockin_enabled")) {
			setEnabled(spec.isLossLockEnabled());
		}
	}

	public void stateChanged(ChangeEvent e) {
		if (e.getSource() instanceof IntSpinner) {
			spinnerChanged(theSpinner.getValue());
		}
	}

	public abstract void spinnerChanged(int value);

}
