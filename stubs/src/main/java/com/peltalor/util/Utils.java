/* Stand-in for the maker's com.peltalor.util library (absent from this source): general helpers (locale, cached Integers, fonts and rectangles as strings, sounds, default tool shortcuts, component state). */
package com.peltalor.util;

import com.peltalor.util.config.Config;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public final class Utils {

    private static final Logger logger = Logger.getLogger(Utils.class);

    public static final Integer ZERO = Integer.valueOf(0);

    /** Launch property that names the locale to start in, e.g. "en_GB". */
    public static final String LOCALE_PROPERTY = "locale";

    /** Key under which a saved grid records the style (TradingPro or not) it was saved in. */
    public static final String TRADING_PRO_STYLE_KEY = "tradingProStyle";

    private static final int CACHED_INTS = 1024;
    private static final Integer[] INTS = new Integer[CACHED_INTS];

    private static boolean allowsBoldFonts = true;
    private static boolean allowsFullDownload = false;
    private static boolean fullDownload = false;

    private static final Map<String, KeyStroke> DEFAULT_TOOL_KEYSTROKES = new HashMap<String, KeyStroke>();

    static {
        for (int i = 0; i < CACHED_INTS; i++) {
            INTS[i] = Integer.valueOf(i);
        }
        DEFAULT_TOOL_KEYSTROKES.put("BuyTrade", KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        DEFAULT_TOOL_KEYSTROKES.put("Selector", KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        DEFAULT_TOOL_KEYSTROKES.put("SellTrade", KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
    }

    private Utils() {
    }

    /** Returns a shared Integer for small non-negative values, a new one otherwise. */
    public static Integer internInt(int value) {
        if (value >= 0 && value < CACHED_INTS) {
            return INTS[value];
        }
        return Integer.valueOf(value);
    }

    public static boolean getAllowsBoldFonts() {
        return allowsBoldFonts;
    }

    public static void setAllowsBoldFonts(boolean allows) {
        allowsBoldFonts = allows;
    }

    public static boolean getAllowsFullDownload() {
        return allowsFullDownload;
    }

    public static void setAllowsFullDownload(boolean allows) {
        allowsFullDownload = allows;
    }

    /** Whether the full reference data is downloaded at login (only when it is allowed). */
    public static boolean getFullDownload() {
        return allowsFullDownload && fullDownload;
    }

    public static void setFullDownload(boolean full) {
        fullDownload = full;
    }

    /** Makes a locale from a string such as "en", "zh_CN" or "ja_JP". */
    public static Locale getLocale(String localeString) {
        if (localeString == null || localeString.trim().length() == 0) {
            return Locale.getDefault();
        }
        String[] parts = localeString.trim().split("[_-]");
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /** Sets the default locale from the given string. */
    public static void setLocale(String localeString) {
        Locale locale = getLocale(localeString);
        Locale.setDefault(locale);
        javax.swing.JComponent.setDefaultLocale(locale);
        logger.info("Locale set to " + locale);
    }

    /** Sets the default locale from the "locale" launch property; keeps the JVM's own otherwise. */
    public static void setLocale() {
        String value = SystemPropertyReader.getJNLPProperty(LOCALE_PROPERTY);
        if (value != null && value.trim().length() > 0) {
            setLocale(value);
        } else {
            javax.swing.JComponent.setDefaultLocale(Locale.getDefault());
        }
    }

    public static boolean containsAlpha(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsNumeric(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** "x,y,width,height" */
    public static String rectToString(Rectangle r) {
        return r.x + "," + r.y + "," + r.width + "," + r.height;
    }

    /** Parses "x,y,width,height"; missing or bad parts count as 0. */
    public static Rectangle stringToRect(String s) {
        int[] v = new int[4];
        if (s != null) {
            StringTokenizer st = new StringTokenizer(s, ",");
            for (int i = 0; i < 4 && st.hasMoreTokens(); i++) {
                try {
                    v[i] = Integer.parseInt(st.nextToken().trim());
                } catch (NumberFormatException e) {
                    v[i] = 0;
                }
            }
        }
        return new Rectangle(v[0], v[1], v[2], v[3]);
    }

    /** Encodes a font as "family-style-size" (the form Font.decode reads). */
    public static String encodeFont(Font font) {
        if (font == null) {
            return null;
        }
        String style;
        if (font.isBold() && font.isItalic()) {
            style = "bolditalic";
        } else if (font.isBold()) {
            style = "bold";
        } else if (font.isItalic()) {
            style = "italic";
        } else {
            style = "plain";
        }
        return font.getFamily() + "-" + style + "-" + font.getSize();
    }

    public static Font decodeFont(String encoded) {
        return encoded == null ? null : Font.decode(encoded);
    }

    /** Whether the URL names a sound file that javax.sound can read (no audio device needed). */
    public static boolean canPlaySound(URL url) {
        if (url == null) {
            return false;
        }
        try {
            AudioSystem.getAudioFileFormat(url);
            return true;
        } catch (Exception e) {
            logger.debug("Not a playable sound: " + url + " (" + e + ")");
            return false;
        }
    }

    /**
     * Returns a URL of a local copy of the sound: a file URL as it is, anything else copied into
     * the "sounds" folder of the application directory. The original URL when copying fails.
     */
    public static URL getLocalSoundURL(URL url) {
        if (url == null || "file".equalsIgnoreCase(url.getProtocol())) {
            return url;
        }
        String path = url.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.length() == 0) {
            name = "sound" + Math.abs(url.toString().hashCode()) + ".wav";
        }
        File dir = new File(Config.getApplicationDirectory(), "sounds");
        File target = new File(dir, name);
        try {
            if (!target.exists()) {
                dir.mkdirs();
                InputStream in = url.openStream();
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        IOStreams.copyFromInputStreamToOutputStream(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
            return target.toURI().toURL();
        } catch (IOException e) {
            logger.warn("Could not copy sound " + url + " to " + target, e);
            return url;
        }
    }

    /** Tool name to the default KeyStroke of that tool. */
    public static Map<String, KeyStroke> getDefaultToolKeyStrokeMap() {
        synchronized (DEFAULT_TOOL_KEYSTROKES) {
            return new HashMap<String, KeyStroke>(DEFAULT_TOOL_KEYSTROKES);
        }
    }

    /** Sets (or with null removes) the default shortcut of a tool. */
    public static void setDefaultShortcutForTool(String toolName, KeyStroke keyStroke) {
        synchronized (DEFAULT_TOOL_KEYSTROKES) {
            if (keyStroke == null) {
                DEFAULT_TOOL_KEYSTROKES.remove(toolName);
            } else {
                DEFAULT_TOOL_KEYSTROKES.put(toolName, keyStroke);
            }
        }
    }

    /**
     * Whether the saved grid node was written under the other display style (TradingPro versus
     * PTA), so its layout must not be loaded. The node then records the current style, so that
     * what is saved from now on loads again.
     */
    public static boolean isProfileSwitchBetweenPTAAndTradingPro(Preferences node, boolean tradingProStyle) {
        if (node == null) {
            return false;
        }
        String saved = node.get(TRADING_PRO_STYLE_KEY, null);
        node.putBoolean(TRADING_PRO_STYLE_KEY, tradingProStyle);
        if (saved == null) {
            return false;
        }
        return Boolean.valueOf(saved).booleanValue() != tradingProStyle;
    }

    /**
     * Saves the standard state of a component and of its named descendants: split pane divider,
     * selected tab, toggle button selection.
     */
    public static void saveState(JComponent component, Preferences node) {
        saveComponent(component, node);
    }

    /** Restores what saveState stored. */
    public static void loadState(JComponent component, Preferences node) {
        loadComponent(component, node);
    }

    private static void saveComponent(Component c, Preferences node) {
        if (c instanceof JSplitPane) {
            node.putInt("dividerLocation", ((JSplitPane) c).getDividerLocation());
        } else if (c instanceof JTabbedPane) {
            node.putInt("selectedIndex", ((JTabbedPane) c).getSelectedIndex());
        } else if (c instanceof AbstractButton && ((AbstractButton) c).getModel() instanceof javax.swing.JToggleButton.ToggleButtonModel) {
            node.putBoolean("selected", ((AbstractButton) c).isSelected());
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                String name = children[i].getName();
                if (name != null && name.length() > 0 && name.indexOf('/') < 0) {
                    saveComponent(children[i], node.node(name));
                } else if (children[i] instanceof Container) {
                    saveComponent(children[i], node);
                }
            }
        }
    }

    private static void loadComponent(Component c, Preferences node) {
        if (c instanceof JSplitPane) {
            int location = node.getInt("dividerLocation", -1);
            if (location >= 0) {
                ((JSplitPane) c).setDividerLocation(location);
            }
        } else if (c instanceof JTabbedPane) {
            int index = node.getInt("selectedIndex", -1);
            JTabbedPane tabs = (JTabbedPane) c;
            if (index >= 0 && index < tabs.getTabCount()) {
                tabs.setSelectedIndex(index);
            }
        } else if (c instanceof AbstractButton && ((AbstractButton) c).getModel() instanceof javax.swing.JToggleButton.ToggleButtonModel) {
            String selected = node.get("selected", null);
            if (selected != null) {
                ((AbstractButton) c).setSelected(Boolean.valueOf(selected).booleanValue());
            }
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                String name = children[i].getName();
                if (name != null && name.length() > 0 && name.indexOf('/') < 0) {
                    if (nodeExists(node, name)) {
                        loadComponent(children[i], node.node(name));
                    }
                } else if (children[i] instanceof Container) {
                    loadComponent(children[i], node);
                }
            }
        }
    }

    private static boolean nodeExists(Preferences node, String name) {
        try {
            return node.nodeExists(name);
        } catch (java.util.prefs.BackingStoreException e) {
            return false;
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
