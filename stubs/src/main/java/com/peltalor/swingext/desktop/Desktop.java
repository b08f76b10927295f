/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a named set of windows; only the active desktop's windows show. Adds, removes, selects, tiles, iconifies and restores its windows, makes the windows the application defines by name, and saves and restores them (by class and state) in preferences. */
package com.peltalor.swingext.desktop;

import java.awt.Image;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

public class Desktop {

    private static final Logger logger = Logger.getLogger(Desktop.class);

    private static final String WINDOW_NODE_PREFIX = "window";

    private static Image defaultDesktopIcon;
    private static Icon defaultWindowIcon;

    private final DesktopController controller;
    private String name;
    private final List<ManagedWindow> windows = new ArrayList<ManagedWindow>();
    private ManagedWindow selectedWindow;
    private boolean active;
    private boolean iconified;
    private final EventListenerList listeners = new EventListenerList();

    /** Windows being removed right now (removing may come back here through the window's listeners). */
    private final Map<ManagedWindow, Boolean> removing = new IdentityHashMap<ManagedWindow, Boolean>();

    Desktop(DesktopController controller, String name) {
        this.controller = controller;
        this.name = name;
    }

    public static void setDefaultDesktopIcon(Image image) {
        defaultDesktopIcon = image;
    }

    public static Image getDefaultDesktopIcon() {
        return defaultDesktopIcon;
    }

    /** Sets the icon of windows that have none of their own. */
    public static void setDefaultWindowIcon(Icon icon) {
        defaultWindowIcon = icon;
    }

    public static Icon getDefaultWindowIcon() {
        return defaultWindowIcon;
    }

    public DesktopController getController() {
        return controller;
    }

    public String getName() {
        return name;
    }

    /** Renames the desktop; listeners get a DESKTOP_RENAMED event with the new name. */
    public void setName(String newName) {
        if (newName == null || newName.equals(name)) {
            return;
        }
        name = newName;
        fireDesktopEvent(DesktopEvent.DESKTOP_RENAMED, newName);
    }

    public String toString() {
        return name;
    }

    // ------------------------------------------------------------------ listeners

    public void addDesktopListener(DesktopListener l) {
        listeners.add(DesktopListener.class, l);
    }

    public void removeDesktopListener(DesktopListener l) {
        listeners.remove(DesktopListener.class, l);
    }

    void fireDesktopEvent(int type, Object qualifier) {
        DesktopEvent evt = new DesktopEvent(this, type, qualifier);
        for (DesktopListener l : listeners.getListeners(DesktopListener.class)) {
            try {
                l.stateChanged(evt);
            } catch (RuntimeException e) {
                logger.error("Desktop listener failed", e);
            }
        }
    }

    /** A window's name or icon changed. */
    void windowChanged(ManagedWindow w) {
        controller.fireControllerEvent(DesktopControllerEvent.WINDOWS_CHANGED, this);
    }

    // ------------------------------------------------------------------ activity

    public boolean isActive() {
        return active;
    }

    /** Makes this the active desktop (true) or lets another one be active (false). */
    public void setActive(boolean makeActive) {
        if (makeActive) {
            controller.setActiveDesktop(this);
        } else if (active) {
            controller.activateAnotherThan(this);
        }
    }

    /** Called by the controller: shows or hides the windows. */
    void setActiveState(boolean nowActive) {
        if (active == nowActive) {
            return;
        }
        active = nowActive;
        if (nowActive) {
            for (ManagedWindow w : getWindowArray()) {
                if (w instanceof AbstractManagedWindow && w.isWindowVisible()) {
                    ((AbstractManagedWindow) w).showWindow();
                }
            }
            if (selectedWindow != null) {
                selectedWindow.moveToFront();
            }
            fireDesktopEvent(DesktopEvent.DESKTOP_ACTIVATED, null);
        } else {
            for (ManagedWindow w : getWindowArray()) {
                if (w instanceof AbstractManagedWindow && !((AbstractManagedWindow) w).isWindowAlwaysVisible()) {
                    ((AbstractManagedWindow) w).hideWindow();
                }
            }
            fireDesktopEvent(DesktopEvent.DESKTOP_DEACTIVATED, null);
        }
    }

