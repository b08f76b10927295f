/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a window kept by a desktop; shown as its own frame (SDI) or inside the main frame (MDI), with its name, icon, bounds and state saved with the desktop. */
package com.peltalor.swingext.desktop;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;

public interface ManagedWindow {

    /** @return the desktop holding the window, or null */
    Desktop getDesktop();

    /** Called by the desktop that takes (or, with null, lets go of) the window. */
    void setDesktop(Desktop desktop);

    String getWindowName();

    void setWindowName(String name);

    Icon getWindowIcon();

    void setWindowIcon(Icon icon);

    boolean isIconified();

    void setIconified(boolean iconified);

    /** @return whether the window shows when its desktop is the active one */
    boolean isWindowVisible();

    void setWindowVisible(boolean visible);

    Rectangle getWindowBounds();

    void setWindowBounds(Rectangle bounds);

    Point getWindowLocation();

    void setWindowLocation(Point location);

    Dimension getWindowSize();

    void setWindowSize(Dimension size);

    void setWindowSize(int width, int height);

    /** Sizes the window to its content. */
    void packWindow();

    void setWindowResizable(boolean resizable);

    void setWindowAlwaysOnTop(boolean onTop);

    /** Brings the window in front of the others and selects it. */
    void moveToFront();

    void requestFocus();

    void addWindowListener(WindowListener l);

    void removeWindowListener(WindowListener l);

    /** Saves the window's name, bounds, state and content under the node. */
    void saveState(Preferences node) throws BackingStoreException;

    /** Restores what saveState saved. */
    void loadState(Preferences node);

    /** @return whether the desktop saves the window to make it again at the next start */
    boolean isRestorable();

    void setRestorable(boolean restorable);

    /** @return whether only one window of this kind is made again at the next start */
    boolean isSingleton();

    void setSingleton(boolean singleton);

    /** @return what the window has selected (a tradable, trading context...), for tools started from it */
    Object getSelectedObject(boolean floating);

    /** Gives the window a number typed by the user (e.g. a lot size). */
    void setNumber(int number);

    /** @return whether the user is asked before the window closes */
    boolean isQueryOnExitAllowed();

    /**
     * Closes the window.
     *
     * @param prompt whether the user may be asked first
     * @return whether the window closed
     */
    boolean close(boolean prompt);

    /** Closes the window without asking. */
    void disposeWindow();

    /** Called once the window has closed. */
    void closed();

    /** Makes the window float over (and close with) another window. */
    void setFloatingParent(ManagedWindow parent);
}
