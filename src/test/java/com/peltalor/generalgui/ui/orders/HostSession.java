/*
 * Gives the order tests a logged-in session without the GUI. login starts a TradingHost, logs in
 * user fred over a socket to the port the host reports, and polls until ES DEC26 is known and the
 * session state is 3. It then points GUISettings at the config nodes. host and session are static
 * and shared by every caller, and tradable, account and lastMessage read from session, so login
 * must run first.
 */
package com.peltalor.generalgui.ui.orders;

import javax.swing.ListModel;

import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;
import com.peltalor.api.StartupParams;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.toolbar.ClientDriver;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.host.TradingHost;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;
import com.peltalor.util.config.Config;

/**
 * Logs fred in against a stand-in host started in the test, as LoginHandler does, with the settings in a
 * folder of the test's own (ClientDriver.ownSettings), and sets the session into SessionContext, as Main does.
 */
public class HostSession {

	/**
	 * Set by login and null until it runs.
	 */
	public static TradingHost host;
	public static Session session;

	public static Session login() throws Exception {
		ClientDriver.ownSettings("trading");
		System.setProperty("host.tickMillis", "0");
		host = new TradingHost(0, 0, null);
		host.start();
		session = SessionFactory.getSessionFactory().getSession();
		SessionContext.setSession(session);
		StartupParams params = new StartupParams();
		params.userName = "fred";
		params.password = "fred123";
		params.servers.add("socket://127.0.0.1:" + host.getPort());
		Config.setUserName("fred");
		session.initialise(params, null);
		// Both must hold: the ES DEC26 reference data has arrived and the state equals 3; after 20
		// seconds login gives up with IllegalStateException.
		long end = System.currentTimeMillis() + 20000;
		while (session.getRefDataManager().getTradableFromCode(code("CME", "ES", "DEC26")) == null
				|| session.getSessionState() != 3) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("no login");
			}
			Thread.sleep(50);
		}
		GUISettings.setNode(Config.getUserNode(), Config.getSystemNode());
		return session;
	}

	public static String code(String exchange, String commodity, String contract) {
		// For example, code("CME", "ES", "DEC26") gives "CME|ES|DEC26", the key passed to
		// getTradableFromCode.
		return exchange + "|" + commodity + "|" + contract;
	}

	public static Tradable tradable(String exchange, String commodity, String contract) {
		// Returns whatever the reference data manager gives for the code; before login, session is
		// null and this throws NullPointerException.
		return session.getRefDataManager().getTradableFromCode(code(exchange, commodity, contract));
	}

	public static TraderAccount account(String name) {
		return session.getRefDataManager().getTraderAccount(name);
	}

	/** The last message of the kind that reached the message handler (the message bar's source). */
	public static Message lastMessage(final Class<?> kind) throws Exception {
		// Each poll scans the whole list, so found holds the last matching message, not the first;
		// once set, it stays set across polls.
		final Message[] found = new Message[1];
		waitFor("a " + kind.getSimpleName(), new Condition() {
			public boolean holds() {
				ListModel messages = MessageHandler.getMessageHandler().getMessages();
				for (int i = 0; i < messages.getSize(); i++) {
					if (kind.isInstance(messages.getElementAt(i))) {
						found[0] = (Message) messages.getElementAt(i);
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is tried before the deadline is checked, so one that already holds returns
		// at once; at 50 ms a try, 20 seconds allows about 400 tries, and an exception from holds
		// ends the wait.
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}
}