    // ------------------------------------------------------------------ windows

    /**
     * Puts the window on this desktop (taking it from another desktop if it is on one), shows it if this desktop
     * is active, and selects it. A window already here is brought to the front.
     */
    public void addWindow(ManagedWindow w) {
        if (w == null) {
            return;
        }
        if (w instanceof AbstractManagedWindow && ((AbstractManagedWindow) w).isClosed()) {
            if (!w.isSingleton()) {
                logger.warn("A closed window cannot be added to a desktop: " + w.getWindowName());
                return;
            }
            ((AbstractManagedWindow) w).reopen(); // the one window a tool keeps (the selector) opens again
        }
        Desktop current = w.getDesktop();
        if (current != null && current != this) {
            current.detach(w);
        }
        boolean added = false;
        if (!windows.contains(w)) {
            windows.add(w);
            added = true;
        }
        w.setDesktop(this);
        if (active && w.isWindowVisible() && w instanceof AbstractManagedWindow) {
            ((AbstractManagedWindow) w).showWindow();
        }
        if (added) {
            fireDesktopEvent(DesktopEvent.WINDOW_ADDED, w);
            controller.fireControllerEvent(DesktopControllerEvent.WINDOWS_CHANGED, this);
        }
        if (active) {
            w.moveToFront();
        }
        setSelectedWindow(w);
    }

    /** Takes the window off this desktop without closing it (it is moving to another desktop). */
    void detach(ManagedWindow w) {
        if (!windows.remove(w)) {
            return;
        }
        if (w instanceof AbstractManagedWindow && !((AbstractManagedWindow) w).isWindowAlwaysVisible()) {
            ((AbstractManagedWindow) w).hideWindow();
        }
        w.setDesktop(null);
        if (selectedWindow == w) {
            selectedWindow = windows.isEmpty() ? null : windows.get(windows.size() - 1);
        }
        fireDesktopEvent(DesktopEvent.WINDOW_REMOVED, w);
        controller.fireControllerEvent(DesktopControllerEvent.WINDOWS_CHANGED, this);
    }

    /** Closes the window and takes it off this desktop. */
    public void removeWindow(ManagedWindow w) {
        if (w == null || removing.containsKey(w)) {
            return;
        }
        removing.put(w, Boolean.TRUE);
        try {
            if (windows.contains(w)) {
                controller.fireAction(DesktopController.CLOSE_WINDOW_COMMAND, w);
            }
            if (w instanceof AbstractManagedWindow) {
                ((AbstractManagedWindow) w).closeNow();
            } else {
                w.closed();
            }
            if (windows.remove(w)) {
                if (selectedWindow == w) {
                    selectedWindow = null;
                    if (!windows.isEmpty()) {
                        setSelectedWindow(windows.get(windows.size() - 1));
                    }
                }
                fireDesktopEvent(DesktopEvent.WINDOW_REMOVED, w);
                controller.fireControllerEvent(DesktopControllerEvent.WINDOWS_CHANGED, this);
            }
            w.setDesktop(null);
        } finally {
            removing.remove(w);
        }
    }

    /**
     * Selects the window holding the component (e.g. the one a price ticker was shown for), so that what the
     * ticker starts acts for that window.
     */
    public void setTickerSelectedWindow(java.awt.Component c) {
        ManagedWindow w = DesktopUtils.getParentManagedWindow(c);
        if (w != null && windows.contains(w)) {
            setSelectedWindow(w);
        }
    }

    public ManagedWindow getSelectedWindow() {
        return selectedWindow;
    }

    public void setSelectedWindow(ManagedWindow w) {
        if (w != null && !windows.contains(w)) {
            return;
        }
        if (w != selectedWindow) {
            selectedWindow = w;
            fireDesktopEvent(DesktopEvent.WINDOW_SELECTED, w);
        }
    }

    public Iterator getWindows() {
        return new ArrayList<ManagedWindow>(windows).iterator();
    }

