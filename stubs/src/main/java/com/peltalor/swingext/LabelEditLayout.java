/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a two-column form layout; a component added with a String constraint gets a label with that text in the left column. */
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class LabelEditLayout implements LayoutManager2 {

    /** Constraint the layout adds its own labels with. */
    private static final Object LABEL = new Object();

    private final int gap;

    /** The label made for each component added with a text. */
    private final Map<Component, JLabel> labels = new IdentityHashMap<Component, JLabel>();

    /** The labels themselves, so they are not taken for rows. */
    private final Map<Component, Component> ownLabels = new IdentityHashMap<Component, Component>();

    public LabelEditLayout() {
        this(3);
    }

    /**
     * @param gap the space between the columns and between the rows
     */
    public LabelEditLayout(int gap) {
        this.gap = gap;
    }

    public void addLayoutComponent(Component comp, Object constraints) {
        if (constraints == LABEL) {
            return;
        }
        if (constraints instanceof String) {
            Container parent = comp.getParent();
            JLabel label = new JLabel((String) constraints);
            label.setLabelFor(comp);
            labels.put(comp, label);
            ownLabels.put(label, comp);
            if (parent != null) {
                parent.add(label, LABEL);
            }
        }
    }

    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, name);
    }

    public void removeLayoutComponent(Component comp) {
        JLabel label = labels.remove(comp);
        if (label != null) {
            ownLabels.remove(label);
            Container parent = label.getParent();
            if (parent != null) {
                parent.remove(label);
            }
        }
        ownLabels.remove(comp);
    }

    /** @return the label shown for the component, or null */
    public JLabel getLabel(Component comp) {
        return labels.get(comp);
    }

    private List<Component> rows(Container parent) {
        List<Component> rows = new ArrayList<Component>();
        for (Component c : parent.getComponents()) {
            if (!ownLabels.containsKey(c)) {
                JLabel label = labels.get(c);
                if (label != null) {
                    label.setVisible(c.isVisible());
                    if (label.getFont() != parent.getFont() && parent.getFont() != null && !label.isFontSet()) {
                        label.setFont(parent.getFont());
                    }
                }
                if (c.isVisible()) {
                    rows.add(c);
                }
            }
        }
        return rows;
    }

    private int labelWidth(List<Component> rows, boolean preferred) {
        int w = 0;
        for (Component c : rows) {
            JLabel label = labels.get(c);
            if (label != null) {
                w = Math.max(w, preferred ? label.getPreferredSize().width : label.getMinimumSize().width);
            }
        }
        return w;
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            List<Component> rows = rows(parent);
            int lw = labelWidth(rows, preferred);
            int width = 0;
            int height = 0;
            for (Component c : rows) {
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                JLabel label = labels.get(c);
                int rowWidth = label != null ? lw + gap + d.width : d.width;
                int rowHeight = d.height;
                if (label != null) {
                    rowHeight = Math.max(rowHeight, preferred ? label.getPreferredSize().height
                            : label.getMinimumSize().height);
                }
                width = Math.max(width, rowWidth);
                height += rowHeight;
            }
            if (rows.size() > 1) {
                height += gap * (rows.size() - 1);
            }
            Insets in = parent.getInsets();
            return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            List<Component> rows = rows(parent);
            Insets in = parent.getInsets();
            int lw = labelWidth(rows, true);
            int width = parent.getWidth() - in.left - in.right;
            int y = in.top;
            for (Component c : rows) {
                Dimension d = c.getPreferredSize();
                JLabel label = labels.get(c);
                int rowHeight = d.height;
                if (label != null) {
                    rowHeight = Math.max(rowHeight, label.getPreferredSize().height);
                    label.setBounds(in.left, y, lw, rowHeight);
                    c.setBounds(in.left + lw + gap, y, Math.max(0, width - lw - gap), rowHeight);
                } else {
                    c.setBounds(in.left, y, width, rowHeight);
                }
                y += rowHeight + gap;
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
