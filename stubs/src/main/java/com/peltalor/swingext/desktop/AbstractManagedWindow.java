/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): the panel of a managed window and the frame that shows it: its own JFrame (or a JDialog over its floating parent) in SDI mode, a JInternalFrame in the main frame's desktop pane in MDI mode; window events, closing with an optional question, and the saved state. */
package com.peltalor.swingext.desktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;

public abstract class AbstractManagedWindow extends JPanel implements ManagedWindow, WindowListener {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(AbstractManagedWindow.class);

    /** Client property of a host frame's root pane naming the window it shows. */
    static final String WINDOW_PROPERTY = "com.peltalor.swingext.desktop.ManagedWindow";

    /** Whether the screen is a 4K one (windows then take larger default sizes). */
    public static final boolean IS_4K_DISPLAY = com.peltalor.util.font.ScreenAdapter.is4kDispaly();

    private static boolean queryOnCloseRequired = true;

    /** The window's name (its title). */
    protected String name;

    private Icon windowIcon;
    private Desktop desktop;
    private RootPaneContainer host;

    private Rectangle bounds;
    private boolean locationSet;
    private boolean sizeSet;

    private boolean windowVisible = true;
    private boolean iconified;
    private boolean resizable = true;
    private boolean alwaysOnTop;
    private boolean alwaysVisible;
    private boolean keepOnScreen;
    private boolean restorable = true;
    private boolean singleton;
    private int number;

    private ManagedWindow floatingParent;

    private boolean opened;
    private boolean closed;

    private final List<WindowListener> windowListeners = new CopyOnWriteArrayList<WindowListener>();

    public AbstractManagedWindow() {
        super(new BorderLayout());
    }

    public AbstractManagedWindow(LayoutManager layout) {
        super(layout);
    }

    /** Whether closing a window by its close button asks the user first (for windows that allow it). */
    public static void setQueryOnCloseRequired(boolean required) {
        queryOnCloseRequired = required;
    }

    public static boolean isQueryOnCloseRequired() {
        return queryOnCloseRequired;
    }

    // ------------------------------------------------------------------ identity

    public Desktop getDesktop() {
        return desktop;
    }

    public void setDesktop(Desktop desktop) {
        this.desktop = desktop;
    }

    DesktopController getController() {
        return desktop != null ? desktop.getController() : DesktopController.getInstance();
    }

    public String getWindowName() {
        return name;
    }

    public void setWindowName(String windowName) {
        this.name = windowName;
        if (host instanceof Frame) {
            ((Frame) host).setTitle(windowName == null ? "" : windowName);
        } else if (host instanceof JDialog) {
            ((JDialog) host).setTitle(windowName == null ? "" : windowName);
        } else if (host instanceof JInternalFrame) {
            ((JInternalFrame) host).setTitle(windowName == null ? "" : windowName);
        }
        if (desktop != null) {
            desktop.windowChanged(this);
        }
    }

    public Icon getWindowIcon() {
        return windowIcon;
    }

    public void setWindowIcon(Icon icon) {
        this.windowIcon = icon;
        applyIcon();
    }

    private Icon effectiveIcon() {
        return windowIcon != null ? windowIcon : Desktop.getDefaultWindowIcon();
    }

    private void applyIcon() {
        Icon icon = effectiveIcon();
        if (host instanceof JInternalFrame) {
            ((JInternalFrame) host).setFrameIcon(icon);
        } else if (host instanceof Window) {
            Image image = toImage(icon);
            if (image == null) {
                image = Desktop.getDefaultDesktopIcon();
            }
            if (image != null) {
                ((Window) host).setIconImage(image);
            }
        }
    }