    public ManagedWindow[] getWindowArray() {
        return windows.toArray(new ManagedWindow[windows.size()]);
    }

    public int getWindowCount() {
        return windows.size();
    }

    public boolean containsWindow(ManagedWindow w) {
        return windows.contains(w);
    }

    /** Closes every window of the desktop without asking. */
    public void closeAll() {
        for (ManagedWindow w : getWindowArray()) {
            w.close(false);
            if (windows.contains(w)) {
                removeWindow(w);
            }
        }
    }

    /**
     * Makes the window the application defines under the name (see DesktopController.setDefinedWindows) with the
     * constructor taking the given parameter types, and adds it to this desktop.
     * Without parameters a static getInstance() is used if the class has one.
     */
    public ManagedWindow addDefinedWindow(String definedName, Class[] parameterTypes, Object[] parameters)
            throws DesktopException {
        Hashtable defined = controller.getDefinedWindows();
        Object className = defined == null ? null : defined.get(definedName);
        if (className == null) {
            throw new DesktopException("No window is defined as " + definedName);
        }
        ManagedWindow w = createWindow(className.toString(), parameterTypes, parameters);
        addWindow(w);
        return w;
    }

    /** Makes a window of the named class. */
    static ManagedWindow createWindow(String className, Class[] parameterTypes, Object[] parameters)
            throws DesktopException {
        try {
            Class<?> c = Class.forName(className);
            Object o;
            Class[] types = parameterTypes == null ? new Class[0] : parameterTypes;
            Object[] args = parameters == null ? new Object[0] : parameters;
            if (types.length == 0 && getInstanceMethod(c) != null) {
                o = getInstanceMethod(c).invoke(null);
            } else {
                Constructor<?> ctor = c.getConstructor(types);
                o = ctor.newInstance(args);
            }
            if (!(o instanceof ManagedWindow)) {
                throw new DesktopException(className + " is not a managed window");
            }
            return (ManagedWindow) o;
        } catch (ClassNotFoundException e) {
            throw new DesktopException("Window class not found: " + className, e);
        } catch (NoSuchMethodException e) {
            throw new DesktopException("Window class " + className + " cannot be made with "
                    + Arrays.toString(parameterTypes), e);
        } catch (InvocationTargetException e) {
            throw new DesktopException("Window " + className + " failed: " + e.getCause(), e.getCause());
        } catch (InstantiationException e) {
            throw new DesktopException("Window class " + className + " cannot be made", e);
        } catch (IllegalAccessException e) {
            throw new DesktopException("Window class " + className + " cannot be made", e);
        }
    }

