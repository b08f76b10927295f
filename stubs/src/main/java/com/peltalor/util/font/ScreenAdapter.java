/* Stand-in for the maker's com.peltalor.util library (absent from this source): detects a 4K screen and scales the look and feel's fonts for it. */
package com.peltalor.util.font;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.log4j.Logger;

public final class ScreenAdapter {

    private static final Logger logger = Logger.getLogger(ScreenAdapter.class);

    /** Screens this wide or wider count as 4K. */
    public static final int WIDTH_4K = 3840;

    /** Font scale used on a 4K screen. */
    public static final float SCALE_4K = 2.0f;

    private static boolean adapted;

    private ScreenAdapter() {
    }

    /** Whether the (primary) screen is at least 4K wide; false without a screen. */
    public static boolean is4kDispaly() {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        try {
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            return size.width >= WIDTH_4K;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The factor fonts are scaled by on this screen. */
    public static float getScale() {
        return is4kDispaly() ? SCALE_4K : 1.0f;
    }

    /** On a 4K screen, enlarges every font of the look and feel (once). */
    public static synchronized void adaptOnResulution() {
        if (adapted || !is4kDispaly()) {
            return;
        }
        adapted = true;
        float scale = getScale();
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();
        List<Object> keys = new ArrayList<Object>(defaults.keySet());
        for (Object key : keys) {
            Object value = defaults.get(key);
            if (value instanceof Font) {
                Font font = (Font) value;
                UIManager.put(key, new FontUIResource(font.deriveFont(font.getSize2D() * scale)));
            }
        }
        logger.info("Fonts scaled by " + scale + " for a 4K screen");
    }
}
