/*
 * Lays out the profit, loss and loss-side panels in the west, centre and east positions, and all
 * three edit the same spec. populateTheProtectionSpecification forwards to each panel in turn.
 * getSpinnerValues and getLossSidePanelValues return raw values as two-element arrays for the
 * dialog. The colour setters here take the foreground first and swap the order when calling each
 * panel's setColor, which takes the background first.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.ProtectionSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public class OrderProtectionPreferencesPanel implements OPPPopulation, Disposable, OPPListener {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	private JPanel thePanel;

	private LossSidePanel sidePanel;

	private OPPPanelInterface lossPanel;

	private OPPPanelInterface profitPanel;

	public OrderProtectionPreferencesPanel(ProtectionSpecification in, Tradable t) {
		thePanel = new JPanel(new BorderLayout());
		lossPanel = new LossPanel(in);
		profitPanel = new ProfitPanel(in);
		sidePanel = new LossSidePanel(in, t);
		thePanel.add(profitPanel.getThePanel(), BorderLayout.WEST);
		thePanel.add(lossPanel.getThePanel(), BorderLayout.CENTER);
		thePanel.add(sidePanel.getThePanel(), BorderLayout.EAST);
	}

	public ProtectionSpecification populateTheProtectionSpecification(ProtectionSpecification in) {
		// Runs in the order loss, profit, side, so the side panel's order type and delta are
		// written last.
		lossPanel.populateTheProtectionSpecification(in);
		profitPanel.populateTheProtectionSpecification(in);
		sidePanel.populateTheProtectionSpecification(in);
		return in;
	}

	public void dispose() {

	}

	public void theCheckBoxStateHasAltered() {
		// The side panel's enabled state follows the loss panel's check box.
		sidePanel.setEnabled(lossPanel.getTheCheckButtonState());
	}

	public void setEnabled(boolean in) {
		thePanel.setEnabled(in);
		lossPanel.setEnabled(in);
		profitPanel.setEnabled(in);
		sidePanel.setEnabled(in);
	}

	public JPanel getThePanel() {
		return thePanel;
	}

	public void setColor(Color background, Color foreground) {
		// This setColor takes the background first, so the arguments are swapped to match
		// setLossColors and setProfitColors.
		setLossColors(foreground, background);
		setProfitColors(foreground, background);
	}

	public void setLossColors(Color fg, Color bg) {
		lossPanel.setColor(bg, fg);
		sidePanel.setColor(bg, fg);
	}

	public void setProfitColors(Color fg, Color bg) {
		profitPanel.setColor(bg, fg);
	}

	public void setColour(Color background, Color foreground) {
		setLossColors(foreground, background);
		setProfitColors(foreground, background);
	}

	public void setLossColours(Color fg, Color bg) {
		lossPanel.setColor(bg, fg);
		sidePanel.setColor(bg, fg);
	}

	public void setProfitColours(Color fg, Color bg) {
		profitPanel.setColor(bg, fg);
	}

	public int[] getSpinnerValues() {
		// Index 0 holds the profit spinner and index 1 the loss spinner, the order that
		// OrderProtectPrefDialog reads them in.
		int[] val = new int[2];
		val[0] = profitPanel.getTheSpinnerValue();
		val[1] = lossPanel.getTheSpinnerValue();
		return val;
	}

	public int[] getLossSidePanelValues() {
		// Index 0 holds the selected order type id and index 1 the stop-limit delta.
		int[] val = new int[2];
		val[0] = sidePanel.getTheStopType();
		val[1] = sidePanel.getSpinnerValue();
		return val;
	}
}
