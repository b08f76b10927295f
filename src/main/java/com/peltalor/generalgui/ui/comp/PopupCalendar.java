/*
 * Shows a date picker in a dialog with OK and Cancel buttons and reports the choice back to a
 * caller-supplied listener. Each constructor stores that listener and calls construct, which first
 * runs init to build and lay out the components and attach an inner button handler, then sets the
 * title, packs, limits selection to dates from now on and shows the given date. Pressing OK
 * records the chosen date and sets the OK flag before the event is forwarded. Pressing Cancel only
 * forwards the event. Callers then read isUpdated and getDate, or check the event's action
 * command.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.PatsDialog;
import com.toedter.calendar.JCalendar;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Class that creates a Popup Calendar use Dialog to attach to the parent window
 * beneath it.
 * 
 */
public class PopupCalendar extends PatsDialog {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Logger logger = Logger.getLogger(PopupCalendar.class);
	private static final Icon OK_ICON = ImageManager.getLocalizedImageIcon(bundle, "OK_image");
	private static final Icon CANCEL_ICON = ImageManager.getLocalizedImageIcon(bundle, "Cancel_image");
	/**
	 * These are set as the buttons' action commands, so the caller's listener can compare the
	 * forwarded event's command against them to tell OK from Cancel.
	 */
	public static final String OK_COMMAND = "OK_DATE_SELECTION";
	public static final String CANCEL_COMMAND = "CANCEL_DATE_SELECTION";

	// the components of the pop up calendar
	JCalendar jCalendar1;
	JDateChooser jDateChooser;
	JPanel jPanel1;
	JButton okButton;
	JButton cancelButton;

	/**
	 * Both fields are reset by init and only change when OK is pressed.
	 */
	boolean endWithOk;
	Date dateToReturn;
	private ActionListener actionListener;

	protected boolean isUpdated() {
		return endWithOk;
	}

	public Date getDate() {
		return dateToReturn;
	}

	public PopupCalendar(Date dt, ActionListener actionListener, Dialog parent) {
		super(parent);
		this.actionListener = actionListener;
		construct(dt);
	}

	public PopupCalendar(Date dt, ActionListener actionListener, Frame parent) {
		super(parent);
		this.actionListener = actionListener;
		construct(dt);
	}

	private void construct(Date dt) {
		init();
		try {
			// set the title of the pop-up
			setTitle(bundle.getString("DATE_SELECT"));
			// and a default size
			pack();
			// set the date for the calendar
			jDateChooser.setMinSelectableDate(new Date());
			jDateChooser.setDate(dt);
		} catch (Exception e) {
			// Any failure while titling, packing or setting dates is logged and swallowed, so the
			// dialog is still created.
			logger.error("Error creating the popup calendar.", e);
		}
	}

	public boolean isQueryOnExitAllowed() {
		return false;
	}

	protected void init() {
		jDateChooser = new JDateChooser();
		((JFormattedTextField) jDateChooser.getDateEditor()).setEditable(false);
		jPanel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton();
		cancelButton = new JButton();
		endWithOk = false;
		dateToReturn = null;
		// set the ok button text
		okButton.setText(bundle.getString("OK"));
		okButton.setActionCommand(OK_COMMAND);
		okButton.setIcon(OK_ICON);
		cancelButton.setText(bundle.getString("Cancel"));
		cancelButton.setActionCommand(CANCEL_COMMAND);
		cancelButton.setIcon(CANCEL_ICON);

		// layout the gui
		this.add(jDateChooser, BorderLayout.CENTER);
		this.add(jPanel1, BorderLayout.SOUTH);
		//make sure the buttons don't stretch!
		JPanel buttonPanel = new JPanel(new GridLayout(1,0));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		jPanel1.add(buttonPanel);
		// set the size of the dialog
		this.setSize(223, 210);
		// add the listeners
		ActionListener lsnr = new CalActListener();
		okButton.addActionListener(lsnr);
		cancelButton.addActionListener(lsnr);
	}

	class CalActListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// The date is read when OK is clicked and may be null. The flag and date are updated
			// before forwarding, so the caller's handler can already read them with getDate.
			if (evt.getActionCommand().equals(OK_COMMAND)) {
				endWithOk = true;
				dateToReturn = jDateChooser.getDate();
			}
			actionListener.actionPerformed(evt);
		}
	}
}
