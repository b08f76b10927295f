/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a layout that shows its components at their preferred size, centred horizontally, vertically or both. */
package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class CenterLayout implements LayoutManager {

    /** Which way the components are centred; along the other axis they fill the container. */
    public enum Axis {
        CENTER_HORIZONTAL, CENTER_VERTICAL, CENTER_BOTH
    }

    private final Axis axis;

    public CenterLayout() {
        this(Axis.CENTER_BOTH);
    }

    public CenterLayout(Axis axis) {
        this.axis = axis == null ? Axis.CENTER_BOTH : axis;
    }

    public Axis getAxis() {
        return axis;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            int w = 0;
            int h = 0;
            for (Component c : parent.getComponents()) {
                if (c.isVisible()) {
                    Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                    w = Math.max(w, d.width);
                    h = Math.max(h, d.height);
                }
            }
            Insets in = parent.getInsets();
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int aw = parent.getWidth() - in.left - in.right;
            int ah = parent.getHeight() - in.top - in.bottom;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                int w = Math.min(d.width, aw);
                int h = Math.min(d.height, ah);
                int x = in.left;
                int y = in.top;
                if (axis == Axis.CENTER_VERTICAL) {
                    w = aw;
                } else {
                    x += (aw - w) / 2;
                }
                if (axis == Axis.CENTER_HORIZONTAL) {
                    h = ah;
                } else {
                    y += (ah - h) / 2;
                }
                c.setBounds(x, y, w, h);
            }
        }
    }
}
