/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): loads images and icons by name from the classpath; a missing image is logged and replaced by a small blank icon. */
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class ImageManager {

    private static final Logger logger = Logger.getLogger(ImageManager.class);

    /** Where images named by a relative path are looked for when the caller gives no better place. */
    private static final String[] IMAGE_FOLDERS = {
        "/com/peltalor/generalgui/images/", "/com/peltalor/swingext/images/", "/"
    };

    private static final int BLANK_SIZE = 16;

    private static final Map<String, LocalImageIcon> cache = new HashMap<String, LocalImageIcon>();

    private ImageManager() {
    }

    /**
     * Loads the icon whose path is the value of the given key in the bundle.
     * A path starting with '/' is absolute on the classpath; otherwise it is looked for
     * beside the bundle, then in the image folders.
     */
    public static LocalImageIcon getLocalizedImageIcon(ResourceBundle bundle, String key) {
        String path = getPath(bundle, key);
        if (path == null) {
            return blankIcon(key);
        }
        return loadIcon(path, candidates(bundle, path));
    }

    public static Image getLocalizedImage(ResourceBundle bundle, String key) {
        return getLocalizedImageIcon(bundle, key).getImage();
    }

    /** Loads the icon named relative to the given class (or absolute with a leading '/'). */
    public static LocalImageIcon getImageIcon(Class<?> c, String name) {
        if (name == null) {
            logger.warn("No image name given for " + c);
            return blankIcon(null);
        }
        URL url = c == null ? null : c.getResource(name);
        if (url != null) {
            return getImageIcon(url);
        }
        return loadIcon(name, candidates(null, name));
    }

    public static Image getImage(Class<?> c, String name) {
        return getImageIcon(c, name).getImage();
    }

    /** Loads the icon at the given URL; a null URL gives a blank icon. */
    public static LocalImageIcon getImageIcon(URL url) {
        if (url == null) {
            logger.warn("Image not found (no URL)");
            return blankIcon(null);
        }
        String key = url.toExternalForm();
        synchronized (cache) {
            LocalImageIcon icon = cache.get(key);
            if (icon == null) {
                icon = new LocalImageIcon(url);
                if (icon.getIconWidth() <= 0) {
                    logger.warn("Image could not be read: " + key);
                    icon = blankIcon(key);
                }
                cache.put(key, icon);
            }
            return icon;
        }
    }

    /** Loads the image at the given classpath path and scales it to the given size. */
    public static LocalImageIcon getScaledIcon(String path, int width, int height) {
        LocalImageIcon icon = loadIcon(path, candidates(null, path));
        return icon.getScaledInstance(width, height);
    }

    public static LocalImageIcon getLocalizedOKIcon() {
        return getLocalizedImageIcon(GuiUtils.getResourceBundle(), "OK_image");
    }

    public static LocalImageIcon getLocalizedCancelIcon() {
        return getLocalizedImageIcon(GuiUtils.getResourceBundle(), "Cancel_image");
    }

    public static LocalImageIcon getLocalizedApplyIcon() {
        return getLocalizedImageIcon(GuiUtils.getResourceBundle(), "Apply_image");
    }

    /** @return a greyed version of the given icon, as a button shows it when disabled */
    public static Icon createDisabledIcon(Icon icon) {
        if (icon == null) {
            return null;
        }
        Icon disabled = UIManager.getLookAndFeel().getDisabledIcon(new JLabel(), toImageIcon(icon));
        return disabled != null ? disabled : icon;
    }

    private static ImageIcon toImageIcon(Icon icon) {
        if (icon instanceof ImageIcon) {
            return (ImageIcon) icon;
        }
        int w = Math.max(1, icon.getIconWidth());
        int h = Math.max(1, icon.getIconHeight());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        icon.paintIcon((Component) null, g, 0, 0);
        g.dispose();
        return new ImageIcon(image);
    }

    private static String getPath(ResourceBundle bundle, String key) {
        if (bundle == null || key == null) {
            logger.warn("No bundle or key given for image " + key);
            return null;
        }
        try {
            String path = bundle.getString(key);
            return path == null ? null : path.trim();
        } catch (MissingResourceException e) {
            logger.warn("Image key missing from " + bundle.getBaseBundleName() + ": " + key);
            return null;
        }
    }

    private static String[] candidates(ResourceBundle bundle, String path) {
        if (path.startsWith("/")) {
            return new String[] {path};
        }
        String[] result = new String[IMAGE_FOLDERS.length + 1];
        String beside = null;
        if (bundle != null && bundle.getBaseBundleName() != null) {
            String base = bundle.getBaseBundleName();
            int dot = base.lastIndexOf('.');
            beside = "/" + (dot < 0 ? "" : base.substring(0, dot).replace('.', '/') + "/") + path;
        }
        result[0] = beside;
        for (int i = 0; i < IMAGE_FOLDERS.length; i++) {
            result[i + 1] = IMAGE_FOLDERS[i] + path;
        }
        return result;
    }

    private static LocalImageIcon loadIcon(String name, String[] paths) {
        for (String p : paths) {
            if (p == null) {
                continue;
            }
            URL url = ImageManager.class.getResource(p);
            if (url != null) {
                return getImageIcon(url);
            }
        }
        logger.warn("Image not found on the classpath: " + name);
        return blankIcon(name);
    }

    /** A small transparent icon standing in for an image that could not be found. */
    private static LocalImageIcon blankIcon(String name) {
        BufferedImage image = new BufferedImage(BLANK_SIZE, BLANK_SIZE, BufferedImage.TYPE_INT_ARGB);
        return new LocalImageIcon(image, name);
    }
}
