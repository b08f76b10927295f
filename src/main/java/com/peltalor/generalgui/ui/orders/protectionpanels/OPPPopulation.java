/*
 * Shared contract for the protection panels: copy their values into a ProtectionSpecification,
 * enable or disable themselves, expose their Swing panel for layout, and apply colours. setColor
 * takes the background colour first.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.ProtectionSpecification;

import java.awt.Color;

import javax.swing.JPanel;

public interface OPPPopulation {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	public ProtectionSpecification populateTheProtectionSpecification(ProtectionSpecification in);

	public void setEnabled(boolean in);

	public JPanel getThePanel();

	public void setColor(Color background, Color foreground);
}
