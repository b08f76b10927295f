/*
 * Callback for a change in a check box state; OrderProtectionPreferencesPanel implements it to
 * enable the side panel from the loss check box.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

public interface OPPListener {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	public void theCheckBoxStateHasAltered();
}
