/*
 * Stand-in trading host (the maker's server is not part of this source): one client connection,
 * on the trading port or the price port. A reader thread handles the client's lines; a writer thread
 * sends the queued lines, so a slow client never holds up the market.
 */
package com.peltalor.host;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

class ClientHandler {
	private static final Logger LOG = Logger.getLogger(TradingHost.class);

	/** Queued after the last line: the writer closes the connection when it reaches it. */
	private static final String CLOSE = new String("close");

	/** A client that leaves this many lines unread is dropped. */
	private static final int MAX_QUEUED = 20000;

	private final TradingHost host;
	private final Market market;
	private final Socket socket;
	private final boolean priceFeed;
	private final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<String>();
	private volatile String user;
	private String logoutReason = "connection closed";

	ClientHandler(TradingHost host, Market market, Socket socket, boolean priceFeed) {
		this.host = host;
		this.market = market;
		this.socket = socket;
		this.priceFeed = priceFeed;
	}

	/** The logged-in user, or null. */
	String getUser() {
		return user;
	}

	boolean isPriceFeed() {
		return priceFeed;
	}

	void start() {
		String name = (priceFeed ? "host-price-" : "host-client-") + socket.getPort();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				readLoop();
			}
		}, name);
		Thread writer = new Thread(new Runnable() {
			public void run() {
				writeLoop();
			}
		}, name + "-out");
		reader.setDaemon(true);
		writer.setDaemon(true);
		writer.start();
		reader.start();
	}

	void send(String line) {
		if (out.size() > MAX_QUEUED) {
			LOG.warn("client " + user + " reads nothing: dropping its connection");
			closeSocket();
			return;
		}
		out.add(line);
	}

	/** The host is stopping: tells a logged-in client with LOGOUT, then closes. */
	/** Closes the connection; with a reason, the user is logged out first (LOGOUT reason). */
	void shutdown(String reason) {
		synchronized (market) {
			if (user != null && reason != null) {
				send("LOGOUT\t" + reason);
				logoutReason = reason;
			}
		}
		out.add(CLOSE);
	}

	private void readLoop() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (!handle(line)) {
					break;
				}
			}
		} catch (IOException e) {
			LOG.debug("connection " + socket.getRemoteSocketAddress() + " ended: " + e);
		} finally {
			synchronized (market) {
				if (user != null) {
					LOG.info((priceFeed ? "price feed logout " : "logout ") + user + " (" + logoutReason + ")");
					user = null;
				}
			}
			out.add(CLOSE);
			host.closed(this);
		}
	}

	private void writeLoop() {
		try {
			Writer w = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			String line;
			while ((line = out.take()) != CLOSE) {
				w.write(line);
				w.write('\n');
				if (out.isEmpty()) {
					w.flush();
				}
			}
			w.flush();
		} catch (IOException e) {
			LOG.debug("cannot write to " + socket.getRemoteSocketAddress() + ": " + e);
		} catch (InterruptedException e) {
			// closing
		} finally {
			closeSocket();
		}
	}

	private void closeSocket() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Handles one line of the client; false when the connection is to end. */
	private boolean handle(String line) {
		if (line.endsWith("\r")) {
			line = line.substring(0, line.length() - 1);
		}
		if (line.length() == 0) {
			return true;
		}
		String[] f = line.split("\t", -1);
		String verb = f[0];
		if ("PING".equals(verb)) {
			send("PONG");
			return true;
		}
		if ("LOGIN".equals(verb)) {
			return login(f);
		}
		if ("LOGOUT".equals(verb)) {
			synchronized (market) {
				if (user != null) {
					LOG.info((priceFeed ? "price feed logout " : "logout ") + user);
					user = null;
				}
			}
			return false;
		}
		if (user == null) {
			send("MESSAGE\tWARNING\tNot logged in: " + verb + " refused");
			return true;
		}
		if (!priceFeed && "ORDER".equals(verb)) {
			market.placeOrder(user, f);
		} else if (!priceFeed && "AMEND".equals(verb)) {
			market.amend(user, f);
		} else if (!priceFeed && "CANCEL".equals(verb)) {
			market.cancel(user, f);
		} else if (!priceFeed && "RFQ".equals(verb)) {
			market.rfq(user, f);
		} else {
			send("MESSAGE\tWARNING\tUnknown command " + verb);
		}
		return true;
	}

	/**
	 * LOGIN user password newPassword applicationID (the price port: LOGIN user password).
	 * The answer, the reference data, the prices and the user's orders are queued under the market's lock,
	 * before the connection joins the broadcasts, so no PRICE line comes before them or goes missing.
	 */
	private boolean login(String[] f) {
		if (user != null) {
			send("MESSAGE\tWARNING\tAlready logged in as " + user);
			return true;
		}
		String name = Market.field(f, 1);
		String newPassword = priceFeed ? "" : Market.field(f, 3);
		String from = " from " + socket.getRemoteSocketAddress()
				+ (Market.field(f, 4).length() > 0 ? " (" + Market.field(f, 4) + ")" : "");
		synchronized (market) {
			String error = market.login(name, Market.field(f, 2), newPassword);
			if (error != null) {
				LOG.info((priceFeed ? "price feed login refused: " : "login refused: ") + error + from);
				send("LOGIN_FAILED\t" + error);
				return false;
			}
			send("LOGIN_OK\t" + name + "\t" + (newPassword.length() > 0 ? "Password changed" : "Welcome " + name));
			if (!priceFeed) {
				for (String line : market.referenceData(name)) {
					send(line);
				}
			}
			for (String line : market.prices()) {
				send(line);
			}
			if (!priceFeed) {
				for (String line : market.ordersOf(name)) {
					send(line);
				}
			}
			user = name;
			LOG.info((priceFeed ? "price feed login " : "login ") + name + from);
		}
		return true;
	}
}
