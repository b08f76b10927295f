/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a check box with a third, "partly" state (drawn greyed) for nodes whose children do not all match. */
package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

public class TriStateCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    /** Selection type: the box shows plainly checked or unchecked. */
    public static final int NORMAL = 0;
    /** Selection type: the box shows as partly selected (some sub-items differ). */
    public static final int PARTIAL = 1;

    private int selectionType = NORMAL;

    public TriStateCheckBox() {
        super();
        setIcon(new TriStateIcon());
    }

    public TriStateCheckBox(String text) {
        this();
        setText(text);
    }

    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
        repaint();
    }

    public int getSelectionType() {
        return selectionType;
    }

    /** The look and feel's check box icon, greyed over when the state is PARTIAL. */
    private class TriStateIcon implements Icon {
        private Icon base() {
            Icon icon = UIManager.getIcon("CheckBox.icon");
            return icon;
        }

        public int getIconWidth() {
            Icon b = base();
            return b != null ? b.getIconWidth() : 13;
        }

        public int getIconHeight() {
            Icon b = base();
            return b != null ? b.getIconHeight() : 13;
        }

        public void paintIcon(java.awt.Component c, Graphics g, int x, int y) {
            Icon b = base();
            int w = getIconWidth();
            int h = getIconHeight();
            if (b != null) {
                b.paintIcon(c, g, x, y);
            } else {
                g.setColor(Color.white);
                g.fillRect(x, y, w, h);
                g.setColor(Color.darkGray);
                g.drawRect(x, y, w - 1, h - 1);
                if (isSelected()) {
                    g.drawLine(x + 3, y + h / 2, x + w / 2 - 1, y + h - 4);
                    g.drawLine(x + w / 2 - 1, y + h - 4, x + w - 3, y + 3);
                }
            }
            if (selectionType == PARTIAL) {
                g.setColor(new Color(128, 128, 128, 110));
                g.fillRect(x + 2, y + 2, w - 4, h - 4);
            }
        }
    }
}
