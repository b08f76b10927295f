/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a TCP link
   that carries the host's line protocol: UTF-8 lines of TAB separated fields. It connects to the first
   of a list of addresses that answers, reads lines on its own thread, sends PING at the keep-alive
   interval and closes the link when the host stays silent for longer than the timeout. What it sends and
   receives goes to its log stream, as records of the dingo logger of that name ("stas", "priceFeed"), while the log
   settings keep that log on and under their size limit. */
package com.peltalor.api.japi;

import com.peltalor.util.dingo.DingoLogHeader;
import com.peltalor.util.dingo.MessageLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class LineLink {

    /** Receives what arrives on the link, on the link's reader thread. */
    interface Handler {

        void lineReceived(String[] fields);

        /** The link closed; reason is null when this side closed it. */
        void linkClosed(String reason);
    }

    private static final Logger logger = Logger.getLogger(LineLink.class);
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT = 5000;
    /** The logger of each log stream: a link made again after a reconnection writes on through its stream's. */
    private static final Map<OutputStream, MessageLogger> streamLoggers = new HashMap<OutputStream, MessageLogger>();

    private final String name;
    private final Handler handler;
    private final MessageLogger log;
    private Socket socket;
    private Writer out;
    private volatile boolean closing;
    private volatile long lastReceived;
    private volatile String failure;

    LineLink(String name, Handler handler, OutputStream log, String logName) {
        this.name = name;
        this.handler = handler;
        synchronized (streamLoggers) {
            MessageLogger l = log == null ? null : streamLoggers.get(log);
            if (log != null && l == null) {
                l = new MessageLogger(log, logName);
                streamLoggers.put(log, l);
            }
            this.log = l;
        }
    }

    /** The host and port of "socket://host:port", "host:port" or "host" with a separate port. */
    static InetSocketAddress parseAddress(String address, String port) {
        String a = address.trim();
        int scheme = a.indexOf("://");
        if (scheme >= 0) {
            a = a.substring(scheme + 3);
        }
        int slash = a.indexOf('/');
        if (slash >= 0) {
            a = a.substring(0, slash);
        }
        String p = port;
        int colon = a.lastIndexOf(':');
        if (colon >= 0) {
            p = a.substring(colon + 1);
            a = a.substring(0, colon);
        }
        if (p == null || p.trim().length() == 0) {
            throw new IllegalArgumentException("No port in the address " + address);
        }
        return new InetSocketAddress(a, Integer.parseInt(p.trim()));
    }

    /** Connects to the first address that answers and returns its index. */
    int connect(List<InetSocketAddress> addresses) throws IOException {
        IOException last = new IOException("No server address");
        for (int i = 0; i < addresses.size(); i++) {
            Socket s = new Socket();
            try {
                s.connect(addresses.get(i), CONNECT_TIMEOUT);
                s.setTcpNoDelay(true);
                socket = s;
                out = new OutputStreamWriter(s.getOutputStream(), UTF8);
                logger.info(name + " connected to " + addresses.get(i));
                return i;
            } catch (IOException e) {
                last = new IOException(addresses.get(i) + ": " + e.getMessage());
                try {
                    s.close();
                } catch (IOException ignored) {
                    // nothing to close
                }
            }
        }
        throw last;
    }

    /** Starts reading lines, and the keep-alive when the interval is above 0 (milliseconds). */
    void start(final int pingInterval, final int timeout) throws IOException {
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
        lastReceived = System.currentTimeMillis();
        Thread reader = new Thread(name + " reader") {
            public void run() {
                read(in);
            }
        };
        reader.setDaemon(true);
        reader.start();
        if (pingInterval > 0) {
            Thread pinger = new Thread(name + " keep-alive") {
                public void run() {
                    keepAlive(pingInterval, timeout);
                }
            };
            pinger.setDaemon(true);
            pinger.start();
        }
    }

    private void read(BufferedReader in) {
        String reason = "The server closed the connection";
        try {
            String line;
            while ((line = in.readLine()) != null) {
                lastReceived = System.currentTimeMillis();
                writeLog(MessageLogger.LogMessageTag.RECEIVED, line);
                if (line.length() > 0) {
                    try {
                        handler.lineReceived(line.split("\t", -1));
                    } catch (RuntimeException e) {
                        logger.error(name + ": failed to handle " + line, e);
                    }
                }
            }
        } catch (IOException e) {
            reason = e.getMessage();
        }
        if (failure != null) {
            reason = failure;
        }
        boolean wasClosing = closing;
        close();
        handler.linkClosed(wasClosing ? null : reason);
    }

    private void keepAlive(int interval, int timeout) {
        while (!closing) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
            if (closing) {
                return;
            }
            if (timeout > 0 && System.currentTimeMillis() - lastReceived > timeout + interval) {
                failure = "No answer from the server for " + (timeout / 1000) + " s";
                logger.warn(name + ": " + failure);
                closeSocket();
                return;
            }
            send("PING");
        }
    }

    /** Sends one line made of the fields; tabs and line breaks inside a field become spaces. */
    synchronized void send(String... fields) {
        if (out == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append('\t');
            }
            String f = fields[i] == null ? "" : fields[i];
            sb.append(f.replace('\t', ' ').replace('\n', ' ').replace('\r', ' '));
        }
        String line = sb.toString();
        writeLog(MessageLogger.LogMessageTag.SENT, line.startsWith("LOGIN") ? "LOGIN ..." : line);
        try {
            out.write(line);
            out.write('\n');
            out.flush();
        } catch (IOException e) {
            logger.warn(name + ": send failed: " + e.getMessage());
            closeSocket();
        }
    }

    private void writeLog(MessageLogger.LogMessageTag tag, String line) {
        if (log == null) {
            return;
        }
        try {
            log.log(line, new DingoLogHeader(0, new Date(), tag));
        } catch (IOException e) {
            // the log is not essential
        }
    }

    /** Closes the link from this side; the handler then gets linkClosed(null). */
    void close() {
        closing = true;
        closeSocket();
    }

    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
