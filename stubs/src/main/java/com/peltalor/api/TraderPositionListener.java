/* Stand-in for the maker's com.peltalor.api client library (absent from this source): listener for the position changes of an account in a tradable. */
package com.peltalor.api;

import java.util.EventListener;

public interface TraderPositionListener extends EventListener {

    void positionChanged(TraderPosition position);
}
