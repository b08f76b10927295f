/*
 * Shows a combo box of the order types available for the tradable's exchange, beside a spinner for
 * the stop-limit delta used by loss protection. Choosing an order type that needs more than one
 * price enables the spinner; any other type disables it and sets it to 0. The panel listens to the
 * spec for loss_lockin_enabled, so it follows the LossPanel check box. While loss lock is on, it
 * also copies spinner changes into the spec's stop-limit delta. populateTheProtectionSpecification
 * reads the current selection and spinner value.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.OrderType;
import com.peltalor.api.ProtectionSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.IntSpinner;
import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.CentreAndDroppableLayoutConstraints;
import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.advancedcadlayout.AdvancedCandDLayout;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This panel is dependent on the state of the checkbox in the LossPanel.
 */
public class LossSidePanel implements OPPPopulation, ActionListener, PropertyChangeListener, ChangeListener, Disposable {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	private JPanel thePanel;

	private JPanel innerPanel;

	private JComboBox theComboBox;

	/**
	 * Holds OrderType elements, which are cast on each read.
	 */
	private List stops;

	private IntSpinner theSpinner;

	private ProtectionSpecification spec;

	public LossSidePanel(ProtectionSpecification in, Tradable trade) {
		// stops must be filled before init, because init builds the combo box from it.
		stops = ProtectionSpecification.getPossibleOrderTypes(trade.getExchange());
		spec = in;
		spec.addPropertyChangeListener(this);
		init();
	}

	private void init() {
		innerPanel = new JPanel(new AdvancedCandDLayout());
		theComboBox = new JComboBox(stops.toArray());
		theSpinner = new IntSpinner(null);
		theSpinner.setValue(0);
		CentreAndDroppableLayoutConstraints cons = new CentreAndDroppableLayoutConstraints(0, 1);
		innerPanel.add(theComboBox, cons);
		cons.location = 2;
		innerPanel.add(theSpinner, cons);
		thePanel = new JPanel();
		thePanel.add(innerPanel);
		// The minimum size pads the panel's minimum height and the combo box's minimum width by 10
		// each; for example, 30 high and 120 wide gives 130 by 40.
		int height = thePanel.getMinimumSize().height + 10;
		int width = theComboBox.getMinimumSize().width + 10;
		thePanel.setMinimumSize(new Dimension(width, height));
		theComboBox.setOpaque(false);
		theComboBox.addActionListener(this);
		spec.addPropertyChangeListener(this);
		theSpinner.addChangeListener(this);
		theComboBox.setEnabled(spec.isLossLockEnabled());
		// Selects the entry whose id matches the spec's loss protection order type; if none
		// matches, JComboBox's default selection stays.
		for (int i = 0; i < stops.size(); i++) {
			OrderType or = (OrderType) stops.get(i);
			if (or.getOrderTypeId() == spec.getLossProtectionOrderType()) {
				theComboBox.setSelectedIndex(i);
				theSpinner.setValue(spec.getStopLimitDelta());
				// The stored delta is kept only for types needing more than one price; a
				// single-price type shows 0.
				if (((OrderType) theComboBox.getSelectedItem()).getNumPricesReqd() > 1) {
					theSpinner.setEnabled(spec.isLossLockEnabled());
					theSpinner.setValue(spec.getStopLimitDelta());
				}
				else {
					theSpinner.setEnabled(spec.isLossLockEnabled());
					theSpinner.setValue(0);
				}

			}
		}
		// This final setting overrides the states set in the loop: the spinner is enabled only
		// when loss lock is on and the selected type needs more than one price.
		theSpinner.setEnabled(spec.isLossLockEnabled() && (((OrderType) theComboBox.getSelectedItem()).getNumPricesReqd() > 1));
	}

	public ProtectionSpecification populateTheProtectionSpecification(ProtectionSpecification in) {
		int orderType = getTheStopType();
		// The order type is written only when it differs from the value already in the spec.
		if (in.getLossProtectionOrderType() != orderType) {
			in.setLossProtectionOrderType(orderType);
		}
		in.setStopLimitDelta(getSpinnerValue());
		return in;
	}

	public void setEnabled(boolean in) {
		thePanel.setEnabled(in);
		theComboBox.setEnabled(in);
		// The spinner needs both the panel to be enabled and a multi-price order type to be
		// selected.
		theSpinner.setEnabled(in && (((OrderType) theComboBox.getSelectedItem()).getNumPricesReqd() > 1));
	}

	public JPanel getThePanel() {
		return thePanel;
	}

	public void setColor(Color background, Color foreground) {
		thePanel.setForeground(foreground);
		innerPanel.setForeground(foreground);
		theSpinner.setForeground(foreground);
		theComboBox.setForeground(foreground);

		thePanel.setBackground(background);
		theSpinner.setBackground(background);
		innerPanel.setBackground(background);
		theComboBox.setBackground(background);
	}

	public void dispose() {
		theComboBox.removeActionListener(this);
		theComboBox.removeActionListener(this);
		spec.removePropertyChangeListener(this);
		theSpinner.removeChangeListener(this);
	}

	public void actionPerformed(ActionEvent e) {

		// Reacts to any combo action; a single-price selection resets the spinner to 0, so no
		// delta is carried over.
		if (((OrderType) theComboBox.getSelectedItem()).getNumPricesReqd() > 1) {
			theSpinner.resetButtons(false);
			theSpinner.setEnabled(true);
		}
		else {
			theSpinner.resetButtons(false);
			theSpinner.setEnabled(false);
			theSpinner.setValue(0);
		}

	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("loss_lockin_enabled")) {
			setEnabled(spec.isLossLockEnabled());
		}

	}

	public void stateChanged(ChangeEvent e) {
		// The delta is forwarded only while loss lock is on, so spinner moves on a disabled panel
		// leave the spec unchanged.
		if (e.getSource() instanceof IntSpinner && spec.isLossLockEnabled()) {
			spec.setStopLimitDelta(theSpinner.getValue());
		}
	}

	public int getTheStopType() {
		return ((OrderType) theComboBox.getSelectedItem()).getOrderTypeId();
	}

	public int getSpinnerValue() {
		return theSpinner.getValue();
	}

}
