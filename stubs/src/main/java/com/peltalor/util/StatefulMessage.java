/* Stand-in for the maker's com.peltalor.util library (absent from this source): a message that stays active until the user acknowledges it. */
package com.peltalor.util;

public class StatefulMessage extends Message {

    public enum MessageState {
        ACTIVE, AWAITING_ACKNOWLEDGEMENT, NOT_ACTIVE
    }

    private MessageState state = MessageState.ACTIVE;
    private boolean synchronous;

    public StatefulMessage(String messageSubtype, String messageText) {
        super(MessageSeverity.ALERT, messageSubtype, messageText);
        setDuration(0);
    }

    public MessageObjectType getType() {
        return MessageObjectType.STATEFUL;
    }

    public synchronized MessageState getState() {
        return state;
    }

    /** Changes the state and fires a "state" property change. */
    public void setState(MessageState newState) {
        MessageState old;
        synchronized (this) {
            old = state;
            state = newState;
        }
        if (old != newState) {
            firePropertyChange("state", old, newState);
        }
    }

    /** The user has seen the message: it is no longer active. */
    public void acknowledge() {
        setState(MessageState.NOT_ACTIVE);
    }

    /** A synchronous message is added to the message lists on the calling thread. */
    public boolean isSynchronous() {
        return synchronous;
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    /** A stateful message expires only when it is no longer active. */
    public boolean hasExpired() {
        return getState() == MessageState.NOT_ACTIVE;
    }
}
