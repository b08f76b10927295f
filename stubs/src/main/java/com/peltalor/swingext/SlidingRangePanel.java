/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): shows a sliding range model as a column of cells; the cell under the mouse is selected, the mouse wheel or the arrow strips slide the range, and a click fires "selectedValue" (left) or "selectedRightValue" (right). */
package com.peltalor.swingext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SlidingRangePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public static final String SELECTED_VALUE_PROPERTY = "selectedValue";
    public static final String SELECTED_RIGHT_VALUE_PROPERTY = "selectedRightValue";

    private static final int STRIP_HEIGHT = 7;

    /** The component the panel is shown for (set by users that show it as a popup). */
    protected Component parent;

    private final JList list = new JList();
    private final ArrowStrip upStrip = new ArrowStrip(true);
    private final ArrowStrip downStrip = new ArrowStrip(false);
    private SlidingRangeModel model;
    private boolean actionOnMouseDown;

    /** Slides the range while the mouse rests on an arrow strip. */
    private final Timer slideTimer;
    private int slideDirection;

    private final ListSelectionListener modelSelectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            syncSelection();
        }
    };

    public SlidingRangePanel() {
        super(new BorderLayout());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setFocusable(false);
        add(upStrip, BorderLayout.NORTH);
        add(list, BorderLayout.CENTER);
        add(downStrip, BorderLayout.SOUTH);

        slideTimer = new Timer(120, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                slide(slideDirection);
            }
        });

        MouseAdapter mouse = new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                hover(e.getPoint());
            }

            public void mouseDragged(MouseEvent e) {
                hover(e.getPoint());
            }

            public void mousePressed(MouseEvent e) {
                if (actionOnMouseDown) {
                    choose(e);
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (!actionOnMouseDown && list.contains(e.getPoint())) {
                    choose(e);
                }
            }

            public void mouseWheelMoved(MouseWheelEvent e) {
                slide(-e.getWheelRotation());
            }
        };
        list.addMouseListener(mouse);
        list.addMouseMotionListener(mouse);
        list.addMouseWheelListener(mouse);
    }

    private void hover(Point p) {
        if (model == null) {
            return;
        }
        int index = list.locationToIndex(p);
        if (index >= 0 && list.getCellBounds(index, index).contains(p) && index != model.getSelectedIndex()) {
            model.setSelectedIndex(index);
        }
    }

    private void choose(MouseEvent e) {
        if (model == null) {
            return;
        }
        hover(e.getPoint());
        Object value = model.getSelectedValue();
        if (SwingUtilities.isRightMouseButton(e)) {
            firePropertyChange(SELECTED_RIGHT_VALUE_PROPERTY, null, value);
        } else if (SwingUtilities.isLeftMouseButton(e)) {
            firePropertyChange(SELECTED_VALUE_PROPERTY, null, value);
        }
    }

    /** Slides the range by the number of cells, if the model allows it. */
    public void slide(long offset) {
        if (model != null && offset != 0 && model.isValidOffset(offset)) {
            model.moveWindow(offset);
            list.repaint();
        }
    }

    private void syncSelection() {
        int index = model == null ? -1 : model.getSelectedIndex();
        if (index < 0) {
            list.clearSelection();
        } else if (list.getSelectedIndex() != index) {
            list.setSelectedIndex(index);
        }
        list.repaint();
    }

    public void setModel(SlidingRangeModel newModel) {
        if (model != null) {
            model.removeListSelectionListener(modelSelectionListener);
        }
        model = newModel;
        list.setModel(newModel != null ? newModel : new javax.swing.DefaultListModel());
        if (newModel != null) {
            newModel.addListSelectionListener(modelSelectionListener);
        }
        syncSelection();
        revalidate();
    }

    public SlidingRangeModel getModel() {
        return model;
    }

    public Object getSelectedValue() {
        return model == null ? null : model.getSelectedValue();
    }

    public int getSelectedIndex() {
        return model == null ? -1 : model.getSelectedIndex();
    }

    public void setCellRenderer(ListCellRenderer renderer) {
        list.setCellRenderer(renderer);
    }

    public ListCellRenderer getCellRenderer() {
        return list.getCellRenderer();
    }

    public void setSelectionForeground(Color c) {
        list.setSelectionForeground(c);
    }

    public Color getSelectionForeground() {
        return list.getSelectionForeground();
    }

    public void setSelectionBackground(Color c) {
        list.setSelectionBackground(c);
    }

    public Color getSelectionBackground() {
        return list.getSelectionBackground();
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        if (list != null) {
            list.setForeground(c);
        }
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        if (list != null) {
            list.setBackground(c);
            upStrip.setBackground(c);
            downStrip.setBackground(c);
        }
    }

    public void setFont(java.awt.Font f) {
        super.setFont(f);
        if (list != null) {
            list.setFont(f);
        }
    }

    /** Whether a value is chosen when the mouse is pressed (rather than released). */
    public void setActionOnMouseDown(boolean actionOnMouseDown) {
        this.actionOnMouseDown = actionOnMouseDown;
    }

    public boolean isActionOnMouseDown() {
        return actionOnMouseDown;
    }

    /** Sets the width of the cells. */
    public void setWidth(int width) {
        list.setFixedCellWidth(width);
        revalidate();
    }

    /** @return the bounds of the cell in this panel's coordinates, or null for an index not shown */
    public Rectangle getCellBounds(int index) {
        if (model == null || index < 0 || index >= model.getSize()) {
            return null;
        }
        Rectangle r = list.getCellBounds(index, index);
        if (r == null) {
            // not laid out yet: work it out from the preferred sizes
            Dimension pref = list.getPreferredSize();
            int cellHeight = model.getSize() == 0 ? 0 : pref.height / model.getSize();
            r = new Rectangle(0, index * cellHeight, pref.width, cellHeight);
            r.y += upStrip.getPreferredSize().height;
            return r;
        }
        return SwingUtilities.convertRectangle(list, r, this);
    }

    /** @return the component the panel is shown for */
    public Component getParentComponent() {
        return parent;
    }

    /** A thin strip with an arrow above or below the cells; resting the mouse on it slides the range. */
    private class ArrowStrip extends JComponent {
        private static final long serialVersionUID = 1L;
        private final boolean up;

        ArrowStrip(final boolean up) {
            this.up = up;
            setOpaque(true);
            addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    slideDirection = up ? 1 : -1;
                    slide(slideDirection);
                    slideTimer.restart();
                }

                public void mouseExited(MouseEvent e) {
                    slideTimer.stop();
                }
            });
        }

        public Dimension getPreferredSize() {
            return new Dimension(10, STRIP_HEIGHT);
        }

        protected void paintComponent(Graphics g) {
            g.setColor(getBackground() != null ? getBackground() : Color.lightGray);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(SlidingRangePanel.this.getForeground() != null ? SlidingRangePanel.this.getForeground()
                    : Color.black);
            int cx = getWidth() / 2;
            int h = getHeight() - 2;
            int[] xs = {cx - h, cx + h, cx};
            int[] ys = up ? new int[] {h + 1, h + 1, 1} : new int[] {1, 1, h + 1};
            g.fillPolygon(xs, ys, 3);
        }
    }
}
