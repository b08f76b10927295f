/*
 * Runs the protection preferences editor against a new ProtectionSpecification built from the one
 * given, so the panels never edit that original directly. The panels edit the copy live, and the
 * dialog listens to the copy so that button 0 is enabled only while at least one lock is on. When
 * the result is button 0, the dialog reads the spinner and side-panel values back into the copy
 * and passes it to the order handler. An OrderException is logged and reported in an alert. The
 * dialog's last position is remembered for the next call to showDialog.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.OrderException;
import com.peltalor.api.ProtectionSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.generalgui.ui.orders.OrderHandlerProtectionOrderInterface;
import com.peltalor.swingext.DialogPane;
import com.peltalor.util.Disposable;
import com.peltalor.util.MessageHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

public class OrderProtectPrefDialog implements Disposable, PropertyChangeListener {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	private static Logger logger = Logger.getLogger(OrderProtectPrefDialog.class);

	private OrderProtectionPreferencesPanel oppPanel;

	private ProtectionSpecification clonePS;

	private OrderHandlerProtectionOrderInterface ohpoi;

	private DialogPane dp;

	public OrderProtectPrefDialog(OrderHandlerProtectionOrderInterface oh, Tradable t) {
		// Edits the specification that the handler currently holds.
		this(oh, t, oh.getProtecionSpec());
	}

	/**
	 * Creates the dialog, editing a copy of the given ProtectionSpecification
	 * 
	 * @param oh
	 *            the OrderHandlerProtectionOrderInterface
	 * @param t
	 *            the Tradable
	 * @param ps
	 *            the ProtectionSpecification to edit
	 */
	public OrderProtectPrefDialog(OrderHandlerProtectionOrderInterface oh, Tradable t, ProtectionSpecification ps) {
		ohpoi = oh;
		// The panels receive this new object rather than ps, so closing without confirming leaves
		// the handler's specification untouched.
		clonePS = new ProtectionSpecification(ps);
		oppPanel = new OrderProtectionPreferencesPanel(clonePS, t);
		clonePS.addPropertyChangeListener(this);
		dp = new DialogPane(oppPanel.getThePanel(), -1, 2, null);
	}

	/**
	 * A new dialog is created on each showDialog call.
	 */
	private JDialog theDialog = null;

	private Point oldLocation = null;

	public void showDialog(Component parent, String title, Point loc) {
		theDialog = dp.createDialog(parent, title);
		// An explicit location takes priority, then the previous position; otherwise the dialog
		// keeps its default placement.
		if (loc != null) {
			theDialog.setLocation(loc);
		}
		else if (oldLocation != null) {
			theDialog.setLocation(oldLocation);
		}
		theDialog.pack();
		theDialog.setVisible(true);
		Object rtn = dp.getValue();

		// The position is saved before the result is checked, so it is kept even when nothing is
		// applied.
		oldLocation = theDialog.getLocation();

		if (rtn == null) {
			return;
		}
		if (rtn instanceof Integer) {
			int rtnIntVal = ((Integer) rtn).intValue();
			// Value 0 is the button that propertyChange enables or disables; nothing is applied
			// when both locks are off.
			if (rtnIntVal == 0) {
				if (clonePS.isLossLockEnabled() || clonePS.isProfitLockEnabled()) {

					// spinnerVals holds profit at index 0 and loss at index 1; lossSide holds the
					// order type id at index 0 and the stop-limit delta at index 1.
					int[] spinnerVals = oppPanel.getSpinnerValues();

					if (clonePS.isProfitLockEnabled()) {
						clonePS.setProfitLockIn(spinnerVals[0]);
					}
					if (clonePS.isLossLockEnabled()) {
						clonePS.setLossLockIn(spinnerVals[1]);
						int[] lossSide = oppPanel.getLossSidePanelValues();
						clonePS.setLossProtectionOrderType(lossSide[0]);
						clonePS.setStopLimitDelta(lossSide[1]);
					}

					try {
						ohpoi.setProtecionSpec(clonePS);
					}
					catch (OrderException oe) {
						logger.error("Unable to update the orders", oe);
						MessageHandler.alert("Unabled to update the order's protection values", ProMarkMessageSubTypes.USER_INPUT.toString(),
								3);
					}
				}
			}
		}

	}

	public Point getLocation() {
		return oldLocation;
	}

	public void setLossColors(Color fg, Color bg) {
		oppPanel.setLossColors(fg, bg);
	}

	public void setProfitColors(Color fg, Color bg) {
		oppPanel.setProfitColors(fg, bg);
	}

	public void setLossColours(Color fg, Color bg) {
		oppPanel.setLossColors(fg, bg);
	}

	public void setProfitColours(Color fg, Color bg) {
		oppPanel.setProfitColors(fg, bg);
	}

	public void dispose() {
		clonePS.removePropertyChangeListener(this);

	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Any property change on the copy updates button 0: it is disabled when neither the loss
		// nor the profit lock is enabled.
		if (!clonePS.isLossLockEnabled() && !clonePS.isProfitLockEnabled()) {
			dp.setButtonEnabled(0, false);
		}
		else {
			dp.setButtonEnabled(0, true);
		}
	}

}
