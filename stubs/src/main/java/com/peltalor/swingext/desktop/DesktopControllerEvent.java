/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a change of the set of desktops: the active desktop changed, a desktop was added, removed or renamed, or the window mode changed. */
package com.peltalor.swingext.desktop;

import java.util.EventObject;

public class DesktopControllerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public static final int ACTIVE_DESKTOP_CHANGED = 0;
    public static final int DESKTOP_ADDED = 1;
    public static final int DESKTOP_REMOVED = 2;
    public static final int DESKTOP_RENAMED = 3;
    public static final int MODE_CHANGED = 4;
    /** A window was added to or removed from a desktop (the desktop is given). */
    public static final int WINDOWS_CHANGED = 5;

    private final int type;
    private final Desktop desktop;

    public DesktopControllerEvent(DesktopController source, int type, Desktop desktop) {
        super(source);
        this.type = type;
        this.desktop = desktop;
    }

    public int getType() {
        return type;
    }

    /** @return the desktop concerned (the new active one for ACTIVE_DESKTOP_CHANGED), or null */
    public Desktop getDesktop() {
        return desktop;
    }

    public DesktopController getController() {
        return (DesktopController) getSource();
    }
}
