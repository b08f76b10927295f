/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a change of one desktop: a window added, removed or selected, the desktop activated, deactivated or renamed. */
package com.peltalor.swingext.desktop;

import java.util.EventObject;

public class DesktopEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public static final int WINDOW_ADDED = 0;
    public static final int WINDOW_REMOVED = 1;
    public static final int WINDOW_SELECTED = 2;
    public static final int DESKTOP_ACTIVATED = 3;
    public static final int DESKTOP_DEACTIVATED = 4;
    /** The desktop was renamed; the qualifier is the new name. */
    public static final int DESKTOP_RENAMED = 5;

    private final int type;
    private final Object qualifier;

    /**
     * @param desktop the desktop that changed
     * @param type one of the type constants
     * @param qualifier what the change concerns: the window, or the new name
     */
    public DesktopEvent(Desktop desktop, int type, Object qualifier) {
        super(desktop);
        this.type = type;
        this.qualifier = qualifier;
    }

    public Desktop getDesktop() {
        return (Desktop) getSource();
    }

    public int getType() {
        return type;
    }

    /** @return what the change concerns: the window added, removed or selected, or the desktop's new name */
    public Object getQualier() {
        return qualifier;
    }

    public Object getQualifier() {
        return qualifier;
    }

    /** @return the window the event concerns, or null */
    public ManagedWindow getWindow() {
        return qualifier instanceof ManagedWindow ? (ManagedWindow) qualifier : null;
    }
}
