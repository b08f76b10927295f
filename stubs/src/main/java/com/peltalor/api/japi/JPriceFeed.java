/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the optional
   price feed ("PDD"). Once the session is connected it connects to the first of its price servers that
   answers (the host's price port), logs in with the session's user and applies every PRICE line it
   receives to the session's tradables. Its link state shows as the session's second link. When its link
   is lost or the server does not answer it tries again every few seconds until stopped. */
package com.peltalor.api.japi;

import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceServerDetails;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class JPriceFeed implements PriceFeed, LineLink.Handler {

    private static final Logger logger = Logger.getLogger(JPriceFeed.class);

    private PriceServerDetails[] servers = new PriceServerDetails[0];
    private OutputStream log;
    private volatile int linkState = JSession.CLOSED;
    private volatile int currentAddress = -1;
    private JSession session;
    private LineLink link;

    public void setLogFile(OutputStream logStream) {
        log = logStream;
    }

    public void setupConnection(PriceServerDetails[] priceServers) {
        servers = priceServers == null ? new PriceServerDetails[0] : priceServers.clone();
    }

    public int getLinkState() {
        return linkState;
    }

    public int getCurrentAddressIndex() {
        return currentAddress;
    }

    public String[] getAddresses() {
        String[] a = new String[servers.length];
        for (int i = 0; i < servers.length; i++) {
            a[i] = servers[i].toString();
        }
        return a;
    }

    /** Connects and logs in on a thread of its own (called when the session is connected). */
    synchronized void start(JSession s) {
        if (link != null) {
            return;
        }
        session = s;
        final LineLink l = new LineLink("price feed", this, log, "priceFeed");
        link = l;
        Thread t = new Thread("price feed connect") {
            public void run() {
                connect(l);
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void connect(LineLink l) {
        List<InetSocketAddress> addresses = new ArrayList<InetSocketAddress>();
        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < servers.length; i++) {
            try {
                addresses.add(LineLink.parseAddress(servers[i].getAddress(), servers[i].getPort()));
                indexes.add(Integer.valueOf(i));
            } catch (RuntimeException e) {
                logger.warn("Bad price server address " + servers[i] + ": " + e.getMessage());
            }
        }
        setLinkState(JSession.CONNECTING);
        try {
            currentAddress = indexes.get(l.connect(addresses)).intValue();
            setLinkState(JSession.OPENED);
            l.start(PriceServerDetails.getHandshakeInterval(), PriceServerDetails.getHandshakeTimeout());
            l.send("LOGIN", session.getUserName(), session.getPassword());
        } catch (IOException e) {
            logger.warn("Price feed: " + e.getMessage());
            setLinkState(JSession.FAILED);
            retry(l);
        }
    }

    /** Starts again after the handshake interval (2 to 5 s), unless the feed was stopped meanwhile. */
    private void retry(final LineLink failed) {
        if (failed == null || servers.length == 0) {
            return;
        }
        Thread t = new Thread("price feed reconnect") {
            public void run() {
                try {
                    Thread.sleep(Math.max(2000, Math.min(5000, PriceServerDetails.getHandshakeInterval())));
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (JPriceFeed.this) {
                    if (link == failed) {
                        link = null;
                        JPriceFeed.this.start(session);
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Closes the link. */
    synchronized void stop() {
        if (link != null) {
            link.close();
            link = null;
        }
    }

    public void lineReceived(String[] f) {
        if ("PRICE".equals(f[0])) {
            session.getJRefDataManager().applyPrice(f);
        } else if ("LOGIN_OK".equals(f[0])) {
            setLinkState(JSession.CONNECTED);
        } else if ("LOGIN_FAILED".equals(f[0])) {
            logger.warn("Price feed login refused: " + (f.length > 1 ? f[1] : ""));
            setLinkState(JSession.INVALID);
            stop();
        } else if ("LOGOUT".equals(f[0])) {
            logger.info("Price feed logged out: " + (f.length > 1 ? f[1] : ""));
        } else if (!"PONG".equals(f[0])) {
            logger.warn("Unknown line from the price server: " + f[0]);
        }
    }

    public void linkClosed(String reason) {
        if (linkState != JSession.INVALID) {
            setLinkState(reason == null ? JSession.CLOSED : JSession.FAILED);
            if (reason != null) {
                LineLink l;
                synchronized (this) {
                    l = link;
                }
                retry(l);
            }
        }
    }

    private void setLinkState(int state) {
        linkState = state;
        if (session != null) {
            session.linkStateChanged();
        }
    }
}
