/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): screen, margin, popup-placement and resource helpers for Swing. */
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

import org.apache.log4j.Logger;

public class GuiUtils {

    private static final Logger logger = Logger.getLogger(GuiUtils.class);

    private static final String BUNDLE_NAME = "com.peltalor.swingext.swingext_resources";

    private static ResourceBundle bundle;

    private GuiUtils() {
    }

    /** @return the library's own strings (OK, Cancel, Apply...) in the current locale */
    public static synchronized ResourceBundle getResourceBundle() {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(BUNDLE_NAME);
        }
        return bundle;
    }

    /** Reloads the library's strings, e.g. after the default locale changed. */
    public static synchronized void reloadBundle() {
        ResourceBundle.clearCache();
        bundle = ResourceBundle.getBundle(BUNDLE_NAME);
    }

    /** @return the URL of a classpath resource (absolute, or relative to the classpath root) */
    public static URL loadURL(String path) {
        if (path == null) {
            return null;
        }
        URL url = GuiUtils.class.getResource(path.startsWith("/") ? path : "/" + path);
        if (url == null) {
            logger.warn("Resource not found: " + path);
        }
        return url;
    }

    public static Insets getNoMargin() {
        return new Insets(0, 0, 0, 0);
    }

    /** Sets the margin of every button found in the container (searched recursively). */
    public static void setMargins(Container container, Insets margin) {
        if (container instanceof AbstractButton) {
            ((AbstractButton) container).setMargin(margin);
        }
        for (Component c : container.getComponents()) {
            if (c instanceof Container) {
                setMargins((Container) c, margin);
            }
        }
    }

    public static void setNoMargins(Container container) {
        setMargins(container, getNoMargin());
    }

    /** Adds the listener for mouse and mouse-motion events to the component and all its descendants. */
    public static void addHierarchyMouseInputListener(Component c, MouseInputListener l) {
        if (c == null || l == null) {
            return;
        }
        c.removeMouseListener(l);
        c.removeMouseMotionListener(l);
        c.addMouseListener(l);
        c.addMouseMotionListener(l);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                addHierarchyMouseInputListener(child, l);
            }
        }
    }

    public static void removeHierarchyMouseInputListener(Component c, MouseInputListener l) {
        if (c == null || l == null) {
            return;
        }
        c.removeMouseListener(l);
        c.removeMouseMotionListener(l);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                removeHierarchyMouseInputListener(child, l);
            }
        }
    }

    /**
     * Where to show a popup, in the parent's coordinates, so that the given cell of the popup
     * lines up with the rectangle of the parent.
     *
     * @param parent the component the popup is shown for
     * @param popup the popup
     * @param rect the area of the parent the popup belongs to
     * @param cellBounds the bounds, within the popup, of the cell to line up with rect (may be null)
     * @param location SwingConstants.LEFT, RIGHT, TOP, BOTTOM or CENTER: the side of rect to show the popup on
     */
    public static Point getPopupLocation(Component parent, JPopupMenu popup, Rectangle rect, Rectangle cellBounds,
            int location) {
        Dimension size = popup.getPreferredSize();
        Rectangle cell = cellBounds != null ? cellBounds : new Rectangle(0, 0, size.width, rect.height);
        int x;
        int y;
        switch (location) {
        case SwingConstants.LEFT:
            x = rect.x - size.width;
            y = rect.y - cell.y;
            break;
        case SwingConstants.RIGHT:
            x = rect.x + rect.width;
            y = rect.y - cell.y;
            break;
        case SwingConstants.TOP:
            x = rect.x - cell.x;
            y = rect.y - size.height;
            break;
        case SwingConstants.BOTTOM:
            x = rect.x - cell.x;
            y = rect.y + rect.height;
            break;
        default:
            x = rect.x - cell.x + (rect.width - cell.width) / 2;
            y = rect.y - cell.y + (rect.height - cell.height) / 2;
            break;
        }
        // keep the popup on the parent's screen
        if (parent != null && parent.isShowing()) {
            Point origin = parent.getLocationOnScreen();
            Rectangle screen = getScreenBoundsForComponentPoint(parent, origin);
            int sx = origin.x + x;
            int sy = origin.y + y;
            if (sx + size.width > screen.x + screen.width) {
                sx = screen.x + screen.width - size.width;
            }
            if (sy + size.height > screen.y + screen.height) {
                sy = screen.y + screen.height - size.height;
            }
            sx = Math.max(sx, screen.x);
            sy = Math.max(sy, screen.y);
            x = sx - origin.x;
            y = sy - origin.y;
        }
        return new Point(x, y);
    }

    public static Dimension getScreenSize() {
        if (GraphicsEnvironment.isHeadless()) {
            return new Dimension(1024, 768);
        }
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

    private static GraphicsDevice[] getScreens() {
        if (GraphicsEnvironment.isHeadless()) {
            return new GraphicsDevice[0];
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    }

    public static int getNumberOfScreens() {
        return Math.max(1, getScreens().length);
    }

    /** @return the index of the screen holding the point; the default screen (0) for null or off-screen points */
    public static int getScreenNumberForPoint(Point p) {
        GraphicsDevice[] screens = getScreens();
        if (p != null) {
            for (int i = 0; i < screens.length; i++) {
                if (screens[i].getDefaultConfiguration().getBounds().contains(p)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static Rectangle getScreenBoundsForScreenNumber(int screen) {
        GraphicsDevice[] screens = getScreens();
        if (screen >= 0 && screen < screens.length) {
            return screens[screen].getDefaultConfiguration().getBounds();
        }
        Dimension d = getScreenSize();
        return new Rectangle(0, 0, d.width, d.height);
    }

    /** @return the bounds of the screen holding the given point (screen coordinates) */
    public static Rectangle getScreenBoundsForComponentPoint(Component c, Point screenPoint) {
        GraphicsDevice[] screens = getScreens();
        for (GraphicsDevice screen : screens) {
            Rectangle r = screen.getDefaultConfiguration().getBounds();
            if (screenPoint != null && r.contains(screenPoint)) {
                return r;
            }
        }
        return getScreenBoundsForComponent(c);
    }

    /** @return the bounds of the screen the component is shown on */
    public static Rectangle getScreenBoundsForComponent(Component c) {
        GraphicsConfiguration gc = c == null ? null : c.getGraphicsConfiguration();
        if (gc != null) {
            return gc.getBounds();
        }
        return getScreenBoundsForScreenNumber(0);
    }

    /** @return the top-level ancestor (window or applet) of the component, or the component itself */
    public static Component getTopLevelComponent(Component c) {
        Component top = c;
        while (top != null && top.getParent() != null && !(top instanceof Window)) {
            top = top.getParent();
        }
        return top;
    }

    /** Works around frame problems: live resizing, and bringing the frame back on screen when it is shown off it. */
    public static void configureJFrameWorkarounds(JFrame frame) {
        configureWindow(frame);
    }

    public static void configureJDialogWorkarounds(JDialog dialog) {
        configureWindow(dialog);
    }

    private static void configureWindow(final Window window) {
        if (window == null) {
            return;
        }
        try {
            Toolkit.getDefaultToolkit().setDynamicLayout(true);
        } catch (Exception e) {
            logger.debug("Dynamic layout not supported", e);
        }
        window.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                keepOnScreen(window);
                paintWhole(window);
            }

            public void componentResized(ComponentEvent e) {
                paintWhole(window);
            }
        });
    }

    /**
     * A window that ignores the system's paint requests (the floating tool bar) is painted whole when it is
     * shown or resized: the system's request to paint it then goes unheeded.
     */
    static void paintWhole(Window window) {
        if (window.getIgnoreRepaint() && window instanceof RootPaneContainer) {
            JRootPane root = ((RootPaneContainer) window).getRootPane();
            root.paintImmediately(0, 0, root.getWidth(), root.getHeight());
        }
    }

    /** Moves the window so that at least its top-left part lies on one of the screens. */
    static void keepOnScreen(Window window) {
        Rectangle b = window.getBounds();
        Point corner = new Point(b.x + Math.min(b.width, 40) / 2, b.y + 5);
        for (GraphicsDevice screen : getScreens()) {
            if (screen.getDefaultConfiguration().getBounds().contains(corner)) {
                return;
            }
        }
        Rectangle screen = getScreenBoundsForScreenNumber(0);
        window.setLocation(Math.max(screen.x, Math.min(b.x, screen.x + screen.width - b.width)),
                Math.max(screen.y, Math.min(b.y, screen.y + screen.height - b.height)));
    }

    /** Runs the task on the event thread, at once if this is the event thread. */
    static void runOnEventThread(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }
}
