/* Stand-in for the maker's com.peltalor.util library (absent from this source): typed settings over a user preferences node with a defaults node behind it; each change is announced under its group name. */
package com.peltalor.util;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Values are read from the user node, then from the defaults node, then the default given by
 * the caller. A put writes the user node (null removes the key) and fires a property change
 * whose name is the group passed (e.g. "FontGroup"). Paths such as "exchange/lotsButtons" name
 * nodes below the user (or defaults) node.
 */
public class Settings implements PropertyChangeSource {

    private static final Logger logger = Logger.getLogger(Settings.class);

    private volatile Preferences userNode;
    private volatile Preferences defaultsNode;

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /** One DynamicColor per key, updated when that colour is put. */
    private final Map<String, DynamicColor> colors = new HashMap<String, DynamicColor>();

    public Settings(Preferences userNode, Preferences defaultsNode) {
        this.userNode = userNode;
        this.defaultsNode = defaultsNode;
    }

    public void setUserNode(Preferences node) {
        this.userNode = node;
        refreshColors();
    }

    public void setDefaultsNode(Preferences node) {
        this.defaultsNode = node;
        refreshColors();
    }

    public Preferences getUserNode() {
        return userNode;
    }

    public Preferences getDefaultsNode() {
        return defaultsNode;
    }

    // ---- strings

    public String get(String key, String def) {
        String value = read(getUserNode(), null, key);
        if (value == null) {
            value = read(getDefaultsNode(), null, key);
        }
        return value == null ? def : value;
    }

    public String get(String node, String key, String def) {
        String value = read(getUserNode(), node, key);
        if (value == null) {
            value = read(getDefaultsNode(), node, key);
        }
        return value == null ? def : value;
    }

