/*
 * The loss version of the option panel: it loads the spinner and check box from the spec's loss
 * lock-in settings and writes edits back to the loss fields. Ticking the box sets loss lock on the
 * spec, and LossSidePanel follows that change through its property listener.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.ProtectionSpecification;

import java.util.ResourceBundle;

public class LossPanel extends AbstractOPPPanel {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private ProtectionSpecification spec;

	public LossPanel(ProtectionSpecification in) {
		super(in, bundle.getString("LossName"), bundle.getString("LossCBName"));
		spec = in;
		// The minimum of 1 is set before the spec's lock-in value is loaded into the spinner.
		theSpinner.setMinimumValue(1);
		theSpinner.setValue(spec.getLossLockIn());
		theCheckBox.setSelected(spec.isLossLockEnabled());
		theSpinner.setEnabled(spec.isLossLockEnabled());
	}

	public ProtectionSpecification populateTheProtectionSpecification(ProtectionSpecification in) {
		in.setLossLockIn(getTheSpinnerValue());
		in.setLossLockEnabled(getTheCheckButtonState());
		return in;
	}

	public void checkBoxStateChanged(boolean state) {
		spec.setLossLockEnabled(state);
	}

	public void spinnerChanged(int val) {
		// Spinner changes reach the spec only while loss lock is enabled; otherwise the spec keeps
		// its previous lock-in value.
		if (spec.isLossLockEnabled()) {
			spec.setLossLockIn(val);
		}
	}

}
