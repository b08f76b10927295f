/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a market status change of a tradable (the source). */
package com.peltalor.api;

import java.util.EventObject;

public class StatusEvent extends EventObject {

    public StatusEvent(Tradable source) {
        super(source);
    }
}
