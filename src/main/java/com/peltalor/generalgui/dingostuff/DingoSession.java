package com.peltalor.generalgui.dingostuff;

import com.peltalor.api.Session;
import com.peltalor.api.SessionEvent;
import com.peltalor.api.SessionFactory;
import com.peltalor.api.SessionListener;
import com.peltalor.api.StartupParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The session a ProMark log is replayed with (a bean of dingo.xml and dingoServer.xml): logs in to
 * the trading server with the user given, and waits until the reference data is loaded, so that the
 * replayed windows and orders find their tradables and accounts.
 */
public class DingoSession {

	private static final Logger logger = Logger.getLogger(DingoSession.class);

	/** Session state of a session that is logged in with its reference data. */
	private static final int CONNECTED = 3;

	private List<String> servers = new ArrayList<String>();
	private String userName;
	private String password;
	private long timeout = 30000;

	public void setServers(List<String> servers) {
		this.servers = servers;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Milliseconds to wait for the login. */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/** Logs in and returns the session; fails with the server's reason. */
	public Session login() throws Exception {
		final Session session = SessionFactory.getSessionFactory().getSession();
		final String[] failure = new String[1];
		SessionListener listener = new SessionListener() {
			public void stateChanged(SessionEvent evt) {
				if (evt.getType() == SessionEvent.FAILURE) {
					failure[0] = evt.getMessage();
				}
			}

			public void forcedLogout(String reason) {
				failure[0] = reason;
			}
		};
		StartupParams params = new StartupParams();
		params.servers = servers;
		params.userName = userName;
		params.password = password;
		params.applicationID = "PATSPRO";
		session.initialise(params, listener);
		long end = System.currentTimeMillis() + timeout;
		while (session.getSessionState() != CONNECTED && failure[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		session.removeSessionListener(listener);
		if (session.getSessionState() != CONNECTED) {
			throw new IllegalStateException("Cannot log in as " + userName + " to " + servers + ": "
					+ (failure[0] != null ? failure[0] : "no answer"));
		}
		logger.info("Logged in as " + userName + " to " + servers);
		return session;
	}
}
