/* Stand-in for the maker's com.peltalor.util library (absent from this source): collects the application's messages (newest first) and the stateful ones still active, and logs them. */
package com.peltalor.util;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class MessageHandler {

    private static final Logger logger = Logger.getLogger(MessageHandler.class);

    /** The oldest messages beyond this count are dropped. */
    public static final int MAX_MESSAGES = 1000;

    private static final MessageHandler INSTANCE = new MessageHandler();

    /** All messages, the newest at index 0. */
    private final DefaultListModel messages = new DefaultListModel();

    /** Stateful messages that are not yet NOT_ACTIVE, the newest at index 0. */
    private final DefaultListModel statefulMessages = new DefaultListModel();

    private final PropertyChangeListener stateListener = new PropertyChangeListener() {
        public void propertyChange(final PropertyChangeEvent evt) {
            runOnEventThread(new Runnable() {
                public void run() {
                    stateChanged((StatefulMessage) evt.getSource());
                }
            }, false);
        }
    };

    protected MessageHandler() {
    }

    public static MessageHandler getMessageHandler() {
        return INSTANCE;
    }

    /** All messages, newest first. Changed on the event thread only. */
    public ListModel getMessages() {
        return messages;
    }

    /** Stateful messages still active, newest first. */
    public ListModel getStatefulMessages() {
        return statefulMessages;
    }

    /**
     * Adds a message to the lists: at once on the event thread (or for a synchronous stateful
     * message), else queued to the event thread.
     */
    public void addMessage(final Message message) {
        if (message == null) {
            return;
        }
        log(message);
        boolean synchronous = message instanceof StatefulMessage && ((StatefulMessage) message).isSynchronous();
        runOnEventThread(new Runnable() {
            public void run() {
                insert(message);
            }
        }, synchronous);
    }

    /** Posts an ALERT message shown for the given number of seconds. */
    public static void alert(String text, String subtype, int duration) {
        post(Message.MessageSeverity.ALERT, text, subtype, duration);
    }

    /** Posts an INFO message shown for the given number of seconds. */
    public static void info(String text, String subtype, int duration) {
        post(Message.MessageSeverity.INFO, text, subtype, duration);
    }

    private static void post(Message.MessageSeverity severity, String text, String subtype, int duration) {
        Message message = new Message(severity, subtype, text);
        message.setDuration(duration);
        getMessageHandler().addMessage(message);
    }

    private void insert(Message message) {
        messages.add(0, message);
        while (messages.getSize() > MAX_MESSAGES) {
            messages.remove(messages.getSize() - 1);
        }
        if (message instanceof StatefulMessage) {
            StatefulMessage sm = (StatefulMessage) message;
            if (sm.getState() != StatefulMessage.MessageState.NOT_ACTIVE && !statefulMessages.contains(sm)) {
                statefulMessages.add(0, sm);
                sm.addPropertyChangeListener(stateListener);
            }
        }
    }

    private void stateChanged(StatefulMessage sm) {
        int index = statefulMessages.indexOf(sm);
        if (index < 0) {
            return;
        }
        if (sm.getState() == StatefulMessage.MessageState.NOT_ACTIVE) {
            statefulMessages.remove(index);
            sm.removePropertyChangeListener(stateListener);
        } else {
            statefulMessages.set(index, sm); // tells the listeners it changed
        }
        int all = messages.indexOf(sm);
        if (all >= 0) {
            messages.set(all, sm);
        }
    }

    private void log(Message message) {
        String text = "[" + message.getSeverity() + "] [" + message.getMessageSubtype() + "] " + message.getMessageText();
        switch (message.getSeverity()) {
        case ALERT:
        case FAILURE:
            logger.error(text);
            break;
        case WARN:
            logger.warn(text);
            break;
        default:
            logger.info(text);
            break;
        }
    }

    private static void runOnEventThread(Runnable r, boolean now) {
        if (now || EventQueue.isDispatchThread()) {
            r.run();
        } else {
            EventQueue.invokeLater(r);
        }
    }
}
