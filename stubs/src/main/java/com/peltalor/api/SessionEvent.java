/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a change of a session (the source). Types: 0 state or link change, 1 background task count
   change, 2 login progress, 3 information, 4 login failure. Session and link states: 1 opened, 2 connecting,
   3 connected, 4 closed, 5 failed, 6 invalid. */
package com.peltalor.api;

import java.util.EventObject;

public class SessionEvent extends EventObject {

    public static final int STATE = 0;
    public static final int BACKGROUND_TASK = 1;
    public static final int PROGRESS = 2;
    public static final int INFORMATION = 3;
    public static final int FAILURE = 4;

    private final int type;
    private final int sessionState;
    private final String message;
    private final int errorCode;

    public SessionEvent(Session source, int type, int sessionState, String message, int errorCode) {
        super(source);
        this.type = type;
        this.sessionState = sessionState;
        this.message = message;
        this.errorCode = errorCode;
    }

    public int getType() {
        return type;
    }

    /** The state of the session when the event was made. */
    public int getSessionState() {
        return sessionState;
    }

    /** The text of the event, or null. */
    public String getMessage() {
        return message;
    }

    /** The error code of a failure, -1 for none. */
    public int getErrorCode() {
        return errorCode;
    }
}