    /** All keys and values of a user node (empty when the node does not exist). */
    public Map<String, String> get(String node) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        Preferences p = existing(getUserNode(), node);
        if (p != null) {
            try {
                String[] keys = p.keys();
                for (int i = 0; i < keys.length; i++) {
                    String value = p.get(keys[i], null);
                    if (value != null) {
                        result.put(keys[i], value);
                    }
                }
            } catch (BackingStoreException e) {
                logger.error("Cannot read settings node " + node, e);
            }
        }
        return result;
    }

    /** The value in the defaults node only. */
    public String getDefault(String key, String def) {
        String value = read(getDefaultsNode(), null, key);
        return value == null ? def : value;
    }

    public String getDefault(String node, String key, String def) {
        String value = read(getDefaultsNode(), node, key);
        return value == null ? def : value;
    }

    /** A system (defaults node) value below the given node. */
    public String getSystem(String node, String key, String def) {
        return getDefault(node, key, def);
    }

    public void put(String key, String group, String value) {
        write(null, key, group, value);
    }

    public void put(String node, String key, String group, String value) {
        write(node, key, group, value);
    }

    /** Keys of a user node; none when it does not exist. */
    public String[] getKeysInNode(String node) throws BackingStoreException {
        Preferences p = existing(getUserNode(), node);
        return p == null ? new String[0] : p.keys();
    }

    // ---- booleans

    public boolean getBoolean(String key, boolean def) {
        return toBoolean(get(key, null), def);
    }

    public boolean getBoolean(String node, String key, boolean def) {
        return toBoolean(get(node, key, null), def);
    }

    public boolean getDefaultBoolean(String key, boolean def) {
        return toBoolean(getDefault(key, null), def);
    }

    public boolean getDefaultBoolean(String node, String key, boolean def) {
        return toBoolean(getDefault(node, key, null), def);
    }

    public void putBoolean(String key, String group, boolean value) {
        write(null, key, group, String.valueOf(value));
    }

    public void putBoolean(String node, String key, String group, boolean value) {
        write(node, key, group, String.valueOf(value));
    }

    // ---- ints

    public int getInt(String key, int def) {
        return toInt(get(key, null), def);
    }

    public int getInt(String node, String key, int def) {
        return toInt(get(node, key, null), def);
    }

    public int getDefaultInt(String key, int def) {
        return toInt(getDefault(key, null), def);
    }

    public int getDefaultInt(String node, String key, int def) {
        return toInt(getDefault(node, key, null), def);
    }

    public void putInt(String key, String group, int value) {
        write(null, key, group, String.valueOf(value));
    }

    public void putInt(String node, String key, String group, int value) {
        write(node, key, group, String.valueOf(value));
    }

    // ---- doubles

    public double getDouble(String key, double def) {
        String value = get(key, null);
        if (value != null) {
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                logger.warn("Setting " + key + " is not a number: " + value);
            }
        }
        return def;
    }

    public void putDouble(String key, String group, double value) {
        write(null, key, group, String.valueOf(value));
    }

    // ---- colours (stored as the ARGB int)

    /** The colour of the key as a DynamicColor that follows later puts of the same key. */
    public DynamicColor getColor(String key, Color def) {
        synchronized (colors) {
            DynamicColor color = colors.get(key);
            if (color == null) {
                color = new DynamicColor(toColor(get(key, null), def));
                colors.put(key, color);
            }
            return color;
        }
    }

    public Color getDefaultColor(String key, Color def) {
        return toColor(getDefault(key, null), def);
    }

    public void putColor(String key, String group, Color color) {
        synchronized (colors) {
            DynamicColor dynamic = colors.get(key);
            if (dynamic != null && color != null) {
                dynamic.setColor(color);
            } else if (dynamic != null) {
                colors.remove(key);
            }
        }
        write(null, key, group, color == null ? null : String.valueOf(color.getRGB()));
    }

    // ---- fonts (stored as "family-style-size")

    public Font getFont(String key, Font def) {
        String value = get(key, null);
        return value == null ? def : Utils.decodeFont(value);
    }

    public void putFont(String key, String group, Font font) {
        write(null, key, group, font == null ? null : Utils.encodeFont(font));
    }

    // ---- listeners

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }

    // ---- internals

    private void write(String node, String key, String group, String value) {
        Preferences user = getUserNode();
        if (user == null) {
            throw new IllegalStateException("Settings have no user node");
        }
        Preferences p = (node == null) ? user : user.node(toPath(node));
        String old = p.get(key, null);
        if (value == null) {
            p.remove(key);
        } else {
            p.put(key, value);
        }
        if (group != null && (old == null ? value != null : !old.equals(value))) {
            support.firePropertyChange(group, old, value);
        }
    }

    private static String read(Preferences base, String node, String key) {
        Preferences p = node == null ? base : existing(base, node);
        if (p == null || key == null) {
            return null;
        }
        try {
            return p.get(key, null);
        } catch (IllegalStateException e) {
            // the node was removed
            return null;
        }
    }

    private static Preferences existing(Preferences base, String node) {
        if (base == null) {
            return null;
        }
        String path = toPath(node);
        try {
            if (path.length() == 0) {
                return base;
            }
            return base.nodeExists(path) ? base.node(path) : null;
        } catch (BackingStoreException e) {
            logger.error("Cannot read settings node " + path, e);
            return null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /** A relative node path: no leading, trailing or doubled slashes. */
    private static String toPath(String node) {
        StringBuilder sb = new StringBuilder();
        String[] parts = node.split("/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() > 0) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(parts[i]);
            }
        }
        return sb.toString();
    }

    private static boolean toBoolean(String value, boolean def) {
        if (value == null) {
            return def;
        }
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equalsIgnoreCase("false")) {
            return false;
        }
        return def;
    }

    private static int toInt(String value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Color toColor(String value, Color def) {
        if (value == null) {
            return def;
        }
        try {
            return new Color((int) Long.parseLong(value.trim()), true);
        } catch (NumberFormatException e) {
            try {
                return Color.decode(value.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    private void refreshColors() {
        synchronized (colors) {
            for (Map.Entry<String, DynamicColor> e : colors.entrySet()) {
                Color c = toColor(get(e.getKey(), null), null);
                if (c != null) {
                    e.getValue().setColor(c);
                }
            }
        }
    }
}
