/*
 * Tracks whether the session host and its price feed are both connected, and shows when the
 * connection was lost and when it came back. reportConnectionState keeps at most one live
 * instance, making and posting a new one only when none exists or the last one is NOT_ACTIVE. The
 * constructor subscribes to session events, and each stateChanged runs update, which moves the
 * message between ACTIVE and AWAITING_ACKNOWLEDGEMENT, rebuilds its text and fires a property
 * change. Acknowledging the message unsubscribes it from the session.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.PriceFeed;
import com.peltalor.api.Session;
import com.peltalor.api.SessionEvent;
import com.peltalor.api.SessionListener;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.MessageHandler;
import com.peltalor.util.StatefulMessage;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

public class ConnectionStateMessage extends StatefulMessage implements SessionListener {
    private static final ResourceBundle bundle =
      ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    private static final ResourceBundle uiBundle = 
            ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private boolean expired;
    private boolean isPricefeedConnected;
    private boolean isHostConnected;
    private boolean multipleDisconnections;
    private Date regainedConnection;
    private static ConnectionStateMessage theOnlyActiveOne;
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    private Session session;

    /**
     * The listener is registered before the first update, so the starting text matches the current
     * link state; if both links are already up, the message goes straight to awaiting
     * acknowledgement.
     */
    private ConnectionStateMessage() {
        super("API", "");
        setSynchronous(true);
        session = SessionContext.getSessionContext().getSession();
        session.addSessionListener(this);
        multipleDisconnections = false;
        update();
    }

    /**
     * When both links are up, update has already set regainedConnection, so the recovery texts are
     * formatted from the message timestamp and the reconnect time; while a link is down only
     * messageText changes, and longText keeps its last value.
     */
    private void constructText() {
        boolean p = isPricefeedConnected();
        boolean h = isHostConnected();
        if (p && h) {
            if (regainedConnection != null) {
                String bundleString;
                if (multipleDisconnections) {
                    bundleString = uiBundle.getString("MULTIPLE_CONNECTION_LOST");
                }
                else {
                    bundleString = uiBundle.getString("CONNECTION_WAS_LOST_SHORT");
                }
                messageText = MessageFormat.format(bundleString,
                        TIME_FORMAT.format(getTimeStamp()),
                        TIME_FORMAT.format(regainedConnection));
                longText = MessageFormat.format(uiBundle.getString("CONNECTION_WAS_LOST_LONG"),
                        TIME_FORMAT.format(getTimeStamp()),
                        TIME_FORMAT.format(regainedConnection));

            }

        }
        else {
            // The cast makes the one-element array spread as the format arguments instead of being
            // passed as a single object.
            messageText =
                MessageFormat.format(uiBundle.getString("LOST_CONNECTION"),
                                     (Object[])new String[]{TIME_FORMAT.format(getTimeStamp())});
        }
    }

    private static boolean isPricefeedConnected() {
        PriceFeed priceFeed =
              SessionContext.getSessionContext().getSession().getPriceFeed();
        // A session with no price feed counts as feed-connected, so only the host state decides;
        // otherwise the link state must equal 3.
        return priceFeed == null || priceFeed.getLinkState() == 3;
    }

    private static boolean isHostConnected() {
        return SessionContext.getSessionContext().getSession().getSessionState() == 3;
    }

    public void stateChanged(SessionEvent evt) {
        update();
    }
    
    private void update() {
        boolean p = isPricefeedConnected();
        boolean h = isHostConnected();
        // For example, created while down, then up: the reconnect time is set and the short text
        // is used; then down: the time is cleared, the message becomes ACTIVE again and the flag
        // is set; then up again: the multiple-loss text is used.
        if (p && h && regainedConnection == null) {
            regainedConnection = new Date();
            setState(MessageState.AWAITING_ACKNOWLEDGEMENT);
        }
        else if ((!p || !h) && regainedConnection != null) {
            multipleDisconnections = true;
            regainedConnection = null;
            setState(MessageState.ACTIVE);
        }
        constructText();
        firePropertyChange("state", null, null);
    }

    public void forcedLogout(String reason) {
        expired = true;
    }

    public boolean equals(ConnectionStateMessage obj) {
        return isHostConnected == obj.isHostConnected && isPricefeedConnected == obj.isPricefeedConnected;
    }

    /**
     * Type 0 gives the server label, and other types shift down by one into the session's link
     * names, so type 2 reads link 1.
     */
    public String getLinkName(int type) {
        if (type == 0) {
            return bundle.getString("ServerText");
        }
        else
            return SessionContext.getSessionContext().getSession().getLinkName(type - 1);
    }

    public static void reportConnectionState() {
        if (theOnlyActiveOne == null || theOnlyActiveOne.getState() == MessageState.NOT_ACTIVE) {
            theOnlyActiveOne = new ConnectionStateMessage();
            MessageHandler.getMessageHandler().addMessage(theOnlyActiveOne);
        }
    }
    
    @Override
    public void acknowledge() {
        // Unsubscribing first stops an acknowledged message from being moved back to ACTIVE by
        // later session events.
        session.removeSessionListener(this);
        super.acknowledge();
    }
}
