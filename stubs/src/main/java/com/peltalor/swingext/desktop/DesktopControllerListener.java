/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): listener of changes of the set of desktops. */
package com.peltalor.swingext.desktop;

import java.util.EventListener;

public interface DesktopControllerListener extends EventListener {

    void stateChanged(DesktopControllerEvent evt);
}