    private static Image toImage(Icon icon) {
        if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
            return null;
        }
        if (icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        }
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }

    // ------------------------------------------------------------------ flags

    public boolean isWindowVisible() {
        return windowVisible;
    }

    public void setWindowVisible(boolean visible) {
        this.windowVisible = visible;
        if (visible && desktop != null && desktop.isActive()) {
            showWindow();
        } else if (!visible) {
            hideWindow();
        }
    }

    public boolean isIconified() {
        if (host instanceof Frame) {
            return (((Frame) host).getExtendedState() & Frame.ICONIFIED) != 0;
        }
        if (host instanceof JInternalFrame) {
            return ((JInternalFrame) host).isIcon();
        }
        return iconified;
    }

    public void setIconified(boolean iconified) {
        this.iconified = iconified;
        if (host instanceof Frame) {
            Frame f = (Frame) host;
            f.setExtendedState(iconified ? (f.getExtendedState() | Frame.ICONIFIED)
                    : (f.getExtendedState() & ~Frame.ICONIFIED));
        } else if (host instanceof JInternalFrame) {
            try {
                ((JInternalFrame) host).setIcon(iconified);
            } catch (PropertyVetoException e) {
                logger.debug("Iconify vetoed", e);
            }
        } else if (host instanceof JDialog && desktop != null && desktop.isActive() && windowVisible) {
            // a dialog cannot be iconified: it is hidden instead
            ((JDialog) host).setVisible(!iconified);
        }
    }

    public void setWindowResizable(boolean resizable) {
        this.resizable = resizable;
        if (host instanceof Frame) {
            ((Frame) host).setResizable(resizable);
        } else if (host instanceof JDialog) {
            ((JDialog) host).setResizable(resizable);
        } else if (host instanceof JInternalFrame) {
            ((JInternalFrame) host).setResizable(resizable);
        }
    }

    public void setWindowAlwaysOnTop(boolean onTop) {
        this.alwaysOnTop = onTop;
        if (host instanceof Window) {
            try {
                ((Window) host).setAlwaysOnTop(onTop);
            } catch (SecurityException e) {
                logger.debug("Cannot keep the window on top", e);
            }
        }
    }

    /** Whether the window stays shown whichever desktop is active. */
    public void setWindowAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible;
    }

    public boolean isWindowAlwaysVisible() {
        return alwaysVisible;
    }

    /** Keeps the window within the screen (or the main frame) when it is shown. */
    public void ensureVisible() {
        keepOnScreen = true;
        if (host != null) {
            clampToArea();
        }
    }

    public boolean isRestorable() {
        return restorable;
    }

    public void setRestorable(boolean restorable) {
        this.restorable = restorable;
    }

    public boolean isSingleton() {
        return singleton;
    }

    public void setSingleton(boolean singleton) {
        this.singleton = singleton;
    }

    public Object getSelectedObject(boolean floating) {
        return null;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public boolean isQueryOnExitAllowed() {
        return true;
    }

    public void setFloatingParent(ManagedWindow parent) {
        this.floatingParent = parent;
        if (parent != null) {
            parent.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    if (!closed) {
                        close(false);
                    }
                }
            });
        }
    }

    /** @return whether the window has been closed */
    public boolean isClosed() {
        return closed;
    }

    /** Lets a closed window be shown again. */
    void reopen() {
        closed = false;
    }

    // ------------------------------------------------------------------ bounds

    private Component hostComponent() {
        return (Component) host;
    }

    public Rectangle getWindowBounds() {
        if (host != null) {
            return hostComponent().getBounds();
        }
        if (bounds != null) {
            return new Rectangle(bounds);
        }
        Dimension d = getPreferredSize();
        return new Rectangle(0, 0, d.width, d.height);
    }

    public void setWindowBounds(Rectangle r) {
        if (r == null) {
            return;
        }
        bounds = new Rectangle(r);
        locationSet = true;
        sizeSet = r.width > 0 && r.height > 0;
        if (host != null) {
            hostComponent().setBounds(r);
        }
    }

    public Point getWindowLocation() {
        if (host != null) {
            return hostComponent().getLocation();
        }
        return bounds != null ? bounds.getLocation() : new Point(0, 0);
    }

    public void setWindowLocation(Point p) {
        if (p == null) {
            return;
        }
        if (bounds == null) {
            bounds = new Rectangle(p.x, p.y, 0, 0);
        } else {
            bounds.setLocation(p);
        }
        locationSet = true;
        if (host != null) {
            hostComponent().setLocation(p);
        }
    }

    public Dimension getWindowSize() {
        if (host != null) {
            return hostComponent().getSize();
        }
        if (bounds != null && sizeSet) {
            return bounds.getSize();
        }
        return getPreferredSize();
    }

    public void setWindowSize(Dimension d) {
        if (d != null) {
            setWindowSize(d.width, d.height);
        }
    }

    public void setWindowSize(int width, int height) {
        if (bounds == null) {
            bounds = new Rectangle(0, 0, width, height);
        } else {
            bounds.setSize(width, height);
        }
        sizeSet = width > 0 && height > 0;
        if (host != null) {
            hostComponent().setSize(width, height);
            hostComponent().validate();
        }
    }

    public void packWindow() {
        if (host instanceof Window) {
            ((Window) host).pack();
        } else if (host instanceof JInternalFrame) {
            ((JInternalFrame) host).pack();
        } else {
            sizeSet = false;
        }
    }

    private void clampToArea() {
        Rectangle area = getController().getWindowAreaBounds();
        Component c = hostComponent();
        Rectangle r = c.getBounds();
        int w = Math.min(r.width, area.width);
        int h = Math.min(r.height, area.height);
        int x = Math.max(area.x, Math.min(r.x, area.x + area.width - w));
        int y = Math.max(area.y, Math.min(r.y, area.y + area.height - h));
        if (x != r.x || y != r.y || w != r.width || h != r.height) {
            c.setBounds(x, y, w, h);
        }
    }

    // ------------------------------------------------------------------ the host frame

    /** Makes the frame that shows the window, as the controller's mode wants. */
    void realise() {
        if (host != null || closed) {
            return;
        }
        DesktopController controller = getController();
        String title = name == null ? "" : name;
        if (controller.getMode() == DesktopController.MDI) {
            JInternalFrame frame = new JInternalFrame(title, resizable, true, true, true);
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.addInternalFrameListener(new InternalFrameAdapter() {
                public void internalFrameOpened(InternalFrameEvent e) {
                    hostOpened(windowFor(e));
                }

                public void internalFrameClosing(InternalFrameEvent e) {
                    Window w = windowFor(e);
                    windowClosing(w == null ? null : new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                }

                public void internalFrameIconified(InternalFrameEvent e) {
                    iconified = true;
                    fire(windowFor(e), WindowEvent.WINDOW_ICONIFIED);
                }

                public void internalFrameDeiconified(InternalFrameEvent e) {
                    iconified = false;
                    fire(windowFor(e), WindowEvent.WINDOW_DEICONIFIED);
                }

                public void internalFrameActivated(InternalFrameEvent e) {
                    hostActivated();
                    fire(windowFor(e), WindowEvent.WINDOW_ACTIVATED);
                }

                public void internalFrameDeactivated(InternalFrameEvent e) {
                    fire(windowFor(e), WindowEvent.WINDOW_DEACTIVATED);
                }
            });
            frame.getContentPane().add(this, BorderLayout.CENTER);
            frame.getRootPane().putClientProperty(WINDOW_PROPERTY, this);
            controller.getDesktopPane().add(frame);
            host = frame;
        } else {
            Window owner = null;
            if (floatingParent instanceof AbstractManagedWindow
                    && ((AbstractManagedWindow) floatingParent).host instanceof Window) {
                owner = (Window) ((AbstractManagedWindow) floatingParent).host;
            }
            Window window;
            if (owner != null) {
                JDialog dialog = new JDialog(owner, title);
                dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                dialog.setResizable(resizable);
                dialog.getContentPane().add(this, BorderLayout.CENTER);
                dialog.getRootPane().putClientProperty(WINDOW_PROPERTY, this);
                GuiUtils.configureJDialogWorkarounds(dialog);
                window = dialog;
            } else {
                JFrame frame = new JFrame(title);
                frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                frame.setResizable(resizable);
                frame.getContentPane().add(this, BorderLayout.CENTER);
                frame.getRootPane().putClientProperty(WINDOW_PROPERTY, this);
                GuiUtils.configureJFrameWorkarounds(frame);
                window = frame;
            }
            if (alwaysOnTop) {
                window.setAlwaysOnTop(true);
            }
            window.addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    hostOpened(e.getWindow());
                }

                public void windowClosing(WindowEvent e) {
                    AbstractManagedWindow.this.windowClosing(e);
                }

                public void windowIconified(WindowEvent e) {
                    iconified = true;
                    fireEvent(e);
                }

                public void windowDeiconified(WindowEvent e) {
                    iconified = false;
                    fireEvent(e);
                }

                public void windowActivated(WindowEvent e) {
                    hostActivated();
                    fireEvent(e);
                }

                public void windowDeactivated(WindowEvent e) {
                    fireEvent(e);
                }
            });
            host = (RootPaneContainer) window;
        }
        applyIcon();
        placeHost(controller);
    }

    private void placeHost(DesktopController controller) {
        Component c = hostComponent();
        Dimension size;
        if (sizeSet && bounds != null) {
            size = bounds.getSize();
        } else {
            if (c instanceof Window) {
                ((Window) c).pack();
            } else {
                ((JInternalFrame) c).pack();
            }
            size = c.getSize();
        }
        Point location = locationSet && bounds != null ? bounds.getLocation() : controller.nextWindowLocation(size);
        c.setBounds(location.x, location.y, size.width, size.height);
        if (keepOnScreen) {
            clampToArea();
        }
    }

    private Window windowFor(InternalFrameEvent e) {
        return SwingUtilities.getWindowAncestor(e.getInternalFrame());
    }

    private void hostOpened(Window source) {
        if (!opened) {
            opened = true;
            fire(source, WindowEvent.WINDOW_OPENED);
            postRealisation();
        }
    }

    private void hostActivated() {
        if (desktop != null) {
            desktop.setSelectedWindow(this);
        }
    }

    /** Shows the window's frame, making it first if needed. */
    void showWindow() {
        if (closed) {
            return;
        }
        realise();
        Component c = hostComponent();
        if (!c.isVisible()) {
            c.setVisible(true);
        }
        if (iconified) {
            setIconified(true);
        }
        if (host instanceof JInternalFrame && !opened) {
            // an internal frame tells about its opening only when shown through the desktop pane's manager
            hostOpened(SwingUtilities.getWindowAncestor(c));
        }
    }

    /** Hides the window's frame (the window stays on its desktop). */
    void hideWindow() {
        if (host != null && hostComponent().isVisible()) {
            rememberBounds();
            hostComponent().setVisible(false);
        }
    }

    private void rememberBounds() {
        if (host != null) {
            bounds = hostComponent().getBounds();
            locationSet = true;
            sizeSet = true;
        }
    }

    /** Takes the window out of its frame and gets rid of the frame. */
    void unrealise() {
        if (host == null) {
            return;
        }
        rememberBounds();
        RootPaneContainer old = host;
        host = null;
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
        }
        if (old instanceof Window) {
            ((Window) old).dispose();
        } else if (old instanceof JInternalFrame) {
            JInternalFrame f = (JInternalFrame) old;
            f.setVisible(false);
            Container p = f.getParent();
            if (p != null) {
                p.remove(f);
                p.repaint();
            }
            f.dispose();
        }
    }

    /** Shows the window in a frame of the controller's current mode. */
    void rehost() {
        boolean shown = host != null && hostComponent().isVisible();
        unrealise();
        if (shown) {
            showWindow();
        }
    }

    public void moveToFront() {
        if (host == null) {
            return;
        }
        if (isIconified()) {
            setIconified(false);
        }
        if (host instanceof Window) {
            ((Window) host).toFront();
        } else if (host instanceof JInternalFrame) {
            JInternalFrame f = (JInternalFrame) host;
            Container pane = f.getParent();
            if (pane != null && pane.getWidth() > 0 && !new Rectangle(pane.getSize()).intersects(f.getBounds())) {
                // beyond the main frame's desktop (where it stood on the screen in SDI mode): into its corner
                f.setLocation(0, 0);
            }
            f.moveToFront();
            try {
                f.setSelected(true);
            } catch (PropertyVetoException e) {
                logger.debug("Selection vetoed", e);
            }
        }
        if (desktop != null) {
            desktop.setSelectedWindow(this);
        }
    }

    /** Called once, after the window's frame was first shown. */
    public void postRealisation() {
    }

    // ------------------------------------------------------------------ window events

    public void addWindowListener(WindowListener l) {
        if (l != null && !windowListeners.contains(l)) {
            windowListeners.add(l);
        }
    }

    public void removeWindowListener(WindowListener l) {
        windowListeners.remove(l);
    }

    private Window eventSource() {
        if (host instanceof Window) {
            return (Window) host;
        }
        if (host instanceof JInternalFrame) {
            Window w = SwingUtilities.getWindowAncestor((Component) host);
            if (w != null) {
                return w;
            }
        }
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        return JOptionPane.getRootFrame();
    }

    private void fire(Window source, int id) {
        Window w = source != null ? source : eventSource();
        if (w != null) {
            fireEvent(new WindowEvent(w, id));
        }
    }

    private void fireEvent(WindowEvent e) {
        for (WindowListener l : windowListeners) {
            try {
                switch (e.getID()) {
                case WindowEvent.WINDOW_OPENED:
                    l.windowOpened(e);
                    break;
                case WindowEvent.WINDOW_CLOSING:
                    l.windowClosing(e);
                    break;
                case WindowEvent.WINDOW_CLOSED:
                    l.windowClosed(e);
                    break;
                case WindowEvent.WINDOW_ICONIFIED:
                    l.windowIconified(e);
                    break;
                case WindowEvent.WINDOW_DEICONIFIED:
                    l.windowDeiconified(e);
                    break;
                case WindowEvent.WINDOW_ACTIVATED:
                    l.windowActivated(e);
                    break;
                case WindowEvent.WINDOW_DEACTIVATED:
                    l.windowDeactivated(e);
                    break;
                default:
                    break;
                }
            } catch (RuntimeException ex) {
                logger.error("Window listener failed", ex);
            }
        }
    }

    // the window's own handling of its frame's events: the close button closes it (asking first)

    public void windowOpened(WindowEvent e) {
    }

    /** The user pressed the frame's close button. */
    public void windowClosing(WindowEvent e) {
        close(true);
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    // ------------------------------------------------------------------ closing

    public boolean close(boolean prompt) {
        if (closed) {
            return true;
        }
        if (prompt && queryOnCloseRequired && isQueryOnExitAllowed()) {
            java.util.ResourceBundle bundle = GuiUtils.getResourceBundle();
            String message = MessageFormat.format(bundle.getString("CloseWindowQuery"), name == null ? "" : name);
            Component parent = host != null ? hostComponent() : this;
            int answer = DialogPane.showConfirmDialog(parent, message, bundle.getString("CloseWindowTitle"),
                    JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        disposeWindow();
        return true;
    }

    public void disposeWindow() {
        if (desktop != null) {
            desktop.removeWindow(this);
        } else {
            closeNow();
        }
    }

    /** Closes the window for good: tells the listeners, gets rid of the frame and calls closed() and dispose(). */
    void closeNow() {
        if (closed) {
            return;
        }
        closed = true;
        fire(null, WindowEvent.WINDOW_CLOSING);
        Window source = eventSource();
        hideWindow();
        try {
            closed();
        } catch (RuntimeException e) {
            logger.error("Error while closing window " + name, e);
        }
        try {
            dispose();
        } catch (RuntimeException e) {
            logger.error("Error while disposing window " + name, e);
        }
        fire(source, WindowEvent.WINDOW_CLOSED);
        unrealise();
    }

    public void closed() {
    }

    /** Releases what the window holds; called after closed(). */
    public void dispose() {
    }

    // ------------------------------------------------------------------ state

    public void saveState(Preferences node) throws BackingStoreException {
        if (name != null) {
            node.put("name", name);
        }
        Rectangle r = getWindowBounds();
        node.putInt("x", r.x);
        node.putInt("y", r.y);
        node.putInt("width", r.width);
        node.putInt("height", r.height);
        node.putBoolean("iconified", isIconified());
        node.putBoolean("visible", windowVisible);
        saveContent(node);
    }

    public void loadState(Preferences node) {
        String savedName = node.get("name", null);
        if (savedName != null && name == null) {
            setWindowName(savedName);
        }
        int w = node.getInt("width", 0);
        int h = node.getInt("height", 0);
        if (w > 0 && h > 0) {
            setWindowBounds(new Rectangle(node.getInt("x", 0), node.getInt("y", 0), w, h));
        }
        iconified = node.getBoolean("iconified", iconified);
        windowVisible = node.getBoolean("visible", windowVisible);
        try {
            loadContent(node);
        } catch (BackingStoreException e) {
            logger.error("Cannot load the state of window " + name, e);
        }
    }

    /** Saves what the window shows; the state of the window itself is saved by saveState. */
    protected void saveContent(Preferences node) throws BackingStoreException {
    }

    protected void loadContent(Preferences node) throws BackingStoreException {
    }

    public String toString() {
        return name != null ? name : getClass().getName();
    }
}
