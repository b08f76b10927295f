package com.peltalor.login;

import java.awt.EventQueue;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import com.peltalor.util.config.Config;

/**
 * Shows the login disclaimers before the session starts: the PATS disclaimer,
 * which each user accepts once, and the client's own disclaimer, shown at every
 * login. A disclaimer that the system bundle leaves empty is not shown. Declining
 * one fails the login.
 */
public class DisclaimerHandler {

	private static final Logger logger = Logger.getLogger(DisclaimerHandler.class);

	/** Keys of the disclaimer texts in the system bundle. */
	private static final String PATS_DISCLAIMER = "disclaimer.pats";
	private static final String CLIENT_DISCLAIMER = "disclaimer.client";

	/** Login node key remembering that a user accepted the PATS disclaimer. */
	private static final String PATS_ACCEPTED = "patsDisclaimerAccepted.";

	private final LoginHandler loginHandler;
	private final String userName;
	private final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	public DisclaimerHandler(LoginHandler loginHandler, String userName) {
		this.loginHandler = loginHandler;
		this.userName = userName;
	}

	/**
	 * @return true when the user has accepted the PATS disclaimer, now or at an earlier login
	 */
	public boolean handlePATSDisclaimer() {
		Preferences node = Config.getLoginNode();
		if (node.getBoolean(PATS_ACCEPTED + userName, false)) {
			return true;
		}
		boolean accepted = accept(PATS_DISCLAIMER);
		if (accepted) {
			node.putBoolean(PATS_ACCEPTED + userName, true);
		}
		return accepted;
	}

	/**
	 * @return true when the user accepts the client's disclaimer
	 */
	public boolean handleClientDisclaimer() {
		return accept(CLIENT_DISCLAIMER);
	}

	private boolean accept(String key) {
		final String text = getText(key);
		if (text == null) {
			return true;
		}
		final int[] answer = new int[] { JOptionPane.NO_OPTION };
		Runnable ask = new Runnable() {
			public void run() {
				answer[0] = JOptionPane.showConfirmDialog(null, text, bundle.getString("DisclaimerTitle"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			}
		};
		try {
			if (EventQueue.isDispatchThread()) {
				ask.run();
			} else {
				EventQueue.invokeAndWait(ask);
			}
		} catch (Exception e) {
			logger.error("disclaimer could not be shown", e);
		}
		if (answer[0] != JOptionPane.YES_OPTION) {
			logger.info(userName + " declined " + key);
			loginHandler.loginFailed(bundle.getString("DisclaimerDeclined"), -1);
			return false;
		}
		return true;
	}

	private String getText(String key) {
		try {
			String text = ResourceBundle.getBundle("com.peltalor.generalgui.system").getString(key);
			return text.trim().length() > 0 ? text : null;
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
