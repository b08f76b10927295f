/* Stand-in for the maker's com.peltalor.util library (absent from this source): holds the application's default font (from the look and feel, then the user's settings). */
package com.peltalor.util.font;

import java.awt.Font;

import javax.swing.UIManager;

public final class FontManager {

    private static final int FALLBACK_SIZE = 12;
    private static final FontManager INSTANCE = new FontManager();

    private volatile Font defaultFont;

    private FontManager() {
        Font font = null;
        try {
            font = UIManager.getFont("Label.font");
        } catch (RuntimeException e) {
            font = null;
        }
        if (font == null) {
            font = new Font(Font.DIALOG, Font.PLAIN, Math.round(FALLBACK_SIZE * ScreenAdapter.getScale()));
        }
        defaultFont = new Font(font.getFamily(), Font.PLAIN, font.getSize());
    }

    public static FontManager getInstance() {
        return INSTANCE;
    }

    /** Makes the font the user chose in the settings the default font. */
    public void setFontFromSettings(Font font) {
        if (font != null) {
            defaultFont = font;
        }
    }

    public static Font getDefaultFont() {
        return INSTANCE.defaultFont;
    }

    public static Font getDefaultFontByStyleAndSize(int style, int size) {
        return getDefaultFont().deriveFont(style, (float) size);
    }

    public static String getDefaultFontFamily() {
        return getDefaultFont().getFamily();
    }

    public static int getDefaultFontSize() {
        return getDefaultFont().getSize();
    }
}
