/*
 * Stand-in trading host (the maker's server is not part of this source): a small program that plays the
 * maker's trading server for the client's com.peltalor.api stand-in. It reads users, trader accounts,
 * exchanges, commodities and contracts from a data file (host-data.txt beside this class by default),
 * checks logins, sends the reference data and prices, moves the prices itself, and accepts, fills,
 * amends and cancels orders. It listens on 127.0.0.1 only: a trading port and a price port.
 *
 *   java com.peltalor.host.TradingHost [port=5000] [pricePort=5001] [dataFile]
 *   -Dhost.tickMillis=N  how often a price moves (default 1000; 0 = prices move only by fills)
 *
 * Line protocol: TCP, UTF-8, one message a line, fields split by TAB, the first the verb, an empty field
 * means none; prices are decimal strings; contracts are named by their date as the data file gives it.
 * Client -> host (trading port):
 *   LOGIN user password newPassword|"" applicationID    ORDER clientRef account exchange commodity contract
 *   BUY|SELL lots MARKET|LIMIT|STOP price|""             AMEND orderId lots price    CANCEL orderId
 *   PING    LOGOUT    RFQ account exchange commodity contract BUY|SELL|TWO_SIDED volume
 * Host -> client:
 *   LOGIN_OK user text (then the reference data)          LOGIN_FAILED text (then the host closes)
 *   ACCOUNT traderAccount    EXCHANGE name    COMMODITY exchange name description tickSize tickValue
 *   currency decimals    CONTRACT exchange commodity contract expiry(yyyyMMdd)    REFDATA_END
 *   PRICE exchange commodity contract bid bidVolume offer offerVolume last lastVolume totalVolume high low
 *   open close
 *   ORDER_STATE orderId clientRef account exchange commodity contract BUY|SELL lots filledLots orderType
 *   price QUEUED|WORKING|PART_FILLED|FILLED|CANCELLED|REJECTED text
 *   FILL fillId orderId account exchange commodity contract BUY|SELL lots price timeMillis
 *   MESSAGE INFO|WARNING|ALERT text    PONG    LOGOUT reason (a forced logout; the host then closes)
 *   RFQ exchange commodity contract BUY|SELL|TWO_SIDED volume timeMillis (a request for quote, to every user)
 * Price port: LOGIN user password -> LOGIN_OK/LOGIN_FAILED, then the PRICE line of every contract and
 * every later PRICE line; PING/PONG.
 * Orders: a MARKET order, a buy LIMIT at or above the offer or a sell LIMIT at or below the bid fills at
 * once at the opposite side's price; other LIMITs rest WORKING until the market reaches them; a STOP rests
 * until the last price reaches it, then fills at the market. Lots <= 0, an unknown contract or account, a
 * LIMIT/STOP without a price (or off the tick grid) is REJECTED with a text. AMEND/CANCEL of a resting
 * order answer with ORDER_STATE; of one that is not working, with a MESSAGE WARNING. Every state change
 * is one ORDER_STATE; each fill is one FILL followed by the ORDER_STATE. The host assigns order ids.
 * This host: an accepted order first gets ORDER_STATE QUEUED (it carries the clientRef with the new id),
 * then WORKING or FILL + FILLED; a rejected one gets only REJECTED. Orders fill whole. After LOGIN_OK and
 * the reference data come the PRICE lines of all contracts, then the user's orders of earlier sessions
 * (each ORDER_STATE followed by its FILLs). A password change lasts while the host runs.
 */
