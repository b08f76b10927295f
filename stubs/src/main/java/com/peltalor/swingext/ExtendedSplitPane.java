/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a split pane that hides its divider while one side is not visible and gives the visible side all the room. */
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JSplitPane;

public class ExtendedSplitPane extends JSplitPane {

    private static final long serialVersionUID = 1L;

    private int normalDividerSize = -1;
    private int lastDividerLocation = -1;

    private final ComponentListener sideListener = new ComponentAdapter() {
        public void componentShown(ComponentEvent e) {
            updateDivider();
        }

        public void componentHidden(ComponentEvent e) {
            updateDivider();
        }
    };

    public ExtendedSplitPane(int orientation) {
        super(orientation);
    }

    public void setLeftComponent(Component c) {
        watch(getLeftComponent(), c);
        super.setLeftComponent(c);
    }

    public void setRightComponent(Component c) {
        watch(getRightComponent(), c);
        super.setRightComponent(c);
    }

    private void watch(Component old, Component c) {
        if (old != null) {
            old.removeComponentListener(sideListener);
        }
        if (c != null) {
            c.addComponentListener(sideListener);
        }
    }

    /** Hides the divider while a side is invisible and puts it back where it was when both show again. */
    private void updateDivider() {
        Component a = getLeftComponent();
        Component b = getRightComponent();
        boolean both = a != null && b != null && a.isVisible() && b.isVisible();
        if (normalDividerSize < 0) {
            normalDividerSize = getDividerSize();
        }
        if (both) {
            setDividerSize(normalDividerSize);
            if (lastDividerLocation > 0) {
                setDividerLocation(lastDividerLocation);
            }
        } else {
            if (getDividerSize() > 0) {
                lastDividerLocation = getDividerLocation();
            }
            setDividerSize(0);
        }
        revalidate();
    }
}
