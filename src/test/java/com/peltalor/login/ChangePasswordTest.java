/*
 * Logs in through the client's login window while changing the password. It checks that Login
 * stays disabled until the new password is confirmed and contains a digit. It then asks the host
 * directly over a socket whether the old password is refused and the new one accepted.
 */
package com.peltalor.login;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.Test;

import com.peltalor.host.TradingHost;

/**
 * The login window changes the password: the new password must follow the rules
 * (6 characters with a digit) and be confirmed; the host keeps it for the next login.
 */
public class ChangePasswordTest {

	@Test
	public void newPasswordFollowsTheRulesAndReachesTheHost() throws Exception {
		System.setProperty("host.tickMillis", "0");
		TradingHost host = new TradingHost(0, 0, null);
		host.start();
		// Kept in a static field for hostLogin, which opens its own socket to the host.
		hostPort = host.getPort();
		startClient();
		fillLogin(host, false, "fred", "fred123");
		Component loginTab = waitForLoginTabs().getComponentAt(0);
		final AbstractButton login = waitForButton(UI.getString("Login"));
		waitFor("Login enabled", new Condition() {
			public boolean holds() {
				return login.isEnabled();
			}
		});

		// The new password and confirmation fields are taken as the text fields at indexes 2 and 3
		// of the login tab.
		click(waitForButton("..."));
		JTextField newPassword = textField(loginTab, 2);
		JTextField confirm = textField(loginTab, 3);
		// "short1" and "short2" both have six characters and a digit but do not match, so only the
		// confirmation keeps Login disabled.
		type(newPassword, "short1");
		type(confirm, "short2");
		assertFalse("not confirmed", login.isEnabled());
		// Seven characters without a digit, confirmed, still keeps Login disabled.
		type(newPassword, "nodigit");
		type(confirm, "nodigit");
		assertFalse("no digit", login.isEnabled());
		type(newPassword, "fred456");
		type(confirm, "fred456");
		assertTrue(login.isEnabled());

		click(login);
		click(waitForButton("Yes")); // the disclaimer
		// The change reaches the host after the click, so the test polls until the old password
		// fails.
		waitFor("the old password refused", new Condition() {
			public boolean holds() {
				return hostLogin("fred", "fred123").startsWith("LOGIN_FAILED");
			}
		});
		assertTrue(hostLogin("fred", "fred456").startsWith("LOGIN_OK"));
		host.stop();
	}

	/** The host's first answer to a login on its trading port. */
	private static String hostLogin(String user, String password) {
		try {
			Socket s = new Socket("127.0.0.1", hostPort);
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			// One tab-separated LOGIN line. Its fourth field is empty and its fifth is TEST.
			out.println("LOGIN\t" + user + "\t" + password + "\t\tTEST");
			String answer = in.readLine();
			s.close();
			// A closed connection or any exception gives "", so the startsWith checks are false
			// instead of throwing.
			return answer == null ? "" : answer;
		} catch (Exception e) {
			return "";
		}
	}

	private static int hostPort;
}
