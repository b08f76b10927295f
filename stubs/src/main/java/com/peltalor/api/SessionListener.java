/* Stand-in for the maker's com.peltalor.api client library (absent from this source): listener for the changes of a session. */
package com.peltalor.api;

import java.util.EventListener;

public interface SessionListener extends EventListener {

    void stateChanged(SessionEvent evt);

    /** The host logged the user out (or the connection was lost for good). */
    void forcedLogout(String reason);
}
