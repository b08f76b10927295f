/*
 * Draws a black frame around an embedded content panel: a pale curved corner at the top left, a
 * gradient bar along the top, a solid bar down the left, and labelled rectangles stacked in the
 * left bar. The corner shapes are built once in the constructor. On every paint, paintMargins
 * resizes the top, left and background rectangles to the current size, then the buttons are drawn,
 * and the children are painted last, over them. The content panel's bounds come from the corner
 * size and are recomputed on construction, on resize and show events, when content is set, and on
 * each paint.
 */
package com.peltalor.generalgui.jwt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * A special adaption of JPanel, that draws a margin around a contained component
 * (i.e. a JTable) that also adds a means of eye-candy and action buttons.  Use
 * the addActionButton(..) method to, well add an action button where you see fit
 * and use the getContentPanel() method to retreive the JPanel you need to place
 * your containing component into.  (see main(..) for an example).
 */
public class JWTMarginPanel extends JPanel {

    /**
     * Width and height of the top-left ellipse; half of each (75 by 25) sets the margin thickness,
     * and CORNER_OFFSET insets the margin shapes 5 pixels from the panel edge.
     */
    private final static Dimension CORNER_STATS = new Dimension(150, 50);
    private final static int CORNER_OFFSET = 5;
    private final static Color CORNER_COLOR = new Color(200, 200, 255);

    /**
     * Holds the caller's component; BorderLayout lets that component fill it, and being non-opaque
     * lets the black background show through wherever the component does not paint.
     */
    private JPanel contentPanel = new JPanel();
    private Shape cornerShape = null;
    private Shape cornerShapeMask = null;
    private Shape cornerTopMargin = null;
    private Shape cornerLeftMargin = null;
    private Rectangle2D.Float backgroundRect = null;
    private Rectangle2D.Float topMargin = null;
    private Rectangle2D.Float leftMargin = null;

    public JWTMarginPanel() {
        this(null);
    }

    /**
     * Constructor.
     */
    public JWTMarginPanel(Container content) {
        initialiseShapes();

        // listen to any components resize/shown events..
        addComponentListener(new WooshComponentListener());

        contentPanel.setLayout(new BorderLayout());
        contentPanel.setOpaque(false);
        recalculateBounds();
        add(contentPanel);

        if (content != null) {
            setContentPanel(content);
        }
    }

    /**
     * Buttons in insertion order; the list size decides where the next one is placed, and
     * paintButtons draws them in this order.
     */
    private ArrayList buttonList = new ArrayList();

    /**
     * Adds an action button to the margin panel.
     */
    public void addActionButton(String text) {
        // Buttons stack downward in the left margin, 12 pixels apart (50 / 4): the first at y =
        // 70, the second at 82, each 75 by 12 and starting 5 pixels from the left.
        int y = (20 + CORNER_STATS.height) + buttonList.size() * (CORNER_STATS.height / 4);
        Shape button = new Rectangle2D.Float(CORNER_OFFSET, y, (CORNER_STATS.width / 2), (CORNER_STATS.height / 4));
        buttonList.add(new MarginActionButton(button, text));
    }

    

    public Container getContentPanel() {
        return contentPanel;
    }

    /**
     * Adds a container to be drawn within this panel margins.
     */
    public void setContentPanel(Container c) {
        // The content is placed in the CENTER slot so it stretches to the content panel's bounds.
        contentPanel.add(c, BorderLayout.CENTER);
        recalculateBounds();
        repaint();
    }

    public void recalculateBounds() {

        if (contentPanel == null)
            return;

        // The content area starts 95 pixels in and 45 down (20 plus half the corner size), so a
        // 400 by 400 panel gives bounds (95, 45, 305, 355), right of the left margin and below the
        // top one.
        int x = (20 + (CORNER_STATS.width / 2));
        int y = (20 + (CORNER_STATS.height / 2));
        int w = getWidth() - x;
        int h = getHeight() - y;

        contentPanel.setBounds(x, y, w, h);
    }

