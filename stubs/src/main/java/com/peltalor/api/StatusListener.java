/* Stand-in for the maker's com.peltalor.api client library (absent from this source): listener for the market status changes of a tradable. */
package com.peltalor.api;

import java.util.EventListener;

public interface StatusListener extends EventListener {

    void statusChange(StatusEvent statusEvent);
}
