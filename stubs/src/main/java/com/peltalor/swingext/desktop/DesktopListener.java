/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): listener of a desktop's changes. */
package com.peltalor.swingext.desktop;

import java.util.EventListener;

public interface DesktopListener extends EventListener {

    void stateChanged(DesktopEvent evt);
}
