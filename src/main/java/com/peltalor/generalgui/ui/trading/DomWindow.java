/*
 * Shows a tradable's depth of market as a four-column table, with a label above it for the last
 * trade and the total volume, and redraws both whenever the tradable reports a price change.
 * setTradable moves the listener registrations from the old tradable to the new one and refreshes
 * the window. priceChange passes each refresh to the event thread. The table model keeps no prices
 * of its own: it reads them from the current tradable on every paint, so a refresh only has to
 * announce a data change. The tradable's code is saved with the desktop and looked up again in the
 * session's reference data on load.
 */
package com.peltalor.generalgui.ui.trading;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.settings.GUIColors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The depth-of-market window (defined window "DOM") of a tradable: the levels of
 * its bid and offer depth with their volumes, and its last trade and traded
 * volume, following its price changes.
 */
public class DomWindow extends JWTWindowPane implements PriceListener {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Preferences key under which saveContent writes the tradable's code and loadContent reads it
     * back.
     */
    private static final String TRADABLE_KEY = "tradable";

    /** Price types of Tradable.getPrice. */
    private static final int PRICE_LAST = 5;
    private static final int PRICE_TOTAL = 25;
    /**
     * Depth prices are indexed from these two bases. Row n (counting from 0) on the bid side is
     * price type PRICE_BID_DEPTH + n, so row 3 reads type 33; the offer side of that row reads
     * type 53.
     */
    private static final int PRICE_BID_DEPTH = 30;
    private static final int PRICE_OFFER_DEPTH = 50;

    /** The number of depth levels the API keeps. */
    private static final int MAX_LEVELS = 20;

    private static final int BID_VOLUME_COLUMN = 0;
    private static final int BID_COLUMN = 1;
    private static final int OFFER_COLUMN = 2;
    private static final int OFFER_VOLUME_COLUMN = 3;

    private static final Dimension WINDOW_SIZE = new Dimension(300, 220);

    /**
     * The model reads this window's tradable and levels fields directly, so it always reflects the
     * current tradable.
     */
    private final DepthTableModel model = new DepthTableModel();
    private final JLabel lastLabel = new JLabel(" ");
    private final int levels;
    /**
     * Null when no tradable is shown: the cells are then empty and the label shows a blank line.
     */
    private Tradable tradable;

    /**
     * A window without a tradable (as made again from the saved desktop, which then loads its tradable).
     */
    public DomWindow() {
        this(null);
    }

