/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the session
   with the trading host. It speaks the client side of the host's line protocol: it connects to the
   server the login screen chose, sends LOGIN (with a new password when one was given), takes the
   reference data up to REFDATA_END, then prices, order states, fills, messages and LOGOUT, and reports
   progress, failure and the link state to the session listeners on the link's reader thread. When the
   link is lost after a login it keeps the session, connects to the same server again every few seconds
   and logs in again (state 2 until the reference data is in again, then 3); only a LOGOUT from the host
   ends the session with forcedLogout. */
package com.peltalor.api.japi;

import com.peltalor.api.ApiResources;
import com.peltalor.api.Apim;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Session;
import com.peltalor.api.SessionEvent;
import com.peltalor.api.SessionListener;
import com.peltalor.api.StartupParams;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyCreator;
import com.peltalor.api.StrategyException;
import com.peltalor.api.Tradable;
import com.peltalor.util.Message;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;

import org.apache.log4j.Logger;

public class JSession implements Session, LineLink.Handler {

    /** Session and link states. */
    static final int OPENED = 1, CONNECTING = 2, CONNECTED = 3, CLOSED = 4, FAILED = 5, INVALID = 6;

    private static final Logger logger = Logger.getLogger(JSession.class);

    private final List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final JRefDataManager refData = new JRefDataManager(this);
    private final JOrderManager orderManager = new JOrderManager(this);
    private final Map<String, DefaultListModel> messageMonitors = new HashMap<String, DefaultListModel>();
    private final Map<String, DefaultListModel> rfqMonitors = new HashMap<String, DefaultListModel>();
    private StartupParams params = new StartupParams();
    private String[] serverAddresses = new String[0];
    private volatile int state = CLOSED;
    private volatile int currentServer = -1;
    private volatile boolean loggedIn;
    private volatile boolean ended;
    /** The login succeeded once: a lost link is then connected again. */
    private volatile boolean established;
    private LineLink link;
    private PriceFeed priceFeed;
    private long sequence;

    /** Reads the texts again, after a change of locale. */
    public static void reloadBundle() {
        ApiResources.reload();
    }

    // ---- login and link