package com.peltalor.host;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TradingHost {
	private static final Logger LOG = Logger.getLogger(TradingHost.class);

	private static final String DATA_RESOURCE = "host-data.txt";

	private final Market market;
	private final int wantedPort;
	private final int wantedPricePort;
	private final List<ClientHandler> connections = new CopyOnWriteArrayList<ClientHandler>();
	private final CountDownLatch stopped = new CountDownLatch(1);
	private ServerSocket tradingServer;
	private ServerSocket priceServer;
	private Timer ticker;

	/**
	 * @param tradingPort the trading port, 0 for any free one
	 * @param pricePort the price port, 0 for any free one
	 * @param data the host data (see host-data.txt); null for the bundled file. The caller closes it.
	 */
	public TradingHost(int tradingPort, int pricePort, Reader data) throws IOException {
		wantedPort = tradingPort;
		wantedPricePort = pricePort;
		if (data != null) {
			market = new Market(data);
		} else {
			InputStream in = TradingHost.class.getResourceAsStream(DATA_RESOURCE);
			if (in == null) {
				throw new IOException("No " + DATA_RESOURCE + " beside " + TradingHost.class.getName());
			}
			try {
				market = new Market(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		}
		market.setSink(new Market.Sink() {
			public void toUser(String user, String line) {
				for (ClientHandler c : connections) {
					if (!c.isPriceFeed() && user.equals(c.getUser())) {
						c.send(line);
					}
				}
			}

			public void broadcast(String line) {
				for (ClientHandler c : connections) {
					if (c.getUser() != null) {
						c.send(line);
					}
				}
			}
		});
	}

	/** Opens both ports on the loopback address and starts moving prices (system property host.tickMillis). */
	public synchronized void start() throws IOException {
		tradingServer = listen(wantedPort);
		try {
			priceServer = listen(wantedPricePort);
		} catch (IOException e) {
			tradingServer.close();
			throw e;
		}
		accept(tradingServer, false);
		accept(priceServer, true);
		long tickMillis = Long.getLong("host.tickMillis", 1000L).longValue();
		if (tickMillis > 0) {
			ticker = new Timer("host-prices", true);
			ticker.schedule(new TimerTask() {
				public void run() {
					try {
						market.tick();
					} catch (RuntimeException e) {
						LOG.error("price move failed", e);
					}
				}
			}, tickMillis, tickMillis);
		}
		LOG.info("trading host on 127.0.0.1:" + getPort() + ", prices on 127.0.0.1:" + getPricePort()
				+ (tickMillis > 0 ? ", a price moves every " + tickMillis + " ms" : ", prices move only by fills"));
	}

	/** The trading port (the one opened once started). */
	public synchronized int getPort() {
		return tradingServer != null ? tradingServer.getLocalPort() : wantedPort;
	}

	/** The price port (the one opened once started). */
	public synchronized int getPricePort() {
		return priceServer != null ? priceServer.getLocalPort() : wantedPricePort;
	}

	/** Closes the ports, stops the prices and drops every client's connection, as a host going down does. */
	public void stop() {
		synchronized (this) {
			if (ticker != null) {
				ticker.cancel();
				ticker = null;
			}
			close(tradingServer);
			close(priceServer);
		}
		for (ClientHandler c : connections) {
			c.shutdown(null);
		}
		long end = System.currentTimeMillis() + 2000;
		while (!connections.isEmpty() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (stopped.getCount() > 0) {
			LOG.info("trading host stopped");
			stopped.countDown();
		}
	}

	void closed(ClientHandler c) {
		connections.remove(c);
	}

	private static ServerSocket listen(int port) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		return server;
	}

	private static void close(ServerSocket server) {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private void accept(final ServerSocket server, final boolean priceFeed) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket socket = server.accept();
						ClientHandler c = new ClientHandler(TradingHost.this, market, socket, priceFeed);
						connections.add(c);
						c.start();
					} catch (IOException e) {
						if (!server.isClosed()) {
							LOG.warn("accept failed on port " + server.getLocalPort(), e);
						}
					}
				}
			}
		}, priceFeed ? "host-price-accept" : "host-accept");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws IOException {
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			BasicConfigurator.configure();
			Logger.getRootLogger().setLevel(Level.INFO);
		}
		int port;
		int pricePort;
		try {
			port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
			pricePort = args.length > 1 ? Integer.parseInt(args[1]) : 5001;
		} catch (NumberFormatException e) {
			System.err.println("usage: java " + TradingHost.class.getName() + " [port] [pricePort] [dataFile]");
			System.exit(2);
			return;
		}
		Reader data = args.length > 2 ? new InputStreamReader(new FileInputStream(args[2]), "UTF-8") : null;
		final TradingHost host;
		try {
			host = new TradingHost(port, pricePort, data);
		} finally {
			if (data != null) {
				data.close();
			}
		}
		host.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				host.stop();
			}
		});
		try {
			host.stopped.await();
		} catch (InterruptedException e) {
			// exit
		}
	}
}
