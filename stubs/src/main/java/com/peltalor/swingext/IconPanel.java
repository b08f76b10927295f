/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a panel that paints an icon, centred, tiled or stretched. */
package com.peltalor.swingext;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class IconPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The icon is painted once, at the top left. */
    public static final int TOP_LEFT = 0;
    /** The icon is painted once, centred. */
    public static final int CENTERED = 1;
    /** The icon is repeated over the whole panel. */
    public static final int TILED = 2;
    /** The icon (an image icon) is stretched over the whole panel. */
    public static final int SCALED = 3;

    private final Icon icon;
    private final int style;

    public IconPanel() {
        this(null, CENTERED);
    }

    /**
     * @param icon the icon to paint
     * @param style TOP_LEFT, CENTERED, TILED or SCALED
     */
    public IconPanel(Icon icon, int style) {
        this.icon = icon;
        this.style = style;
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || icon == null) {
            return super.getPreferredSize();
        }
        Dimension d = super.getPreferredSize();
        Insets in = getInsets();
        return new Dimension(Math.max(d.width, icon.getIconWidth() + in.left + in.right),
                Math.max(d.height, icon.getIconHeight() + in.top + in.bottom));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
            return;
        }
        Insets in = getInsets();
        int w = getWidth() - in.left - in.right;
        int h = getHeight() - in.top - in.bottom;
        int iw = icon.getIconWidth();
        int ih = icon.getIconHeight();
        switch (style) {
        case TILED:
            for (int y = in.top; y < in.top + h; y += ih) {
                for (int x = in.left; x < in.left + w; x += iw) {
                    icon.paintIcon(this, g, x, y);
                }
            }
            break;
        case SCALED:
            if (icon instanceof ImageIcon) {
                Image image = ((ImageIcon) icon).getImage();
                g.drawImage(image, in.left, in.top, w, h, this);
            } else {
                icon.paintIcon(this, g, in.left + (w - iw) / 2, in.top + (h - ih) / 2);
            }
            break;
        case TOP_LEFT:
            icon.paintIcon(this, g, in.left, in.top);
            break;
        default:
            icon.paintIcon(this, g, in.left + (w - iw) / 2, in.top + (h - ih) / 2);
            break;
        }
    }
}
