/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): lays its components out in a row or a column, each taking a given percentage of the room; the layout takes the direction in which these shares of the parent's room best hold the components' preferred sizes (before it has room, the direction whose preferred bounds are the more compact). */
package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

public class SandwichLayout implements LayoutManager {

    /** Direction: decided from the components' preferred sizes. */
    public static final int AUTOMATIC = 0;
    /** Direction: side by side. */
    public static final int HORIZONTAL = 1;
    /** Direction: stacked. */
    public static final int VERTICAL = 2;

    private final int[] percentages;
    private final int hgap;
    private final int vgap;
    private int direction = AUTOMATIC;

    /**
     * @param percentages the share of the room of each component, in the order they are added
     * @param hgap the space between components side by side
     * @param vgap the space between stacked components
     */
    public SandwichLayout(int[] percentages, int hgap, int vgap) {
        this.percentages = percentages.clone();
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private List<Component> visible(Container parent) {
        List<Component> list = new ArrayList<Component>();
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                list.add(c);
            }
        }
        return list;
    }

    private int percentage(int index, int count) {
        if (index < percentages.length) {
            return percentages[index];
        }
        return 100 / Math.max(1, count);
    }

    /** @return the size needed side by side (horizontal) or stacked so that every component gets its share */
    private Dimension needed(List<Component> comps, boolean horizontal, boolean preferred) {
        int along = 0;
        int across = 0;
        for (int i = 0; i < comps.size(); i++) {
            Dimension d = preferred ? comps.get(i).getPreferredSize() : comps.get(i).getMinimumSize();
            int share = Math.max(1, percentage(i, comps.size()));
            int a = horizontal ? d.width : d.height;
            // the whole must be large enough for this component to get a of its share
            along = Math.max(along, a * 100 / share);
            across = Math.max(across, horizontal ? d.height : d.width);
        }
        int gaps = Math.max(0, comps.size() - 1) * (horizontal ? hgap : vgap);
        return horizontal ? new Dimension(along + gaps, across) : new Dimension(across, along + gaps);
    }

    private boolean isHorizontal(Container parent, List<Component> comps) {
        if (direction != AUTOMATIC) {
            return direction == HORIZONTAL;
        }
        if (parent.getWidth() > 0 && parent.getHeight() > 0) {
            // the percentages are shares of the parent's room: the direction in which the shares hold the components
            return shortfall(parent, comps, true) <= shortfall(parent, comps, false);
        }
        // no room yet: the direction whose preferred bounds are the more compact
        int sumW = 0;
        int maxW = 0;
        int sumH = 0;
        int maxH = 0;
        for (Component c : comps) {
            Dimension d = c.getPreferredSize();
            sumW += d.width;
            maxW = Math.max(maxW, d.width);
            sumH += d.height;
            maxH = Math.max(maxH, d.height);
        }
        long rowArea = (long) sumW * maxH;
        long columnArea = (long) maxW * sumH;
        return rowArea <= columnArea;
    }

    /** The pixels by which the components' preferred sizes exceed their shares of the parent's room in a direction. */
    private long shortfall(Container parent, List<Component> comps, boolean horizontal) {
        Insets in = parent.getInsets();
        int w = parent.getWidth() - in.left - in.right;
        int h = parent.getHeight() - in.top - in.bottom;
        int room = horizontal ? w - hgap * (comps.size() - 1) : h - vgap * (comps.size() - 1);
        long sum = 0;
        for (int i = 0; i < comps.size(); i++) {
            Dimension d = comps.get(i).getPreferredSize();
            int share = room * Math.max(0, percentage(i, comps.size())) / total(comps);
            sum += horizontal ? Math.max(0, d.width - share) + Math.max(0, d.height - h)
                    : Math.max(0, d.height - share) + Math.max(0, d.width - w);
        }
        return sum;
    }

    private int total(List<Component> comps) {
        int total = 0;
        for (int i = 0; i < comps.size(); i++) {
            total += Math.max(0, percentage(i, comps.size()));
        }
        return Math.max(1, total);
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            List<Component> comps = visible(parent);
            Dimension d = needed(comps, isHorizontal(parent, comps), preferred);
            Insets in = parent.getInsets();
            return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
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
            List<Component> comps = visible(parent);
            if (comps.isEmpty()) {
                return;
            }
            boolean horizontal = isHorizontal(parent, comps);
            Insets in = parent.getInsets();
            int w = parent.getWidth() - in.left - in.right;
            int h = parent.getHeight() - in.top - in.bottom;
            int gap = horizontal ? hgap : vgap;
            int room = (horizontal ? w : h) - gap * (comps.size() - 1);
            int total = total(comps);
            int pos = horizontal ? in.left : in.top;
            int used = 0;
            for (int i = 0; i < comps.size(); i++) {
                int len = (i == comps.size() - 1) ? room - used
                        : room * Math.max(0, percentage(i, comps.size())) / total;
                Component c = comps.get(i);
                if (horizontal) {
                    c.setBounds(pos, in.top, Math.max(0, len), h);
                } else {
                    c.setBounds(in.left, pos, w, Math.max(0, len));
                }
                pos += len + gap;
                used += len;
            }
        }
    }
}
