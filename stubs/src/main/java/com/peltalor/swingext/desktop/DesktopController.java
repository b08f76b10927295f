/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): keeps the desktops, the active one and the window mode (SDI: each window its own frame; MDI: windows inside the main frame's desktop pane); makes, renames, closes and switches desktops, moves windows between them, offers window and options menus, and saves and loads all desktops in preferences. */
package com.peltalor.swingext.desktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.EventListenerList;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;

public class DesktopController {

    private static final Logger logger = Logger.getLogger(DesktopController.class);

    /** Mode: every window in its own frame. */
    public static final int SDI = 0;
    /** Mode: the windows inside the main frame's desktop pane. */
    public static final int MDI = 1;

    /** Action command sent to the action listeners when the user asks for a new window. */
    public static final String NEW_WINDOW_COMMAND = "CreateNewWindow";
    /** Action command sent to the action listeners when a window is about to close (it is still counted). */
    public static final String CLOSE_WINDOW_COMMAND = "CloseNewWindow";

    private static final String DESKTOP_NODE_PREFIX = "desktop";
    private static final int CASCADE_STEP = 24;

    private static DesktopController instance;

    private final List<Desktop> desktops = new ArrayList<Desktop>();
    private Desktop activeDesktop;
    private int mode = SDI;
    private Hashtable definedWindows = new Hashtable();
    private boolean jtraderToolBar;
    private JDesktopPane desktopPane;
    private JFrame toolBar;
    private int desktopNumber;
    private int cascadeIndex;

    private final EventListenerList listeners = new EventListenerList();
    private final List<ActionListener> actionListeners = new CopyOnWriteArrayList<ActionListener>();

    /** Singleton classes already made again while desktops are loaded. */
    private Set<String> restoredSingletons;

    protected DesktopController() {
    }

    /** @return the application's desktop controller */
    public static synchronized DesktopController getInstance() {
        if (instance == null) {
            instance = new DesktopController();
        }
        return instance;
    }

    /**
     * @return the desktop controller of the JTrader frame: the same controller as getInstance(), so that the
     *         windows every part of the application opens share the same desktops
     */
    public static DesktopController getJTInstance() {
        return getInstance();
    }

    public ResourceBundle getBundle() {
        return ResourceBundle.getBundle("com.peltalor.swingext.desktop.desktop_resources");
    }

    // ------------------------------------------------------------------ configuration

    public void setIsJTraderToolBar(boolean jtraderToolBar) {
        this.jtraderToolBar = jtraderToolBar;
    }

    public boolean isJTraderToolBar() {
        return jtraderToolBar;
    }

    /** Sets the windows the application defines: window name to class name (see Desktop.addDefinedWindow). */
    public void setDefinedWindows(Hashtable definedWindows) {
        this.definedWindows = definedWindows != null ? definedWindows : new Hashtable();
    }

    public Hashtable getDefinedWindows() {
        return definedWindows;
    }

    public int getMode() {
        return mode;
    }

    /** Switches between SDI (0) and MDI (1); the windows shown move into frames of the new mode. */
    public void setMode(int newMode) {
        if (newMode != SDI && newMode != MDI) {
            throw new IllegalArgumentException("Invalid desktop mode: " + newMode);
        }
        if (newMode == mode) {
            return;
        }
        mode = newMode;
        cascadeIndex = 0;
        for (Desktop d : desktops) {
            for (ManagedWindow w : d.getWindowArray()) {
                if (w instanceof AbstractManagedWindow) {
                    ((AbstractManagedWindow) w).rehost();
                }
            }
        }
        fireControllerEvent(DesktopControllerEvent.MODE_CHANGED, activeDesktop);
    }

    /** @return the pane that holds the windows in MDI mode (the main frame shows it) */
    public synchronized JDesktopPane getDesktopPane() {
        if (desktopPane == null) {
            desktopPane = new JDesktopPane();
            desktopPane.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
        }
        return desktopPane;
    }

    /**
     * Registers the application's tool bar frame: iconifying it iconifies the active desktop's windows and
     * restoring it restores them.
     */
    public void registerToolBar(JFrame frame) {
        if (frame == null || frame == toolBar) {
            return;
        }
        toolBar = frame;
        frame.addWindowListener(new WindowAdapter() {
            public void windowIconified(WindowEvent e) {
                if (activeDesktop != null && mode == SDI) {
                    activeDesktop.setIconified(true);
                }
            }

            public void windowDeiconified(WindowEvent e) {
                if (activeDesktop != null && mode == SDI) {
                    activeDesktop.setIconified(false);
                }
            }
        });
    }

    public JFrame getToolBar() {
        return toolBar;
    }

    // ------------------------------------------------------------------ desktops

    public Desktop getActiveDesktop() {
        return activeDesktop;
    }

    /** Shows the desktop's windows and hides the others'. */
    public void setActiveDesktop(Desktop desktop) {
        if (desktop == activeDesktop) {
            return;
        }
        if (desktop != null && !desktops.contains(desktop)) {
            return;
        }
        Desktop old = activeDesktop;
        activeDesktop = desktop;
        if (old != null) {
            old.setActiveState(false);
        }
        if (desktop != null) {
            desktop.setActiveState(true);
        }
        fireControllerEvent(DesktopControllerEvent.ACTIVE_DESKTOP_CHANGED, desktop);
    }

    void activateAnotherThan(Desktop d) {
        for (Desktop other : desktops) {
            if (other != d) {
                setActiveDesktop(other);
                return;
            }
        }
    }

    /** Makes a new desktop; it becomes the active one if there was none. */
    public Desktop createDesktop() {
        String name;
        do {
            desktopNumber++;
            name = java.text.MessageFormat.format(getBundle().getString("DesktopName"), Integer.valueOf(desktopNumber));
        } while (findDesktop(name) != null);
        return createDesktop(name);
    }

    public Desktop createDesktop(String name) {
        Desktop d = new Desktop(this, name);
        desktops.add(d);
        fireControllerEvent(DesktopControllerEvent.DESKTOP_ADDED, d);
        if (activeDesktop == null) {
            setActiveDesktop(d);
        }
        return d;
    }

    private Desktop findDesktop(String name) {
        for (Desktop d : desktops) {
            if (d.getName().equals(name)) {
                return d;
            }
        }
        return null;
    }

    public void renameDesktop(Desktop desktop, String name) {
        if (desktop == null || name == null || name.trim().length() == 0) {
            return;
        }
        desktop.setName(name.trim());
        fireControllerEvent(DesktopControllerEvent.DESKTOP_RENAMED, desktop);
    }

    /** Closes the desktop's windows and removes it; another desktop becomes active if it was. */
    public void closeDesktop(Desktop desktop) {
        if (desktop == null || !desktops.contains(desktop)) {
            return;
        }
        if (desktop == activeDesktop) {
            activateAnotherThan(desktop);
            if (activeDesktop == desktop) {
                activeDesktop = null;
                desktop.setActiveState(false);
            }
        }
        desktop.closeAll();
        desktops.remove(desktop);
        fireControllerEvent(DesktopControllerEvent.DESKTOP_REMOVED, desktop);
    }

    public int getDesktopCount() {
        return desktops.size();
    }

    public Desktop[] getDesktopArray() {
        return desktops.toArray(new Desktop[desktops.size()]);
    }

    /** Moves the window to the desktop, keeping it open. */
    public void moveWindow(ManagedWindow w, Desktop target) {
        if (w == null || target == null) {
            return;
        }
        target.addWindow(w);
    }

    /** @return the first window (active desktop first) that is, or holds, a component of the class; or null */
    public ManagedWindow getFirstInstance(Class c) {
        List<Desktop> order = new ArrayList<Desktop>();
        if (activeDesktop != null) {
            order.add(activeDesktop);
        }
        for (Desktop d : desktops) {
            if (d != activeDesktop) {
                order.add(d);
            }
        }
        for (Desktop d : order) {
            for (ManagedWindow w : d.getWindowArray()) {
                if (c.isInstance(w) || (w instanceof Container && holds((Container) w, c))) {
                    return w;
                }
            }
        }
        return null;
    }

    private static boolean holds(Container container, Class c) {
        for (Component child : container.getComponents()) {
            if (c.isInstance(child) || (child instanceof Container && holds((Container) child, c))) {
                return true;
            }
        }
        return false;
    }

    /** @return the area windows go in: the desktop pane in MDI mode, the screen (without task bars) in SDI mode */
    public Rectangle getWindowAreaBounds() {
        if (mode == MDI && desktopPane != null && desktopPane.getWidth() > 0) {
            return new Rectangle(0, 0, desktopPane.getWidth(), desktopPane.getHeight());
        }
        if (GraphicsEnvironment.isHeadless()) {
            return new Rectangle(0, 0, 1024, 768);
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }

    /** @return where a new window of the size goes: the next place of a cascade in the window area */
    Point nextWindowLocation(Dimension size) {
        Rectangle area = getWindowAreaBounds();
        int offset = 40 + CASCADE_STEP * cascadeIndex;
        if (area.x + offset + Math.min(size.width, area.width) > area.x + area.width
                || area.y + offset + Math.min(size.height, area.height) > area.y + area.height) {
            cascadeIndex = 0;
            offset = 40;
        }
        cascadeIndex = (cascadeIndex + 1) % 12;
        if (mode == MDI) {
            offset -= 40;
        }
        return new Point(area.x + offset, area.y + offset);
    }

    // ------------------------------------------------------------------ listeners

    public void addDesktopControllerListener(DesktopControllerListener l) {
        listeners.add(DesktopControllerListener.class, l);
    }

    void fireControllerEvent(int type, Desktop desktop) {
        DesktopControllerEvent evt = new DesktopControllerEvent(this, type, desktop);
        for (DesktopControllerListener l : listeners.getListeners(DesktopControllerListener.class)) {
            try {
                l.stateChanged(evt);
            } catch (RuntimeException e) {
                logger.error("Desktop controller listener failed", e);
            }
        }
    }

    /** Adds a listener of the commands the desktops send (NEW_WINDOW_COMMAND, CLOSE_WINDOW_COMMAND). */
    public void addActionListener(ActionListener l) {
        if (l != null) {
            actionListeners.add(l);
        }
    }

    public void removeActionListener(ActionListener l) {
        actionListeners.remove(l);
    }

    /** Sends the command to the action listeners. */
    public void fireAction(String command, Object source) {
        ActionEvent evt = new ActionEvent(source != null ? source : this, ActionEvent.ACTION_PERFORMED, command);
        for (ActionListener l : actionListeners) {
            try {
                l.actionPerformed(evt);
            } catch (RuntimeException e) {
                logger.error("Desktop action listener failed", e);
            }
        }
    }

    // ------------------------------------------------------------------ menus

    /**
     * @return a menu of the active desktop's windows and desktops, with tile, cascade, minimise and restore
     *         items; it is filled when it opens
     */
    public JMenu getWindowMenu() {
        final ResourceBundle b = getBundle();
        final JMenu menu = new JMenu(b.getString("WindowMenu"));
        menu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                fillWindowMenu(menu);
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
        fillWindowMenu(menu);
        return menu;
    }

    private void fillWindowMenu(JMenu menu) {
        ResourceBundle b = getBundle();
        menu.removeAll();
        addArrangeItems(menu, b);
        final Desktop active = activeDesktop;
        if (active != null && active.getWindowCount() > 0) {
            menu.addSeparator();
            for (final ManagedWindow w : active.getWindowArray()) {
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(w.getWindowName() == null ? w.getClass().getName()
                        : w.getWindowName(), w.getWindowIcon());
                item.setSelected(w == active.getSelectedWindow());
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        w.setWindowVisible(true);
                        w.moveToFront();
                    }
                });
                menu.add(item);
            }
        }
        if (desktops.size() > 1) {
            menu.addSeparator();
            ButtonGroup group = new ButtonGroup();
            for (final Desktop d : desktops) {
                JRadioButtonMenuItem item = new JRadioButtonMenuItem(d.getName(), d == activeDesktop);
                group.add(item);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setActiveDesktop(d);
                    }
                });
                menu.add(item);
            }
        }
    }

    private void addArrangeItems(JMenu menu, ResourceBundle b) {
        menu.add(item(b.getString("TileHorizontally"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (activeDesktop != null) {
                    activeDesktop.horizontalTile(null);
                }
            }
        }));
        menu.add(item(b.getString("TileVertically"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (activeDesktop != null) {
                    activeDesktop.verticalTile(null);
                }
            }
        }));
        menu.add(item(b.getString("Cascade"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (activeDesktop != null) {
                    activeDesktop.cascade(null);
                }
            }
        }));
        menu.add(item(b.getString("MinimiseAll"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (activeDesktop != null) {
                    activeDesktop.iconifyAll();
                }
            }
        }));
        menu.add(item(b.getString("RestoreAll"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (activeDesktop != null) {
                    activeDesktop.restoreAll();
                }
            }
        }));
    }

    private static JMenuItem item(String text, ActionListener l) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(l);
        return item;
    }

    /**
     * @param withArrangeItems whether the tile/cascade/minimise/restore items are included
     * @return an options menu: whether closing a window asks first, the window mode (when the main frame shows
     *         the desktop pane) and, if asked, the arranging items
     */
    public JMenu getOptionsMenu(boolean withArrangeItems) {
        final ResourceBundle b = getBundle();
        final JMenu menu = new JMenu(b.getString("OptionsMenu"));
        final JCheckBoxMenuItem query = new JCheckBoxMenuItem(b.getString("ConfirmWindowClose"),
                AbstractManagedWindow.isQueryOnCloseRequired());
        query.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AbstractManagedWindow.setQueryOnCloseRequired(query.isSelected());
            }
        });
        menu.add(query);
        final JRadioButtonMenuItem sdi = new JRadioButtonMenuItem(b.getString("ModeSDI"), mode == SDI);
        final JRadioButtonMenuItem mdi = new JRadioButtonMenuItem(b.getString("ModeMDI"), mode == MDI);
        ButtonGroup group = new ButtonGroup();
        group.add(sdi);
        group.add(mdi);
        sdi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setMode(SDI);
            }
        });
        mdi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setMode(MDI);
            }
        });
        menu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                query.setSelected(AbstractManagedWindow.isQueryOnCloseRequired());
                sdi.setSelected(mode == SDI);
                mdi.setSelected(mode == MDI);
                // MDI needs a main frame showing the desktop pane
                boolean paneShown = desktopPane != null && desktopPane.isShowing();
                sdi.setVisible(paneShown);
                mdi.setVisible(paneShown);
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
        menu.add(sdi);
        menu.add(mdi);
        sdi.setVisible(false);
        mdi.setVisible(false);
        if (withArrangeItems) {
            menu.addSeparator();
            addArrangeItems(menu, b);
        }
        return menu;
    }

    // ------------------------------------------------------------------ state

    /** Makes a window of the class to restore it, or null for a singleton already restored. */
    ManagedWindow restoreWindow(String className) throws DesktopException {
        if (restoredSingletons != null && restoredSingletons.contains(className)) {
            return null;
        }
        ManagedWindow w = Desktop.createWindow(className, null, null);
        if (w.isSingleton() && restoredSingletons != null) {
            restoredSingletons.add(className);
        }
        return w;
    }

    /** Saves every desktop (its name and windows) and which one is active under the node. */
    public void saveState(Preferences node) throws BackingStoreException {
        node.putInt("desktopCount", desktops.size());
        node.putInt("active", activeDesktop == null ? -1 : desktops.indexOf(activeDesktop));
        node.putInt("mode", mode);
        for (int i = 0; i < desktops.size(); i++) {
            Preferences dn = node.node(DESKTOP_NODE_PREFIX + i);
            desktops.get(i).saveState(dn);
        }
    }

    /**
     * Makes again the desktops and windows saved under the node. Desktops that exist and are empty are reused
     * in order; more are made as needed. The saved active desktop becomes active, and the saved mode the mode
     * (the JTrader frame keeps its own).
     */
    public void loadState(Preferences node) throws BackingStoreException {
        if (!jtraderToolBar) {
            setMode(node.getInt("mode", mode));
        }
        int count = node.getInt("desktopCount", 0);
        if (count <= 0) {
            if (desktops.isEmpty()) {
                createDesktop();
            }
            return;
        }
        restoredSingletons = new HashSet<String>();
        try {
            List<Desktop> reusable = new ArrayList<Desktop>();
            for (Desktop d : desktops) {
                if (d.getWindowCount() == 0) {
                    reusable.add(d);
                }
            }
            Desktop[] loaded = new Desktop[count];
            for (int i = 0; i < count; i++) {
                String path = DESKTOP_NODE_PREFIX + i;
                if (!node.nodeExists(path)) {
                    continue;
                }
                Preferences dn = node.node(path);
                Desktop d;
                if (!reusable.isEmpty()) {
                    d = reusable.remove(0);
                } else {
                    d = createDesktop(dn.get("name", "Desktop " + (i + 1)));
                }
                d.loadState(dn);
                loaded[i] = d;
            }
            int active = node.getInt("active", 0);
            if (active >= 0 && active < count && loaded[active] != null) {
                setActiveDesktop(loaded[active]);
            }
        } finally {
            restoredSingletons = null;
        }
    }

}
