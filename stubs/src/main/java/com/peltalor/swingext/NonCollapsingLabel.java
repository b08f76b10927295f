/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a label that keeps the height of one line of text even when its text is empty, so layouts do not jump. */
package com.peltalor.swingext;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;

public class NonCollapsingLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    public NonCollapsingLabel() {
        super();
    }

    public NonCollapsingLabel(String text) {
        super(text);
    }

    public NonCollapsingLabel(String text, int alignment) {
        super(text, alignment);
    }

    public NonCollapsingLabel(String text, Icon icon, int alignment) {
        super(text, icon, alignment);
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return ensureLineHeight(d);
    }

    public Dimension getMinimumSize() {
        return ensureLineHeight(super.getMinimumSize());
    }

    private Dimension ensureLineHeight(Dimension d) {
        if (getFont() == null) {
            return d;
        }
        FontMetrics fm = getFontMetrics(getFont());
        Insets in = getInsets();
        int h = fm.getHeight() + in.top + in.bottom;
        if (getIcon() != null) {
            h = Math.max(h, getIcon().getIconHeight() + in.top + in.bottom);
        }
        return new Dimension(d.width, Math.max(d.height, h));
    }
}