    /**
     * @param tradable the tradable whose depth is shown
     */
    public DomWindow(Tradable tradable) {
        // The depth setting comes from the hot quotes tool when that tool is a ContractTableTool,
        // and is the default otherwise.
        Tool tool = ToolBarModel.getInstance().getTool(TradingTool.HOT_QUOTES_TOOL_NAME);
        int depth = tool instanceof ContractTableTool ? ((ContractTableTool) tool).getDomDepth()
                : ContractTableTool.DOM_DEPTH_DEFAULT;
        // Clamped to 1..MAX_LEVELS, so a setting of 0 gives one row and 35 gives 20 rows. The row
        // count is fixed for the window's lifetime.
        levels = Math.max(1, Math.min(MAX_LEVELS, depth));

        JTable table = new JTable(model);
        // AbstractTableModel reports Object as the class of every column, so this one renderer
        // draws all four columns.
        table.setDefaultRenderer(Object.class, new DepthRenderer());
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(false);
        lastLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));

        setLayout(new BorderLayout());
        add(lastLabel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        setWindowSize(WINDOW_SIZE);

        // Called last, so the model, table and label already exist when refresh runs.
        setTradable(tradable);
    }

    /** Shows the depth of the tradable (none for null). */
    public void setTradable(Tradable newTradable) {
        // Detaching from the previous tradable stops a replaced or closed window from still
        // receiving its events. Both listener kinds lead to the same priceChange.
        if (tradable != null) {
            tradable.removePriceListener(this);
            tradable.removeDOMPriceListener(this);
        }
        tradable = newTradable;
        if (tradable != null) {
            tradable.addPriceListener(this);
            tradable.addDOMPriceListener(this);
            setWindowName(tradable.getFullDisplayName());
        } else {
            setWindowName(bundle.getString("Dom"));
        }
        refresh();
    }

    public Tradable getTradable() {
        return tradable;
    }

    /** Prices arrive on the API's thread: the window is updated on the event thread. */
    public void priceChange(PriceEvent evt) {
        // Each event queues its own refresh, so a burst of events causes several refreshes, each
        // of which reads the prices current at that moment.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        // Makes the JTable ask getValueAt again for every cell, and so fetch fresh prices.
        model.fireTableDataChanged();
        StringBuilder sb = new StringBuilder();
        if (tradable != null) {
            Price last = tradable.getPrice(PRICE_LAST);
            Price total = tradable.getPrice(PRICE_TOTAL);
            sb.append(bundle.getString("Last")).append(": ");
            // A last trade of 101.5 with volume 3 produces "Last: 101.5 (3)   Volume: 240" when
            // the total volume is 240.
            sb.append(last == null ? "-" : last.getStringValue() + " (" + last.getVolume() + ")");
            sb.append("   ").append(bundle.getString("Volume")).append(": ");
            sb.append(total == null ? "0" : String.valueOf(total.getVolume()));
        }
        // A single space keeps the label one text line tall when there is no tradable.
        lastLabel.setText(sb.length() == 0 ? " " : sb.toString());
    }

    protected boolean isTradableShownOnScreen(Tradable t) {
        // Identity comparison: only the very instance this window listens to counts as shown.
        return t != null && t == tradable;
    }

    public String getHelpId() {
        return "DOM";
    }

    public void closed() {
        // Removes the listeners before the superclass closes the window.
        setTradable(null);
        super.closed();
    }

    protected void saveContent(Preferences node) throws BackingStoreException {
        super.saveContent(node);
        if (tradable == null) {
            node.remove(TRADABLE_KEY);
        } else {
            node.put(TRADABLE_KEY, tradable.getCode());
        }
    }

    protected void loadContent(Preferences node) throws BackingStoreException {
        super.loadContent(node);
        String code = node.get(TRADABLE_KEY, null);
        if (code != null) {
            Session session = SessionContext.getSessionContext().getSession();
            // With no session, or a code the reference data no longer knows, the window keeps no
            // tradable and its generic name.
            Tradable t = session == null ? null : session.getRefDataManager().getTradableFromCode(code);
            if (t != null) {
                setTradable(t);
            }
        }
    }

    /** One row per depth level: bid volume, bid, offer, offer volume (the cells hold the Price). */
    private class DepthTableModel extends AbstractTableModel {

        private final String[] columnNames = { bundle.getString("HQColBidVolume"), bundle.getString("Bid"),
                bundle.getString("Offer"), bundle.getString("HQColOfferVolume") };

        public int getRowCount() {
            return levels;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public Object getValueAt(int row, int column) {
            if (tradable == null) {
                return null;
            }
            // Both bid columns return the same Price object; the renderer decides whether to show
            // its value or its volume.
            if (column == BID_VOLUME_COLUMN || column == BID_COLUMN) {
                return tradable.getPrice(PRICE_BID_DEPTH + row);
            }
            return tradable.getPrice(PRICE_OFFER_DEPTH + row);
        }
    }

    /** Shows a Price as its value or its volume, on the colour of its side. */
    private static class DepthRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // The superclass call sets up the selection and focus look; the text is then replaced.
            // A cell with no Price (null) shows empty.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String text = "";
            if (value instanceof Price) {
                Price price = (Price) value;
                boolean volume = column == BID_VOLUME_COLUMN || column == OFFER_VOLUME_COLUMN;
                text = volume ? String.valueOf(price.getVolume()) : price.getStringValue();
            }
            setText(text);
            setHorizontalAlignment(SwingConstants.RIGHT);
            boolean bidSide = column == BID_VOLUME_COLUMN || column == BID_COLUMN;
            // Colours the cell by side rather than by row, so each side reads as one coloured
            // band.
            setBackground(bidSide ? GUIColors.COLOR_DULL_BLUE : GUIColors.COLOR_DULL_RED);
            return this;
        }
    }
}
