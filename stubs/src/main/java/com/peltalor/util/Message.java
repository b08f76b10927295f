/* Stand-in for the maker's com.peltalor.util library (absent from this source): a message for the user, with severity, subtype, text, time stamp and display duration. */
package com.peltalor.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Message {

    public enum MessageSeverity {
        INFO, SUCCESS, WARN, ALERT, FAILURE
    }

    public enum MessageObjectType {
        STATELESS, STATEFUL
    }

    /** Seconds a message is shown when no duration is given. */
    public static final int DEFAULT_DURATION = 5;

    protected String messageText;

    /** A longer text; the message text when null. */
    protected String longText;

    private final MessageSeverity severity;
    private final String messageSubtype;
    private final Date timeStamp;
    private int duration = DEFAULT_DURATION;

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public Message(MessageSeverity severity, String messageSubtype, String messageText) {
        this.severity = severity == null ? MessageSeverity.INFO : severity;
        this.messageSubtype = messageSubtype;
        this.messageText = messageText;
        this.timeStamp = new Date();
    }

    /** The text is the bundle's pattern for the key formatted with the arguments. */
    public Message(MessageSeverity severity, String messageSubtype, ResourceBundle bundle, String key, Object[] args) {
        this(severity, messageSubtype, format(bundle, key, args));
    }

    private static String format(ResourceBundle bundle, String key, Object[] args) {
        String pattern;
        try {
            pattern = bundle.getString(key);
        } catch (MissingResourceException e) {
            pattern = key;
        }
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }

    public MessageSeverity getSeverity() {
        return severity;
    }

    public String getMessageSubtype() {
        return messageSubtype;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getLongText() {
        return longText != null ? longText : messageText;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public MessageObjectType getType() {
        return MessageObjectType.STATELESS;
    }

    /** Seconds the message is shown. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int seconds) {
        this.duration = seconds;
    }

    /** Whether the display time has passed (a duration of 0 or less never expires). */
    public boolean hasExpired() {
        return duration > 0 && System.currentTimeMillis() - timeStamp.getTime() > duration * 1000L;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        support.firePropertyChange(propertyName, oldValue, newValue);
    }

    public String toString() {
        return getMessageText();
    }
}
