/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): helpers: the managed window a component is in, and centring a window on the screen. */
package com.peltalor.swingext.desktop;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import com.peltalor.swingext.GuiUtils;

public class DesktopUtils {

    private DesktopUtils() {
    }

    /**
     * @return the managed window holding the component (also through the invoker of a popup it is in), or null
     */
    public static ManagedWindow getParentManagedWindow(Component c) {
        Component current = c;
        while (current != null) {
            if (current instanceof ManagedWindow) {
                return (ManagedWindow) current;
            }
            if (current instanceof JRootPane) {
                Object w = ((JRootPane) current).getClientProperty(AbstractManagedWindow.WINDOW_PROPERTY);
                if (w instanceof ManagedWindow) {
                    return (ManagedWindow) w;
                }
            }
            if (current instanceof JPopupMenu && ((JPopupMenu) current).getInvoker() != null) {
                current = ((JPopupMenu) current).getInvoker();
            } else if (current instanceof Window) {
                Window owner = ((Window) current).getOwner();
                if (owner instanceof javax.swing.RootPaneContainer) {
                    current = ((javax.swing.RootPaneContainer) owner).getRootPane();
                } else {
                    return null;
                }
            } else {
                current = current.getParent();
            }
        }
        return null;
    }

    /** Puts the window in the middle of the screen it is on. */
    public static void centerWindow(Window window) {
        if (window == null) {
            return;
        }
        Rectangle screen = GuiUtils.getScreenBoundsForComponent(window);
        int x = screen.x + (screen.width - window.getWidth()) / 2;
        int y = screen.y + (screen.height - window.getHeight()) / 2;
        window.setLocation(Math.max(screen.x, x), Math.max(screen.y, y));
    }

    /** Puts the component's window in the middle of the screen. */
    public static void centerWindow(JComponent c) {
        centerWindow(SwingUtilities.getWindowAncestor(c));
    }
}
