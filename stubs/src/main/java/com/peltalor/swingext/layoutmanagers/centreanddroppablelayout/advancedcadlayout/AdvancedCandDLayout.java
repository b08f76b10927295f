/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a layout with a centre component, others beside, above or below it, and components of drop priority above 0 hidden (highest first) when the room is too small. */
package com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.advancedcadlayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.CentreAndDroppableLayoutConstraints;

public class AdvancedCandDLayout implements LayoutManager2 {

    private final int gap;

    /** A copy of each component's constraints (callers reuse one constraints object). */
    private final Map<Component, CentreAndDroppableLayoutConstraints> constraints =
        new IdentityHashMap<Component, CentreAndDroppableLayoutConstraints>();

    public AdvancedCandDLayout() {
        this(4);
    }

    public AdvancedCandDLayout(int gap) {
        this.gap = gap;
    }

    public void addLayoutComponent(Component comp, Object cons) {
        CentreAndDroppableLayoutConstraints c = cons instanceof CentreAndDroppableLayoutConstraints
                ? ((CentreAndDroppableLayoutConstraints) cons).copy() : new CentreAndDroppableLayoutConstraints();
        constraints.put(comp, c);
    }

    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, null);
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private CentreAndDroppableLayoutConstraints get(Component c) {
        CentreAndDroppableLayoutConstraints cons = constraints.get(c);
        return cons != null ? cons : new CentreAndDroppableLayoutConstraints();
    }

    private List<Component> at(Container parent, int location, Set<Component> dropped) {
        List<Component> list = new ArrayList<Component>();
        for (Component c : parent.getComponents()) {
            if (c.isVisible() && !dropped.contains(c) && get(c).location == location) {
                list.add(c);
            }
        }
        return list;
    }

    /** Size of the arrangement without the dropped components. */
    private Dimension size(Container parent, Set<Component> dropped, boolean preferred) {
        int rowW = 0;
        int rowH = 0;
        int[] rowLocations = {CentreAndDroppableLayoutConstraints.WEST, CentreAndDroppableLayoutConstraints.CENTRE,
            CentreAndDroppableLayoutConstraints.EAST};
        int count = 0;
        for (int loc : rowLocations) {
            for (Component c : at(parent, loc, dropped)) {
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                rowW += d.width;
                rowH = Math.max(rowH, d.height);
                count++;
            }
        }
        if (count > 1) {
            rowW += gap * (count - 1);
        }
        int w = rowW;
        int h = rowH;
        int[] others = {CentreAndDroppableLayoutConstraints.NORTH, CentreAndDroppableLayoutConstraints.SOUTH};
        for (int loc : others) {
            for (Component c : at(parent, loc, dropped)) {
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                w = Math.max(w, d.width);
                h += d.height + (h > 0 ? gap : 0);
            }
        }
        Insets in = parent.getInsets();
        return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
    }

    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            return size(parent, new HashSet<Component>(), true);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            return size(parent, droppable(parent, Integer.MAX_VALUE), false);
        }
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /** @return the visible components of drop priority above 0, highest priority first, up to count of them */
    private Set<Component> droppable(Container parent, int count) {
        List<Component> list = new ArrayList<Component>();
        for (Component c : parent.getComponents()) {
            if (c.isVisible() && get(c).dropPriority > 0) {
                list.add(c);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<Component>() {
            public int compare(Component a, Component b) {
                return get(b).dropPriority - get(a).dropPriority;
            }
        });
        Set<Component> result = new HashSet<Component>();
        for (int i = 0; i < list.size() && i < count; i++) {
            result.add(list.get(i));
        }
        return result;
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int aw = parent.getWidth() - in.left - in.right;
            int ah = parent.getHeight() - in.top - in.bottom;
            // drop components until the rest fits
            Set<Component> dropped = new HashSet<Component>();
            int n = 0;
            while (true) {
                dropped = droppable(parent, n);
                Dimension d = size(parent, dropped, true);
                if ((d.width - in.left - in.right <= aw && d.height - in.top - in.bottom <= ah)
                        || dropped.size() < n) {
                    break;
                }
                n++;
            }
            for (Component c : parent.getComponents()) {
                if (dropped.contains(c)) {
                    c.setBounds(0, 0, 0, 0);
                }
            }
            Dimension pref = size(parent, dropped, true);
            int y = in.top + Math.max(0, (ah - (pref.height - in.top - in.bottom)) / 2);
            int x0 = in.left;
            for (Component c : at(parent, CentreAndDroppableLayoutConstraints.NORTH, dropped)) {
                Dimension d = c.getPreferredSize();
                c.setBounds(x0 + (aw - Math.min(d.width, aw)) / 2, y, Math.min(d.width, aw), d.height);
                y += d.height + gap;
            }
            // the centre row: the centre component gets what the side components leave
            List<Component> west = at(parent, CentreAndDroppableLayoutConstraints.WEST, dropped);
            List<Component> centre = at(parent, CentreAndDroppableLayoutConstraints.CENTRE, dropped);
            List<Component> east = at(parent, CentreAndDroppableLayoutConstraints.EAST, dropped);
            int rowH = 0;
            int sideW = 0;
            int count = 0;
            List<Component> row = new ArrayList<Component>();
            row.addAll(west);
            row.addAll(centre);
            row.addAll(east);
            for (Component c : row) {
                Dimension d = c.getPreferredSize();
                rowH = Math.max(rowH, d.height);
                if (!centre.contains(c)) {
                    sideW += d.width;
                }
                count++;
            }
            int gaps = count > 1 ? gap * (count - 1) : 0;
            int centreW = 0;
            for (Component c : centre) {
                centreW += c.getPreferredSize().width;
            }
            // the row keeps its preferred widths, centred in the room
            int extra = Math.max(0, aw - sideW - gaps - centreW);
            int x = x0 + extra / 2;
            for (Component c : row) {
                Dimension d = c.getPreferredSize();
                int w = Math.min(d.width, aw);
                c.setBounds(x, y + (rowH - d.height) / 2, w, d.height);
                x += w + gap;
            }
            y += rowH + (rowH > 0 ? gap : 0);
            for (Component c : at(parent, CentreAndDroppableLayoutConstraints.SOUTH, dropped)) {
                Dimension d = c.getPreferredSize();
                c.setBounds(x0 + (aw - Math.min(d.width, aw)) / 2, y, Math.min(d.width, aw), d.height);
                y += d.height + gap;
            }
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }
}