    private void initialiseShapes() {
        // The pale ellipse spans (5, 5) to (155, 55); a black ellipse shifted by half its size to
        // (80, 30) is painted over it, so only a curved band of the first remains as the rounded
        // corner.
        cornerShape = new Ellipse2D.Float(CORNER_OFFSET, CORNER_OFFSET, CORNER_STATS.width, CORNER_STATS.height);
        cornerShapeMask = new Ellipse2D.Float(CORNER_OFFSET + (CORNER_STATS.width / 2),
                                              CORNER_OFFSET + (CORNER_STATS.height / 2),
                                              CORNER_STATS.width, CORNER_STATS.height);
        // These two 75 by 25 blocks join the corner's band toward the top and left margin bars.
        cornerTopMargin = new Rectangle2D.Float(CORNER_OFFSET + (CORNER_STATS.width / 2), CORNER_OFFSET,
                                                CORNER_STATS.width / 2, CORNER_STATS.height / 2);
        cornerLeftMargin = new Rectangle2D.Float(CORNER_OFFSET, CORNER_OFFSET + (CORNER_STATS.height / 2),
                                                 CORNER_STATS.width / 2, CORNER_STATS.height / 2);

        // Placeholder sizes; paintMargins resets these three rectangles to the panel's current
        // size before each use.
        backgroundRect = new Rectangle2D.Float(0, 0, 10, 10);
        topMargin = new Rectangle2D.Float(0, 0, 10, 10);
        leftMargin = new Rectangle2D.Float(0, 0, 10, 10);
    }

    /**
     * Overrides paint rather than paintComponent: it draws the background, margins and buttons
     * itself and then only the children, so each later step paints over the earlier ones.
     */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        paintMargins(g2);
        paintButtons(g2);

        // Bounds are recomputed just before the children are painted, so the content panel is
        // placed by the current width and height when it is drawn.
        recalculateBounds();

        super.paintChildren(g);
    }

    private void paintButtons(Graphics2D g2) {
        Iterator iter = buttonList.iterator();
        g2.setPaint(Color.magenta);

        while (iter.hasNext()) {
            MarginActionButton but = (MarginActionButton) iter.next();
            but.paint(g2);
        }
    }

    private void paintMargins(Graphics2D g2) {

        // The gradient runs from the corner colour at x = 160, where the top bar starts, to black
        // at the panel's right edge; it is not cyclic, so the bar fades toward the right.
        GradientPaint gp = new GradientPaint(CORNER_OFFSET + CORNER_STATS.width + CORNER_OFFSET, CORNER_OFFSET,
                                             CORNER_COLOR, getWidth(), CORNER_STATS.height / 2, Color.black, false);


        // just update sizes
        topMargin.setRect(CORNER_OFFSET + CORNER_STATS.width + CORNER_OFFSET,
                          CORNER_OFFSET,
                          getWidth() - (15 + CORNER_STATS.width),
                          CORNER_STATS.height / 2);
        // The left bar begins at y = 60, below the corner, is 75 wide, and ends 5 pixels above the
        // bottom edge.
        leftMargin.setRect(CORNER_OFFSET,
                           CORNER_OFFSET + CORNER_STATS.height + CORNER_OFFSET,
                           CORNER_STATS.width / 2,
                           getHeight() - (15 + CORNER_STATS.height));
        backgroundRect.setRect(0, 0, getWidth(), getHeight());


        // paint the background black
        g2.setPaint(Color.black);
        g2.fill(backgroundRect);

        // paint in the 'curve thingy'
        g2.setPaint(CORNER_COLOR);
        g2.fill(cornerShape);

        g2.setPaint(Color.black);
        // The mask must follow the corner fill; reversing these two steps would leave the whole
        // pale ellipse visible.
        g2.fill(cornerShapeMask);

        // paint in the margins..
        g2.setPaint(CORNER_COLOR);
        g2.fill(cornerLeftMargin);
        g2.fill(cornerTopMargin);
        g2.fill(leftMargin);

        g2.setPaint(gp);
        g2.fill(topMargin);
    }

    /**
     * Keeps the content bounds in step with size and visibility changes that happen between
     * paints.
     */
    public class WooshComponentListener extends ComponentAdapter {
        public void componentResized(java.awt.event.ComponentEvent e) {
            recalculateBounds();
            repaint();
        }

        public void componentShown(java.awt.event.ComponentEvent e) {
            recalculateBounds();
            repaint();
        }
    }


    /**
     * Pairs a shape with a label; paintButtons draws each one.
     */
    private class MarginActionButton {

        private Shape shape = null;
        private String text = null;

        public MarginActionButton(Shape shape, String text) {
            this.shape = shape;
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(Color.green);
            g2.fill(shape);
            g2.setPaint(Color.white);
            Rectangle bounds = shape.getBounds();
            // The text's baseline sits on the bottom edge of the shape's bounds, starting at its
            // left edge.
            g2.drawString(text, bounds.x, bounds.y + bounds.height);
        }
    }

    public static void main(String[] args) {
        javax.swing.JFrame frame = new javax.swing.JFrame();
        frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
        frame.setSize(400, 400);

        // Demo: a margin panel with one labelled button and no content, set as the content pane of
        // a 400 by 400 frame.
        JWTMarginPanel sp = new JWTMarginPanel();
        sp.addActionButton("Close");
        frame.setContentPane(sp);
        frame.setVisible(true);
    }
}