    public void initialise(StartupParams startupParams, SessionListener listener) {
        if (listener != null) {
            addSessionListener(listener);
        }
        params = startupParams;
        loggedIn = false;
        ended = false;
        established = false;
        List<String> servers = params.servers == null ? new ArrayList<String>() : params.servers;
        serverAddresses = servers.toArray(new String[servers.size()]);
        List<InetSocketAddress> addresses = new ArrayList<InetSocketAddress>();
        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < serverAddresses.length; i++) {
            try {
                addresses.add(LineLink.parseAddress(serverAddresses[i], null));
                indexes.add(Integer.valueOf(i));
            } catch (RuntimeException e) {
                logger.warn("Bad server address " + serverAddresses[i] + ": " + e.getMessage());
            }
        }
        setState(CONNECTING, null);
        progress(ApiResources.format("ProgressConnecting", join(serverAddresses)));
        LineLink l = new LineLink("host", this, params.stasLog, "stas");
        try {
            currentServer = indexes.get(l.connect(addresses)).intValue();
            synchronized (this) {
                link = l;
            }
            state = OPENED;
            fire(SessionEvent.STATE, null, -1);
            l.start(params.useKeepAlives ? params.handshakeInterval * 1000 : 0, params.handshakeTimeout * 1000);
        } catch (IOException e) {
            failLogin(ApiResources.format("ConnectFailed", e.getMessage()), -1);
            return;
        }
        progress(ApiResources.getString("ProgressLoggingIn"));
        l.send("LOGIN", params.userName, params.password, params.newPassword, params.applicationID);
    }

    private static String join(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            sb.append(sb.length() > 0 ? ", " : "").append(v);
        }
        return sb.toString();
    }

    /** The api keeps no user preferences of its own besides the reference data's (RefDataManager.loadState):
     *  it only brings the node up to date. */
    public void loadState(java.util.prefs.Preferences userNode) throws java.util.prefs.BackingStoreException {
        userNode.sync();
    }

    public void close() {
        LineLink l;
        synchronized (this) {
            l = link;
            link = null;
            ended = true;
        }
        if (priceFeed instanceof JPriceFeed) {
            ((JPriceFeed) priceFeed).stop();
        }
        if (l != null) {
            if (state == CONNECTED) {
                l.send("LOGOUT");
            }
            l.close();
        }
        setState(CLOSED, null);
    }

    /** Sends a request to the host; fails when the session is not connected. */
    void sendToHost(String... fields) throws OrderException {
        LineLink l;
        synchronized (this) {
            l = link;
        }
        if (l == null || state != CONNECTED) {
            throw new OrderException(ApiResources.getString("NotConnected"));
        }
        l.send(fields);
    }

    void checkConnected() throws OrderException {
        if (state != CONNECTED) {
            throw new OrderException(ApiResources.getString("NotConnected"));
        }
    }

    public void lineReceived(String[] f) {
        String verb = f[0];
        if ("PRICE".equals(verb)) {
            refData.applyPrice(f);
        } else if ("ORDER_STATE".equals(verb)) {
            orderManager.orderState(f);
        } else if ("FILL".equals(verb)) {
            orderManager.fill(f);
        } else if ("RFQ".equals(verb)) {
            rfq(f);
        } else if ("MESSAGE".equals(verb)) {
            hostMessage(f[1], f.length > 2 ? f[2] : "");
        } else if ("ACCOUNT".equals(verb)) {
            refData.addAccount(f[1]);
        } else if ("EXCHANGE".equals(verb)) {
            refData.addExchange(f[1]);
        } else if ("COMMODITY".equals(verb)) {
            refData.addCommodity(f);
        } else if ("CONTRACT".equals(verb)) {
            refData.addContract(f);
        } else if ("LOGIN_OK".equals(verb)) {
            loggedIn = true;
            String text = f.length > 2 ? f[2] : "";
            logger.info("Logged in: " + text);
            if (!established && params.newPassword != null && params.newPassword.length() > 0) {
                params.password = params.newPassword;
                fire(SessionEvent.INFORMATION, text.length() > 0 ? text : ApiResources.getString("PasswordChanged"), -1);
            }
            if (established) {
                orderManager.loggedInAgain();
            }
            refData.startLoading();
            progress(ApiResources.getString("ProgressLoadingRefData"));
        } else if ("REFDATA_END".equals(verb)) {
            refData.loaded();
            established = true;
            setState(CONNECTED, null);
            if (priceFeed instanceof JPriceFeed) {
                ((JPriceFeed) priceFeed).start(this);
            }
        } else if ("LOGIN_FAILED".equals(verb) && established) {
            end(INVALID, f.length > 1 && f[1].length() > 0 ? f[1] : ApiResources.getString("LoginRefused"));
        } else if ("LOGIN_FAILED".equals(verb)) {
            failLogin(f.length > 1 && f[1].length() > 0 ? f[1] : ApiResources.getString("LoginRefused"), 1);
        } else if ("LOGOUT".equals(verb)) {
            String reason = f.length > 1 && f[1].length() > 0 ? f[1] : ApiResources.getString("LoggedOut");
            end(CLOSED, reason);
        } else if (!"PONG".equals(verb)) {
            logger.warn("Unknown line from the host: " + verb);
        }
    }

    public void linkClosed(String reason) {
        if (ended || reason == null) {
            return;
        }
        if (established) {
            linkLost(ApiResources.format("ConnectionLost", reason));
        } else {
            failLogin(ApiResources.format("ConnectionLost", reason), -1);
        }
    }

    /** The link was lost after a login: state 2 with the reason, then connecting again on a thread of its own. */
    private void linkLost(String reason) {
        closeLink();
        if (priceFeed instanceof JPriceFeed) {
            ((JPriceFeed) priceFeed).stop();
        }
        setState(CONNECTING, reason);
        Thread t = new Thread("host reconnect") {
            public void run() {
                reconnect();
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Connects to the same server every few seconds (the handshake interval, 2 to 5 s) until it answers, and logs in. */
    private void reconnect() {
        InetSocketAddress address = LineLink.parseAddress(serverAddresses[currentServer], null);
        long interval = Math.max(2, Math.min(5, params.handshakeInterval)) * 1000L;
        while (!ended) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
            LineLink l = new LineLink("host", this, params.stasLog, "stas");
            try {
                l.connect(Collections.singletonList(address));
                synchronized (this) {
                    if (ended) {
                        l.close();
                        return;
                    }
                    link = l;
                }
                l.start(params.useKeepAlives ? params.handshakeInterval * 1000 : 0, params.handshakeTimeout * 1000);
            } catch (IOException e) {
                logger.debug("Reconnect failed: " + e.getMessage());
                closeLink();
                continue;
            }
            logger.info("Connected again to " + address + ", logging in");
            l.send("LOGIN", params.userName, params.password, "", params.applicationID);
            return;
        }
    }

    /** The login failed: the failure event (type 4) reaches the login screen. */
    private void failLogin(String message, int errorCode) {
        if (ended) {
            return;
        }
        ended = true;
        closeLink();
        state = errorCode == 1 ? INVALID : FAILED;
        fire(SessionEvent.FAILURE, message, errorCode);
    }

    /** The host logged the user out, or the link was lost: the state change, then forcedLogout. */
    private void end(int newState, String reason) {
        if (ended) {
            return;
        }
        ended = true;
        closeLink();
        if (priceFeed instanceof JPriceFeed) {
            ((JPriceFeed) priceFeed).stop();
        }
        setState(newState, reason);
        for (SessionListener l : listeners) {
            try {
                l.forcedLogout(reason);
            } catch (RuntimeException e) {
                logger.error("Session listener failed", e);
            }
        }
    }

    private void closeLink() {
        LineLink l;
        synchronized (this) {
            l = link;
            link = null;
        }
        if (l != null) {
            l.close();
        }
    }

    // ---- events

    private void setState(int newState, String message) {
        boolean wasConnected = state == CONNECTED;
        int oldState = state;
        state = newState;
        fire(SessionEvent.STATE, message, -1);
        if (oldState != newState) {
            refData.fireConnectivityChanged(oldState, newState);
        }
        if (wasConnected != (newState == CONNECTED)) {
            refData.fireStatusChanged();
        }
    }

    private void progress(String message) {
        fire(SessionEvent.PROGRESS, message, -1);
    }

    /** The price feed's link changed state. */
    void linkStateChanged() {
        fire(SessionEvent.STATE, null, -1);
    }

    void fireBackgroundTasks() {
        fire(SessionEvent.BACKGROUND_TASK, null, -1);
    }

    private void fire(int type, String message, int errorCode) {
        SessionEvent evt = new SessionEvent(this, type, state, message, errorCode);
        synchronized (listeners) { // one event at a time, though the host and price feed links report on threads of their own
            for (SessionListener l : listeners) {
                try {
                    l.stateChanged(evt);
                } catch (RuntimeException e) {
                    logger.error("Session listener failed", e);
                }
            }
        }
    }

    public void addSessionListener(SessionListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeSessionListener(SessionListener l) {
        listeners.remove(l);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener l) {
        changes.addPropertyChangeListener(property, l);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener l) {
        changes.removePropertyChangeListener(property, l);
    }

    // ---- messages

    /** A host message: during the login an information event, after it a Message in the message monitors. */
    private void hostMessage(String severity, String text) {
        if (state != CONNECTED) {
            fire(SessionEvent.INFORMATION, text, -1);
            return;
        }
        Message.MessageSeverity s = Message.MessageSeverity.INFO;
        if ("WARNING".equals(severity)) {
            s = Message.MessageSeverity.WARN;
        } else if ("ALERT".equals(severity)) {
            s = Message.MessageSeverity.ALERT;
        }
        postMessage(s, text);
        if (s == Message.MessageSeverity.WARN) {
            orderManager.requestsRefused();
        }
    }

    private void postMessage(Message.MessageSeverity severity, String text) {
        logger.info("Host message: " + text);
        Message message = new Message(severity, "API", text);
        List<DefaultListModel> lists;
        synchronized (messageMonitors) {
            lists = new ArrayList<DefaultListModel>(messageMonitors.values());
        }
        for (DefaultListModel m : lists) {
            synchronized (m) {
                m.addElement(message);
            }
        }
    }

    private static DefaultListModel monitor(Map<String, DefaultListModel> monitors, String name) {
        synchronized (monitors) {
            DefaultListModel m = monitors.get(name);
            if (m == null) {
                m = new DefaultListModel();
                monitors.put(name, m);
            }
            return m;
        }
    }

    public DefaultListModel getFillsMonitor(String name) {
        return orderManager.getOrderFillMonitor(name);
    }

    public DefaultListModel getMessagesMonitor(String name) {
        return monitor(messageMonitors, name);
    }

    /** An RFQ the host passed on (RFQ exchange commodity contract side volume timeMillis) reaches the RFQ monitors. */
    private void rfq(String[] f) {
        JTradable t = refData.getTradable(f[1], f[2], f[3]);
        if (t == null) {
            logger.warn("RFQ of an unknown contract: " + f[1] + " " + f[2] + " " + f[3]);
            return;
        }
        JRFQ rfq = new JRFQ(t, f[4], Integer.parseInt(f[5].trim()), new java.util.Date(Long.parseLong(f[6].trim())));
        List<DefaultListModel> lists;
        synchronized (rfqMonitors) {
            lists = new ArrayList<DefaultListModel>(rfqMonitors.values());
        }
        for (DefaultListModel m : lists) {
            synchronized (m) {
                m.addElement(rfq);
            }
        }
    }

    /** The RFQs the host passes on. */
    public DefaultListModel getRfqMonitor(String name) {
        return monitor(rfqMonitors, name);
    }

    public void releaseRfqMonitor(String name) {
        synchronized (rfqMonitors) {
            rfqMonitors.remove(name);
        }
    }

    // ---- state and details

    public int getSessionState() {
        return state;
    }

    public int getLinkCount() {
        return priceFeed == null ? 0 : 1;
    }

    public String getLinkName(int index) {
        return ApiResources.getString("PriceFeedLink");
    }

    public int getLinkState(int index) {
        return priceFeed == null ? CLOSED : priceFeed.getLinkState();
    }

    public String getSessionDescription() {
        return ApiResources.getString("SessionDescription");
    }

    public String[] getServerAddresses() {
        return serverAddresses.clone();
    }

    public int getCurrentServerAddressIndex() {
        return currentServer;
    }

    public String getUserName() {
        return params.userName;
    }

    public String getUserID() {
        return params.userName;
    }

    public String getPassword() {
        return params.password;
    }

    public Apim getAPIM() {
        return params.apim == null ? Apim.MANUAL : params.apim;
    }

    public String getSenderLocationID() {
        return params.senderLocationID;
    }

    /** 0 pull the working orders on exit, 1 leave them. */
    int getDisconnectMode() {
        return params.disconnectMode;
    }

    /** The features that this source serves: 0 trading (with a tradable account), 20 a full price feed,
     *  30 tickers and list tickets, 33 bulk orders. */
    public boolean isFeatureSupported(int feature) {
        switch (feature) {
        case 0:
            return refData.getDefaultTraderAccount() != null;
        case 20:
        case 30:
        case 33:
            return true;
        default:
            return false;
        }
    }

    public boolean isGlobalTrading() {
        return false;
    }

    /** The host sends prices on the trading link, so a price feed is optional. */
    public boolean needPriceFeed() {
        return false;
    }

    public PriceFeed getPriceFeed() {
        return priceFeed;
    }

    public void setPriceFeed(PriceFeed feed) {
        priceFeed = feed;
    }

    public String[] getPriceFeeds() {
        return priceFeed == null ? new String[0] : priceFeed.getAddresses();
    }

    public RefDataManager getRefDataManager() {
        return refData;
    }

    JRefDataManager getJRefDataManager() {
        return refData;
    }

    public OrderManager getOrderManager() {
        return orderManager;
    }

    /** The host cannot create strategies. */
    public StrategyCreator getStrategyCreator() {
        return new StrategyCreator() {
            public Strategy createStrategy(int strategyType, int subType, Tradable[] legs) throws StrategyException {
                throw new StrategyException(ApiResources.getString("StrategiesNotSupported"));
            }
        };
    }

    /** The host has no MEL manager. */
    public Exchange getMelManager() {
        return null;
    }

    public int getBackgroundTaskCount() {
        return orderManager.getPendingCount();
    }

    public boolean hasExpiredObjects() {
        return refData.hasExpired();
    }

    public void removeExpiredObjects() {
        if (refData.purgeExpired()) {
            changes.firePropertyChange("ExpiryStatus", null, "PURGED");
        }
    }

    synchronized long nextSequence() {
        return ++sequence;
    }
}