    private static Method getInstanceMethod(Class<?> c) {
        try {
            Method m = c.getDeclaredMethod("getInstance");
            return Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 0 ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ arranging

    /** @return the area windows are arranged in (the screen in SDI mode, the desktop pane in MDI mode) */
    public Rectangle getWindowAreaBounds() {
        return controller.getWindowAreaBounds();
    }

    private List<AbstractManagedWindow> arrangeable() {
        List<AbstractManagedWindow> list = new ArrayList<AbstractManagedWindow>();
        for (ManagedWindow w : windows) {
            if (w instanceof AbstractManagedWindow && w.isWindowVisible() && !w.isIconified()) {
                list.add((AbstractManagedWindow) w);
            }
        }
        return list;
    }

    /** Arranges the shown windows in the area one above the other, each as wide as the area. */
    public void horizontalTile(Rectangle area) {
        List<AbstractManagedWindow> list = arrangeable();
        if (list.isEmpty()) {
            return;
        }
        Rectangle a = area != null ? area : getWindowAreaBounds();
        int h = a.height / list.size();
        for (int i = 0; i < list.size(); i++) {
            int height = i == list.size() - 1 ? a.height - h * i : h;
            list.get(i).setWindowBounds(new Rectangle(a.x, a.y + h * i, a.width, height));
        }
    }

    /** Arranges the shown windows in the area side by side, each as high as the area. */
    public void verticalTile(Rectangle area) {
        List<AbstractManagedWindow> list = arrangeable();
        if (list.isEmpty()) {
            return;
        }
        Rectangle a = area != null ? area : getWindowAreaBounds();
        int w = a.width / list.size();
        for (int i = 0; i < list.size(); i++) {
            int width = i == list.size() - 1 ? a.width - w * i : w;
            list.get(i).setWindowBounds(new Rectangle(a.x + w * i, a.y, width, a.height));
        }
    }

    /** Arranges the shown windows in a cascade from the area's top left corner. */
    public void cascade(Rectangle area) {
        List<AbstractManagedWindow> list = arrangeable();
        Rectangle a = area != null ? area : getWindowAreaBounds();
        int step = 24;
        int room = step * Math.max(list.size() - 1, 0); // what the cascade's offsets take of the area
        int x = a.x;
        int y = a.y;
        for (AbstractManagedWindow w : list) {
            Rectangle r = w.getWindowBounds();
            int width = Math.min(r.width, Math.max(a.width - room, a.width / 2));
            int height = Math.min(r.height, Math.max(a.height - room, a.height / 2));
            if (x + width > a.x + a.width || y + height > a.y + a.height) {
                x = a.x;
                y = a.y;
            }
            w.setWindowBounds(new Rectangle(x, y, width, height));
            w.moveToFront();
            x += step;
            y += step;
        }
    }

    public void iconifyAll() {
        setIconified(true);
    }

    public void restoreAll() {
        setIconified(false);
    }

    /** @return whether the desktop's windows were iconified together */
    public boolean isIconified() {
        return iconified;
    }

    /** Iconifies or restores all the desktop's windows. */
    public void setIconified(boolean iconify) {
        iconified = iconify;
        for (ManagedWindow w : getWindowArray()) {
            if (w.isWindowVisible()) {
                w.setIconified(iconify);
            }
        }
    }

    // ------------------------------------------------------------------ state

    /**
     * Saves the desktop's name and each restorable window (its class and its own state) under the node.
     */
    public void saveState(Preferences node) throws BackingStoreException {
        node.put("name", name);
        int index = 0;
        int selected = -1;
        for (ManagedWindow w : windows) {
            if (!w.isRestorable()) {
                continue;
            }
            Preferences wn = node.node(WINDOW_NODE_PREFIX + index);
            wn.put("class", w.getClass().getName());
            try {
                w.saveState(wn);
            } catch (RuntimeException e) {
                logger.error("Cannot save window " + w.getWindowName(), e);
            }
            if (w == selectedWindow) {
                selected = index;
            }
            index++;
        }
        node.putInt("windowCount", index);
        node.putInt("selected", selected);
    }

    /** Makes again the windows saved under the node and adds them to this desktop. */
    public void loadState(Preferences node) throws BackingStoreException {
        String savedName = node.get("name", null);
        if (savedName != null) {
            setName(savedName);
        }
        String[] children = node.childrenNames();
        List<String> windowNodes = new ArrayList<String>();
        for (String child : children) {
            if (child.startsWith(WINDOW_NODE_PREFIX)) {
                windowNodes.add(child);
            }
        }
        java.util.Collections.sort(windowNodes, new Comparator<String>() {
            public int compare(String a, String b) {
                return index(a) - index(b);
            }
        });
        int selected = node.getInt("selected", -1);
        ManagedWindow toSelect = null;
        for (String child : windowNodes) {
            Preferences wn = node.node(child);
            String className = wn.get("class", null);
            if (className == null) {
                continue;
            }
            try {
                ManagedWindow w = controller.restoreWindow(className);
                if (w == null) {
                    continue;
                }
                w.loadState(wn);
                addWindow(w);
                if (index(child) == selected) {
                    toSelect = w;
                }
            } catch (DesktopException e) {
                logger.error("Cannot restore window " + className, e);
            } catch (RuntimeException e) {
                logger.error("Cannot restore window " + className, e);
            }
        }
        if (toSelect != null) {
            if (active) {
                toSelect.moveToFront();
            }
            setSelectedWindow(toSelect);
        }
    }

    private static int index(String nodeName) {
        try {
            return Integer.parseInt(nodeName.substring(WINDOW_NODE_PREFIX.length()));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
