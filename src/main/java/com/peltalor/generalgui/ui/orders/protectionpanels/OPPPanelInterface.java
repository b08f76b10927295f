/*
 * Adds read access to a panel's spinner value and check box state, which
 * OrderProtectionPreferencesPanel uses to collect values for the dialog.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

public interface OPPPanelInterface extends OPPPopulation {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	public int getTheSpinnerValue();

	public boolean getTheCheckButtonState();
}
