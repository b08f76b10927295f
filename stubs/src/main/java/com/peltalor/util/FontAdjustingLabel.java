/* Stand-in for the maker's com.peltalor.util library (absent from this source): a label that shrinks its font so its text fits its width. */
package com.peltalor.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;

public class FontAdjustingLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    /** The smallest size the font is reduced to. */
    public static final float MINIMUM_SIZE = 6f;

    private Font baseFont;

    public FontAdjustingLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        baseFont = getFont();
    }

    public void setFont(Font font) {
        baseFont = font;
        super.setFont(font);
    }

    protected void paintComponent(Graphics g) {
        fitFont();
        super.paintComponent(g);
    }

    /** Uses the set font, reduced step by step until the text fits the current width. */
    private void fitFont() {
        if (baseFont == null || getText() == null || getWidth() <= 0) {
            return;
        }
        Insets insets = getInsets();
        int available = getWidth() - insets.left - insets.right
                - (getIcon() == null ? 0 : getIcon().getIconWidth() + getIconTextGap());
        Font font = baseFont;
        FontMetrics fm = getFontMetrics(font);
        while (fm.stringWidth(getText()) > available && font.getSize2D() > MINIMUM_SIZE) {
            font = font.deriveFont(Math.max(MINIMUM_SIZE, font.getSize2D() - 1f));
            fm = getFontMetrics(font);
        }
        if (!font.equals(super.getFont())) {
            super.setFont(font);
        }
    }
}
