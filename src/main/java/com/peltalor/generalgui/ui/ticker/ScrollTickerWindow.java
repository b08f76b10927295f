package com.peltalor.generalgui.ui.ticker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The scroll ticker window: the price changes (trades), RFQs and new strategies of
 * the subscribed commodities run across a strip from right to left as they come.
 */
public class ScrollTickerWindow extends TickerWindow implements ValueSubmittedListener {

    private static final Dimension WINDOW_SIZE = new Dimension(650, 120);

    /** Milliseconds between two steps of the strip. */
    private static final int STEP_INTERVAL = 40;

    /** Pixels the strip moves per step. */
    private static final int STEP = 2;

    /** Pixels between two items. */
    private static final int GAP = 30;

    /** How far items may reach, in strip widths from its left edge; the oldest not yet in sight go first. */
    private static final int MAX_WAITING_WIDTHS = 2;

    private final ScrollPanel scrollPanel = new ScrollPanel();

    public ScrollTickerWindow() {
        super(ScrollTickerTool.TOOL_NAME);
        add(scrollPanel, BorderLayout.CENTER);
        model.addListener(this);
        setWindowSize(WINDOW_SIZE);
    }

    /** An item passed the model: it joins the strip if the filter accepts it. */
    public void updateTickerPanel(final TickerDisplayObject ltdo) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (ltdo != null && filter.accepts(ltdo)) {
                    scrollPanel.addItem(getText(ltdo), getColor(ltdo));
                }
            }
        });
    }

    private String getText(TickerDisplayObject ltdo) {
        StringBuilder sb = new StringBuilder();
        sb.append(ltdo.getDescription());
        if (ltdo.type == TickerDisplayObject.STRATEGY_CREATED_TYPE) {
            sb.append(' ').append(bundle.getString("TickerNewStrategy"));
            return sb.toString();
        }
        if (ltdo.type != TickerDisplayObject.LAST_TRADE_TYPE) {
            sb.append(" RFQ");
        }
        if (ltdo.getVolume() != null) {
            sb.append(' ').append(ltdo.getVolume());
        }
        if (ltdo.price != null) {
            sb.append(" @ ").append(ltdo.price.getStringValue());
        }
        return sb.toString();
    }

    private Color getColor(TickerDisplayObject ltdo) {
        if (ltdo.bestGuess == TickerDisplayObject.PROBABLY_A_BUY) {
            return COLOR_TICKER_BUY_FG.getColor();
        }
        if (ltdo.bestGuess == TickerDisplayObject.PROBABLY_A_SELL) {
            return COLOR_TICKER_SELL_FG.getColor();
        }
        return COLOR_TICKER_FG.getColor();
    }

    public void closed() {
        scrollPanel.stop();
        super.closed();
    }

    /** An item on the strip: its text, colour and where it is. */
    private static class Item {
        final String text;
        final Color color;
        final int width;
        int x;

        Item(String text, Color color, int width, int x) {
            this.text = text;
            this.color = color;
            this.width = width;
            this.x = x;
        }
    }

    /** The strip: items move left each step and leave when they are past its left edge. */
    private class ScrollPanel extends JPanel implements ActionListener {

        private final List<Item> items = new ArrayList<Item>();
        private final Timer timer = new Timer(STEP_INTERVAL, this);

        ScrollPanel() {
            setOpaque(true);
        }

        void addItem(String text, Color color) {
            FontMetrics fm = getFontMetrics(getFont());
            int x = getWidth();
            if (!items.isEmpty()) {
                Item last = items.get(items.size() - 1);
                x = Math.max(x, last.x + last.width + GAP);
            }
            Item added = new Item(text, color, fm.stringWidth(text), x);
            items.add(added);
            int i = 0; // the oldest item not yet in sight
            while (items.get(i).x < getWidth()) {
                i++;
            }
            // no more than the strip's width waits beyond its right edge: the oldest waiting go, the later close up
            while (added.x + added.width > MAX_WAITING_WIDTHS * getWidth() && items.get(i) != added) {
                Item dropped = items.remove(i);
                for (Item later : items.subList(i, items.size())) {
                    later.x -= dropped.width + GAP;
                }
            }
            if (!timer.isRunning() && isShowing()) {
                timer.start();
            }
        }

        void stop() {
            timer.stop();
            items.clear();
        }

        public void actionPerformed(ActionEvent e) {
            for (Iterator<Item> it = items.iterator(); it.hasNext();) {
                Item item = it.next();
                item.x -= STEP;
                if (item.x + item.width < 0) {
                    it.remove();
                }
            }
            if (items.isEmpty()) {
                timer.stop();
            }
            repaint();
        }

        public void addNotify() {
            super.addNotify();
            if (!items.isEmpty()) {
                timer.start();
            }
        }

        public void removeNotify() {
            timer.stop();
            super.removeNotify();
        }

        protected void paintComponent(Graphics g) {
            g.setColor(COLOR_TICKER_BG.getColor());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setFont(getFont());
            FontMetrics fm = g.getFontMetrics();
            int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
            for (Item item : items) {
                if (item.x > getWidth()) {
                    break;
                }
                g.setColor(item.color);
                g.drawString(item.text, item.x, y);
            }
        }
    }
}
