/*
 * Draws a line graph of a tradable's recent last-traded prices, with the padded low and high shown
 * as labels on the left and the tradable's display name above. Price events that pass a change
 * mask add to a list model obtained from LastPriceModelCreator. A once-per-second daemon timer
 * posts work to the Swing event thread, which recomputes the low/high summary in setTradableInfo
 * and then has GraphPanel rebuild its path, grid and hit points before repainting. The summary
 * fields are the state shared between the outer class and GraphPanel, so buildGraph depends on
 * setTradableInfo having run first.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.util.LastPriceModelCreator;
import com.peltalor.util.DaemonThreadFactory;
import com.peltalor.util.Disposable;
import com.peltalor.util.Utils;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class LastPriceGraph extends JPanel implements Disposable, PropertyChangeListener, PriceListener {

    private static final ResourceBundle bundle = ResourceBundle.getBundle(
            "com.peltalor.generalgui.ui.comp.component_resources");

    private static final Color TEXT_COLOR = GUISettings.getDisplaySettings().getColor(114);

    private static final Color BG_COLOR = GUISettings.getDisplaySettings().getColor(111);

    private static final Color FG_COLOR = GUISettings.getDisplaySettings().getColor(112);

    private static final Color GRID_COLOR = GUISettings.getDisplaySettings().getColor(113);

    /**
     * Preferred height is this many font lines; with a 15 px font height, 4 rows ask for 60 px.
     */
    private static final int DEFAULT_ROW_COUNT = 4;

    private static final int DEFAULT_PREFERRED_WIDTH = 64;

    /**
     * Reused by buildGraph through getSize(Dimension) so each rebuild does not allocate a new
     * Dimension.
     */
    private Dimension dimension = new Dimension();

    private Tradable tradable;

    /**
     * Null or zero-volume entries count as empty and are skipped by every scan; the entry at the
     * highest index is drawn at the left edge and index 0 at the right.
     */
    private DefaultListModel lastPrices;

    private int validPrices; // number of non-empty prices
    private Price lowPrice;
    private Price highPrice;
    /**
     * High minus low after padding; zero or less makes buildGraph draw nothing.
     */
    private float priceRange;
    /**
     * Offset between the padded high and low as reported by getPriceOffset; it sets how many
     * horizontal grid lines are drawn.
     */
    private int tickOffset;

    private PriceLabel upperPriceLabel;
    private PriceLabel lowerPriceLabel;

    private GraphPanel graphPanel;
    private JLabel titleLabel;

    private int rows;

    /**
     * Non-null only while a tradable is set.
     */
    private ScheduledExecutorService timer = null;

    private static final int MAX_DISPLAY_PRICES = 20;

    /**
     * Passed to the model creator on each accepted price event.
     */
    private int graphCapacity = MAX_DISPLAY_PRICES;

    /**
     * Creates a last price history graph with no tradable set.
     */
    public LastPriceGraph() {
        this(null, MAX_DISPLAY_PRICES);
    }

    public LastPriceGraph(int graphCapacity) {
        this(null, graphCapacity);
    }

    /**
     * Creates a last price history graph for the given tradable. The
     * tradable may be null.
     */
    public LastPriceGraph(Tradable tradable, int capacity) {
        // Title goes north, price labels west and the bordered graph in the centre.
        super(new BorderLayout());
        this.graphCapacity = capacity;

        rows = DEFAULT_ROW_COUNT;

        // build multi panel up graph
        graphPanel = new GraphPanel();
        graphPanel.setBackground(BG_COLOR);

        upperPriceLabel = new PriceLabel();
        lowerPriceLabel = new PriceLabel();
        upperPriceLabel.setForeground(TEXT_COLOR);
        lowerPriceLabel.setForeground(TEXT_COLOR);

        JPanel titlePanel = new JPanel();
        titleLabel = new JLabel();
        titlePanel.add(titleLabel);

        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(upperPriceLabel, BorderLayout.NORTH);
        leftPanel.add(lowerPriceLabel, BorderLayout.SOUTH);

        JPanel rightPanel = new JPanel(new BorderLayout());
        // The empty 2 px margin sits outside the etched line.
        rightPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(2, 2, 2, 2),
                BorderFactory.createEtchedBorder()));
        rightPanel.add(graphPanel, BorderLayout.CENTER);

        add(titlePanel, BorderLayout.NORTH);
        add(leftPanel, BorderLayout.WEST);
        add(rightPanel, BorderLayout.CENTER);

        // listen to general setting changes
        GUISettings.getSettings().addPropertyChangeListener(this);

        // Must come after titleLabel is built because setTradable writes its text; with a null
        // tradable the call changes nothing, since both old and new are null.
        setTradable(tradable);
        // Enabling component events lets processComponentEvent see resizes without a registered
        // listener.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    }

    /**
     * The capacity is stored even when the tradable is unchanged, but it only affects later price
     * events. When the tradable becomes null, lastPrices keeps its old model; painting and
     * tooltips check tradable first.
     */
    public void setTradable(Tradable tradable, int graphCapacity) {
        this.graphCapacity = graphCapacity;
        if (tradable != this.tradable) {
            // remove old tradable listener
            if (this.tradable != null)
                this.tradable.removePriceListener(this);

            this.tradable = tradable;
            titleLabel.setText("");

            cancelTimer();

            // update display information
            if (tradable != null) {
                // The model is created before the timer starts, so the first tick, which has no
                // initial delay, already sees it.
                lastPrices = LastPriceModelCreator.getInstance().createLastPricesModel(tradable);
                createTimer();
                // add listener for new tradable
                tradable.addPriceListener(this);

                titleLabel.setText(tradable.getFullDisplayName());
            }
        }
    }

    /**
     * Sets the tradable. If tradable is null then no tradable is set.
     */
    public void setTradable(Tradable tradable) {
        setTradable(tradable, graphCapacity);
    }

    /**
     * shutdownNow stops future ticks, but a Runnable already posted with invokeLater can still
     * run; UpdateGraph re-checks tradable for that case.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }

    /**
     * The null check stops a second executor from being started for the same graph.
     */
    private void createTimer() {
        if (timer == null) {
            timer = DaemonThreadFactory.newTimer(new UpdateGraph(),
                    "Timer - LastPriceGraph",
                    0L, 1000L); //Fire timer -- every second.
        }
    }

    public Tradable getTradable() {
        return tradable;
    }

    public void setGraphHeight(int rows) {
        this.rows = rows;
        // Revalidating makes the layout ask getPreferredSize again with the new row count.
        revalidate();
    }

    public int getGraphHeight() {
        return rows;
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        return new Dimension(DEFAULT_PREFERRED_WIDTH, rows * fm.getHeight());
    }

    /**
     * setTradable(null) removes the price listener and stops the timer before the tooltip
     * registration and the settings listener are dropped.
     */
    public void dispose() {
        setTradable(null);
        graphPanel.dispose();
        GUISettings.getSettings().removePropertyChangeListener(this);
    }

    public void priceChange(PriceEvent evt) {
        // The event passes if its change bits share any bit with the fixed mask. This only updates
        // the model on the delivering thread; drawing waits for the next timer tick.
        if ((evt.getChanges() & 0xa0L) != 0L && lastPrices != null) {
            LastPriceModelCreator.getInstance().populateLastTradedPrice(lastPrices, evt, graphCapacity);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Only the ColorsGroup setting triggers a repaint; other settings are ignored.
        if (evt.getPropertyName().equals("ColorsGroup")) {
            repaint();
        }
    }

    protected void processComponentEvent(ComponentEvent evt) {
        super.processComponentEvent(evt);

        switch (evt.getID()) {
            // A resize rebuilds the geometry from the existing summary without rescanning prices.
            case ComponentEvent.COMPONENT_RESIZED:
                Dimension size = getSize();
                if (size.width > 0 && size.width > 0) {
                    graphPanel.buildGraph();
                    repaint();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compiles the last price data and stores summary information such as
     * the low and high prices etc. Empty price cells are ignored.
     */
    private void setTradableInfo() {
        // find high and low prices, ignoring empty cells
        validPrices = 0;
        // Resetting first means no tradable or an empty list leaves null labels and a zero range,
        // so buildGraph draws nothing.
        priceRange = 0f;
        lowPrice = highPrice = null;
        tickOffset = 0;

        if (tradable != null && lastPrices != null && lastPrices.getSize() > 0) {

            Price price;
            // For example, valid prices 10.0, 10.5 and 9.8 give low 9.8 and high 10.5.
            for (int i = 0; i < lastPrices.getSize(); ++i) {
                price = (Price) lastPrices.getElementAt(i);
                if (price == null || price.getVolume() == 0)
                    continue;

                ++validPrices;
                double value = price.getPrice();
                if (lowPrice == null || value < lowPrice.getPrice())
                    lowPrice = price;

                if (highPrice == null || value > highPrice.getPrice())
                    highPrice = price;
            }

            // The overrides apply only when at least one valid price exists, so lowPrice and
            // highPrice are non-null before addTicks.
            if (validPrices > 0) {
                // prefer the tradable's own low and high prices when they are set
                price = tradable.getPrice(27, false);
                if (price != null && price.getVolume() > 0)
                    lowPrice = price;

                price = tradable.getPrice(26, false);
                if (price != null && price.getVolume() > 0)
                    highPrice = price;

                // allow for some padding either side of high and low price
                lowPrice = lowPrice.addTicks(-1);
                highPrice = highPrice.addTicks(1);

                priceRange = (float) (highPrice.getPrice() - lowPrice.getPrice());
                tickOffset = highPrice.getPriceOffset(lowPrice);
            }
        }

        // Without a tradable, the labels receive null prices and zero ticks per point.
        int ticksPerPoint = (tradable == null) ? 0 : tradable.getTicksPerPoint();
        lowerPriceLabel.setPrice(lowPrice, ticksPerPoint);
        upperPriceLabel.setPrice(highPrice, ticksPerPoint);
    }

    /**
     * The summary must be computed before the geometry, because buildGraph reads every summary
     * field.
     */
    private void updateGraph() {
        setTradableInfo();
        graphPanel.buildGraph();
        repaint();
    }

    /**
     * Implementation of the graph panel which uses the Java2D functionality.
     */
    private class GraphPanel extends JPanel {

        /**
         * Stays null until the first buildGraph call with a positive range.
         */
        private GeneralPath shape;
        /**
         * Only the price line uses this 2 px stroke; the grid is drawn first with the Graphics'
         * current stroke.
         */
        private BasicStroke stroke = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
        private GeneralPath gridLines; // drawn with thin stroke

        // collection of points lying on the graph
        private ArrayList points;

        /**
         * These spacings are kept for sizing the tooltip hit box.
         */
        private float verticalStep;
        private float horizontalStep;

        GraphPanel() {
            ToolTipManager.sharedInstance().registerComponent(this);
            // The delay is set on the shared ToolTipManager, so it applies to every component, not
            // just this panel.
            ToolTipManager.sharedInstance().setInitialDelay(100);
        }

        public String getToolTipText(MouseEvent evt) {
            if (points == null || tradable == null)
                return null;

            int count = points.size();
            if (count > 0) {
                // The hit box is capped at 24 px. With spacings of 40 and 10 it is 24 wide and 10
                // tall, centred on the mouse.
                float yBounds = Math.min(24f, verticalStep);
                float xBounds = Math.min(24f, horizontalStep);

                Rectangle2D rect = new Rectangle2D.Float(evt.getX() - xBounds / 2f, evt.getY() - yBounds / 2f,
                        xBounds, yBounds);
                int listIndex = -1;
                for (int i = 0; i < count; ++i) {
                    // points.get(i) belongs to the i-th valid entry counted from model index 0, so
                    // the walk moves through valid entries in step with the points.
                    listIndex = nextValidIndex(listIndex + 1);
                    if (listIndex < 0)
                        break;
                    if (rect.contains((Point2D) points.get(i))) {
                        Price price = (Price) lastPrices.getElementAt(listIndex);
                        // for the final price we set the previous to the current price so that
                        // that graph is always on the last up tick or down tick
                        int prevIndex = (i == count - 1) ? -1 : nextValidIndex(listIndex + 1);
                        Price prevPrice = (prevIndex < 0) ? price : (Price) lastPrices.getElementAt(prevIndex);

                        // A zero offset shows the plain price; a positive offset picks GraphUp,
                        // otherwise GraphDown, with the absolute tick count as the second
                        // argument.
                        int tickOffset = price.getPriceOffset(prevPrice);
                        if (tickOffset == 0) {
                            return price.getStringValue();
                        }

                        String msgKey = tickOffset > 0 ? "GraphUp" : "GraphDown";
                        return MessageFormat.format(bundle.getString(msgKey),
                                price.getStringValue(), Utils.internInt(Math.abs(tickOffset)));
                    }
                }
            }

            return null;
        }

        /**
         * Returns -1 when no valid entry exists at or after from.
         */
        private int nextValidIndex(int from) {
            for (int j = from; j < lastPrices.getSize(); ++j) {
                Price p = (Price) lastPrices.getElementAt(j);
                if (p != null && p.getVolume() != 0)
                    return j;
            }
            return -1;
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            if (tradable != null) {
                getInsets();
                if (shape != null) {
                    Graphics2D g2d = (Graphics2D) g;
                    g2d.setColor(GRID_COLOR);
                    g2d.draw(gridLines);
                    g2d.setColor(FG_COLOR);
                    g2d.setStroke(stroke);
                    g2d.draw(shape);
                }
            }
        }

        /**
         * Rebuilds the graph shape, grid lines and point positions from the
         * current price summary.
         */
        void buildGraph() {
            // The existing paths and list are cleared and reused; if the range is then zero, the
            // panel is left empty.
            if (shape != null) { // then just clear it
                shape.reset();
                gridLines.reset();
                points.clear();
            }

            if (priceRange <= 0)
                return;

            boolean firstPoint = true;

            // graphPanel is this same instance; the outer dimension field is filled in place.
            dimension = graphPanel.getSize(dimension);
            Insets insets = graphPanel.getInsets();
            // available height
            int height = dimension.height - insets.top - insets.bottom;
            // allow for one pixel extra width
            int width = dimension.width - insets.left - insets.right - 1;
            int rightEdge = width + insets.left;
            int lowerEdge = height + insets.top;

            // need to rebuild shape?
            if (shape == null) {
                shape = new GeneralPath();
                gridLines = new GeneralPath();
                points = new ArrayList();
            }

            // horizontal distance between points
            float xStep = validPrices > 1 ? (float) width / (float) (validPrices - 1) : (float) width;
            horizontalStep = xStep;

            float yStep = 0f;
            float steps = tickOffset * 10;
            // Starting from ten times the offset, steps shrinks tenfold until the line spacing
            // reaches 10 px. With height 200 and offset 9: 90 gives 2.2 px, then 9 gives 22.2 px,
            // so 9 lines are drawn. A zero offset skips the loop and leaves yStep at 0.
            while (yStep < 10f && steps > .0001) {
                steps = steps / 10f;
                yStep = (float) height / steps;
            }
            verticalStep = yStep;

            // The first grid line is one step below the panel top, not offset by insets.top.
            float y = yStep;
            float x = insets.left;
            // create a horizontal line for each tick
            for (int i = 0; i < (int)steps; ++i) {
                gridLines.moveTo(x, y);
                gridLines.lineTo(rightEdge, y);
                y += yStep;
            }

            // Vertical lines start at the second point's x, one per gap between points.
            x += xStep;
            for (int i = 0; i < validPrices - 1; ++i) {
                gridLines.moveTo(x, insets.top);
                gridLines.lineTo(x, lowerEdge);
                x += xStep;
            }

            x = insets.left;
            // y maps the padded high to the top and the padded low to the bottom. With high 10.6,
            // range 0.9 and height 180, a price of 10.0 lands at 120 px plus insets.top.
            for (int i = lastPrices.getSize() - 1; i >= 0; --i) {
                Price currentPrice = (Price) lastPrices.getElementAt(i);
                if (currentPrice == null || currentPrice.getVolume() == 0)
                    continue;

                // because we're counting up in the y axis

                y = insets.top + (float) (highPrice.getPrice() - currentPrice.getPrice())
                        / priceRange * (float) height;
                if (firstPoint) {
                    shape.moveTo(x, y);
                    firstPoint = false;
                } else {
                    shape.lineTo(x, y);
                }
                // Inserting at the front while walking from the highest index puts model index 0's
                // point first, which keeps the tooltip's index pairing.
                points.add(0, new Point2D.Float(x, y));

                // A single valid price is drawn as a flat line to the right edge.
                if (validPrices == 1) {
                    shape.lineTo(rightEdge, y);
                    break;
                }
                x += xStep;
            }
        }

        void dispose() {
            // Unregistering stops the shared tooltip manager from calling getToolTipText on this
            // panel.
            ToolTipManager.sharedInstance().unregisterComponent(this);

            if (points != null) {
                points.clear();
                points = null;
            }
        }
    }

    private class UpdateGraph implements Runnable {
        public void run() {
            // The timer thread only posts work; the summary, paths and Swing components are
            // touched on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // tradable is checked when the posted task runs, since it may have been
                    // cleared after posting.
                    if (tradable != null)
                        updateGraph();
                }
            });
        }
    }
}
