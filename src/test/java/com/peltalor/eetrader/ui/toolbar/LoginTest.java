package com.peltalor.eetrader.ui.toolbar;

import static com.peltalor.eetrader.ui.toolbar.ClientDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

import com.peltalor.api.PriceFeed;
import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.host.TradingHost;
import com.peltalor.util.logging.LoggingUtils;

/**
 * Logs in through the login window against the stand-in host: a wrong password
 * is refused with the host's text, the right one opens the main frame and the
 * client's logs, and Exit closes the session.
 */
public class LoginTest {

	@Test
	public void refusedThenLoggedInThenLoggedOut() throws Exception {
		System.setProperty("host.tickMillis", "0");
		final TradingHost host = new TradingHost(0, 0, null);
		host.start();
		startClient();
		final JTextField user = fillLogin(host, true, "fred", "wrong");
		// Component 1 of the Login tab is the password field, retyped after the refusal.
		JTextField password = textField(waitForLoginTabs().getComponentAt(0), 1);
		click(waitForButton(UI.getString("Login")));
		click(waitForButton("Yes")); // the disclaimer, once per user

		final JOptionPane[] refusal = new JOptionPane[1];
		waitFor("the refusal", new Condition() {
			public boolean holds() {
				refusal[0] = (JOptionPane) find(new Match() {
					public boolean matches(Component c) {
						return c instanceof JOptionPane && ((JOptionPane) c).getMessageType() == JOptionPane.ERROR_MESSAGE;
					}
				});
				return refusal[0] != null;
			}
		});
		// deepToString also prints a message made of an array of parts, so the host's text is
		// found whatever form the message takes.
		String message = Arrays.deepToString(new Object[] { refusal[0].getMessage() });
		assertTrue(message, message.contains("Invalid password"));
		click(waitForButton(UI.getString("OK")));
		// The fields are disabled while the login runs. The password is retyped only after they
		// are enabled again.
		waitFor("the fields enabled again", new Condition() {
			public boolean holds() {
				return user.isEnabled();
			}
		});

		type(password, "fred123");
		click(waitForButton(UI.getString("Login")));
		final AppFrame[] frame = new AppFrame[1];
		waitFor("the main frame", new Condition() {
			public boolean holds() {
				boolean showing = false;
				for (Frame f : Frame.getFrames()) {
					if (f instanceof AppFrame) {
						frame[0] = (AppFrame) f;
					}
					// Any showing frame counts, not only the AppFrame.
					showing |= f.isShowing();
				}
				return frame[0] != null && showing && !user.isShowing();
			}
		});
		// the price feed of the Price Feed tab is connected to the host's price port
		final Session session = SessionContext.getSessionContext().getSession();
		PriceFeed feed = session.getPriceFeed();
		// The feed must be on its first address, the host's price port.
		assertEquals(0, feed.getCurrentAddressIndex());
		assertEquals(3, feed.getLinkState());
		File logDir = new File(LoggingUtils.getInstance().getLogDir());
		assertTrue(new File(logDir, "PTA.log").exists());

		// what the start menu's Exit does
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The listener asks in a modal dialog, so it runs from invokeLater.
				// MenuActionListener is an inner class, so it needs the frame to build it.
				frame[0].new MenuActionListener().actionPerformed(new ActionEvent(frame[0], 0, AppFrame.C_EXIT));
			}
		});
		click(waitForButton("Yes")); // save the profile
		waitFor("the logout", new Condition() {
			public boolean holds() {
				return exitStatus != null && session.getSessionState() == 4; // closed
			}
		});
		// 0 after the profile was saved on exit.
		assertEquals(Integer.valueOf(0), exitStatus);
		host.stop();
	}
}
