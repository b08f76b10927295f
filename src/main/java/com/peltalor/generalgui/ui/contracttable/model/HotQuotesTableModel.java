/*
 * Table model giving each contract row its quote values, with drill-down rows showing price depth
 * levels. getValueAt picks a Tradable price type per column; createColumnInfo assigns column
 * classes and the bid/offer trade initiators by column name, so the two-line model can reuse it.
 * The model also tracks the order handler's selected account: it registers position listeners on
 * each shown tradable, repaints rows when a position changes, and re-registers when the account
 * changes. The listener set must be cleared through stopPositionListening (also done by dispose)
 * so no listener stays attached to an old account.
 */
package com.peltalor.generalgui.ui.contracttable.model;

import com.peltalor.api.EmptyObject;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.models.AbstractTradingTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.compound.CompoundObject;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * The one-line table model of the hot quotes grid: one row per contract with its
 * prices, and below a drilled-down contract one row per level of its price depth.
 */
public class HotQuotesTableModel extends AbstractContractTableModel {

    /**
     * Column indexes after the first four columns; each must equal the position of its name in
     * COLUMN_NAMES, because createColumnInfo and the grid map names to these constants through
     * indexOf on that array.
     */
    public static final int POSITION = 4;
    public static final int BID_VOLUME = 5;
    public static final int BID = 6;
    public static final int OFFER = 7;
    public static final int OFFER_VOLUME = 8;
    public static final int LAST = 9;
    public static final int LAST_VOLUME = 10;
    public static final int TOTAL_VOLUME = 11;
    public static final int HIGH = 12;
    public static final int LOW = 13;
    public static final int OPEN = 14;
    public static final int CLOSE = 15;
    public static final int HIT = 16;
    public static final int TAKE = 17;

    /** The model column names, by column index. */
    public static final String[] COLUMN_NAMES = { "Exchange", "Instrument", "InstrumentType", "Maturity",
            "Position", "BidVolume", "Bid", "Offer", "OfferVolume", "Last", "LastVolume", "TotalVolume",
            "High", "Low", "Open", "Close", "Hit", "Take" };

    /** Price types of Tradable.getPrice. */
    private static final int PRICE_BID = 0;
    private static final int PRICE_OFFER = 1;
    private static final int PRICE_LAST = 5;
    private static final int PRICE_TOTAL = 25;
    private static final int PRICE_HIGH = 26;
    private static final int PRICE_LOW = 27;
    private static final int PRICE_OPEN = 28;
    private static final int PRICE_CLOSE = 29;
    /**
     * Depth price types are bases: getDepthValue adds the drill-down level, so bid level 2 asks
     * for price type 32 and offer level 2 for 52.
     */
    private static final int PRICE_BID_DEPTH = 30;
    private static final int PRICE_OFFER_DEPTH = 50;

    /** Whether the Trading Pro columns (exchange, instrument, type, maturity) are used. */
    private static final boolean TRADING_PRO = Branding.isTradingProStyleEnabled();

    /** Tradables whose positions of positionAccount are listened to. */
    private final Set<Tradable> positionTradables = new HashSet<Tradable>();
    /**
     * The account whose listeners were actually added, kept apart from the handler's current
     * account so stopPositionListening removes them from the same account even after the selection
     * changed.
     */
    private TraderAccount positionAccount;
    private boolean positionListening;

    /**
     * @param list the tradables shown
     * @param initiators the trade initiators of a left and right click on the bid,
     *        then of a left and right click on the offer
     */
    public HotQuotesTableModel(ListModel list, TradeInitiator[] initiators) {
        super(list, createColumnInfo(COLUMN_NAMES, initiators));
    }

    /**
     * The columns of a hot quotes model, this one's or the two-line one's (whose columns are
     * named as these): their classes and the trade initiators of the bid and offer columns.
     */
    @SuppressWarnings("unchecked")
    static ColumnInfo<TradeInitiator>[] createColumnInfo(String[] columnNames, TradeInitiator[] initiators) {
        // Initiators are taken by position (bid left, bid right, offer left, offer right); a null
        // or short array leaves the missing ones null, e.g. two entries give no offer initiators.
        TradeInitiator bidLeft = initiator(initiators, 0);
        TradeInitiator bidRight = initiator(initiators, 1);
        TradeInitiator offerLeft = initiator(initiators, 2);
        TradeInitiator offerRight = initiator(initiators, 3);
        boolean tp = TRADING_PRO;

        List<String> names = Arrays.asList(COLUMN_NAMES);
        ColumnInfo<TradeInitiator>[] info = new ColumnInfo[columnNames.length];
        for (int i = 0; i < info.length; i++) {
            Class c = Price.class;
            TradeInitiator left = null;
            TradeInitiator right = null;
            // Names are looked up in the one-line names, so a two-line column named "Bid" still
            // gets index 6 and the bid initiators; a name not found gives -1 and falls to the
            // default, a Price column without initiators.
            switch (names.indexOf(columnNames[i])) {
            case EXCHANGE:
                c = tp ? String.class : Tradable.class;
                break;
            case INSTRUMENT:
            case INSTRUMENT_TYPE:
                c = String.class;
                break;
            case MATURITY:
                c = tp ? Tradable.class : String.class;
                break;
            case POSITION:
                c = Integer.class;
                break;
            case BID_VOLUME:
            case BID:
                left = bidLeft;
                right = bidRight;
                break;
            case OFFER:
            case OFFER_VOLUME:
                left = offerLeft;
                right = offerRight;
                break;
            // Hit and take columns only react to a left click, so they get no right-click
            // initiator.
            case HIT:
                left = bidLeft;
                break;
            case TAKE:
                left = offerLeft;
                break;
            default:
                break;
            }
            info[i] = new AbstractTradingTableModel.TradeInitiatorColumnInfo(columnNames[i], c, left, right);
        }
        return info;
    }

    private static TradeInitiator initiator(TradeInitiator[] initiators, int index) {
        return initiators != null && index < initiators.length ? initiators[index] : null;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        TableRowEntry entry = getTableRowEntry(rowIndex);
        // Rows without a tradable, or past the end, show nothing in every column.
        if (entry == null || !(entry.getObject() instanceof Tradable)) {
            return null;
        }
        Tradable t = (Tradable) entry.getObject();
        if (t instanceof EmptyObject) {
            // A placeholder row shows only itself in the name column, so it has a label but no
            // prices.
            return columnIndex == TRADABLE_NAME ? t : null;
        }
        int depth = entry.getDrilldownIndex();
        // Drill-down rows (index above 0) show depth levels, not the contract's top-of-book
        // values.
        if (depth > 0) {
            return getDepthValue(t, depth, columnIndex);
        }
        boolean tp = TRADING_PRO;
        switch (columnIndex) {
        case EXCHANGE:
            return tp ? (t.getExchange() == null ? null : t.getExchange().getName()) : t;
        case INSTRUMENT:
            return t.getCommodity() == null ? null : t.getCommodity().getName();
        case INSTRUMENT_TYPE:
            return t.getType() == null ? null : getGenericTypeDescription(t);
        case MATURITY:
            return tp ? t : t.getDate();
        case POSITION:
            return getPosition(t);
        case BID_VOLUME:
        // The volume, price and hit/take columns of one side all return the same Price object; the
        // column index, not the value, tells them apart when shown.
        case BID:
        case HIT:
            return getBestPrice(t, true);
        case OFFER:
        case OFFER_VOLUME:
        case TAKE:
            return getBestPrice(t, false);
        case LAST:
        case LAST_VOLUME:
            return t.getPrice(PRICE_LAST);
        case TOTAL_VOLUME:
            return t.getPrice(PRICE_TOTAL);
        case HIGH:
            return t.getPrice(PRICE_HIGH);
        case LOW:
            return t.getPrice(PRICE_LOW);
        case OPEN:
            return t.getPrice(PRICE_OPEN);
        case CLOSE:
            return t.getPrice(PRICE_CLOSE);
        default:
            return null;
        }
    }

    /** The value of a drill-down row: the price at that level of the depth. */
    private Object getDepthValue(Tradable t, int depth, int columnIndex) {
        switch (columnIndex) {
        case BID_VOLUME:
        case BID:
        case HIT:
            // Level 1 of the bid asks for price type 31; the implied flag is passed so depth
            // follows the same implied-price setting as the top row.
            return t.getPrice(PRICE_BID_DEPTH + depth, getImpliedPrices());
        case OFFER:
        case OFFER_VOLUME:
        case TAKE:
            return t.getPrice(PRICE_OFFER_DEPTH + depth, getImpliedPrices());
        default:
            return null;
        }
    }

    /** The best bid or offer, the implied one when implied prices are used and it is as good. */
    private Price getBestPrice(Tradable t, boolean bid) {
        // Without implied prices, or when the model finds no implied price, the plain best bid or
        // offer is returned.
        if (getImpliedPrices()) {
            Price implied = getImpliedPrice(t, bid);
            if (implied != null) {
                return implied;
            }
        }
        return t.getPrice(bid ? PRICE_BID : PRICE_OFFER);
    }

    /** The net position of the order handler's account, or null without an account. */
    private Integer getPosition(Tradable t) {
        TraderAccount account = orderHandler == null ? null : orderHandler.getSelectedAccount();
        if (account == null) {
            return null;
        }
        TraderPosition position = t.getTraderPosition(account);
        if (position == null) {
            return null;
        }
        // Net lots bought minus sold, e.g. 5 bought and 8 sold shows -3.
        return Integer.valueOf(position.getBoughtLots() - position.getSoldLots());
    }

    protected boolean isDrillableColumn(int colIndex) {
        // The same columns that getDepthValue fills; other columns of a drill-down row stay empty.
        return colIndex == BID_VOLUME || colIndex == BID || colIndex == OFFER || colIndex == OFFER_VOLUME
                || colIndex == HIT || colIndex == TAKE;
    }

    /**
     * Sets the order handler whose account the position column shows, and listens to
     * the positions of that account.
     */
    public void setOrderHandler(OrderHandler handler) {
        // Re-setting the same handler would otherwise drop and re-add listeners and repaint for
        // nothing.
        if (orderHandler == handler) {
            return;
        }
        if (orderHandler != null) {
            // Listening stops before the old handler is dropped, while positionAccount still names
            // the account the listeners were added to.
            stopPositionListening();
            orderHandler.removePropertyChangeListener(this);
        }
        orderHandler = handler;
        if (orderHandler != null) {
            orderHandler.addPropertyChangeListener(this);
            startPositionListening();
        }
        // All rows are repainted because the position column depends on the handler's account.
        fireRowsUpdated();
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    public void startPositionListening() {
        // Calling stop first removes listeners of a previous account, so restarting after an
        // account change never leaves them on both accounts.
        stopPositionListening();
        positionListening = true;
        positionAccount = orderHandler == null ? null : orderHandler.getSelectedAccount();
        // Each row's object is passed, drill-down rows included; listenToPosition skips tradables
        // already in the set, so a contract with several rows is listened to once.
        for (int i = 0; i < getRowCount(); i++) {
            listenToPosition(getCompoundObject(i));
        }
    }

    public void stopPositionListening() {
        positionListening = false;
        if (positionAccount != null) {
            for (Tradable t : positionTradables) {
                t.removeTraderPositionListener(positionAccount, this);
            }
        }
        positionTradables.clear();
        positionAccount = null;
    }

    private void listenToPosition(CompoundObject object) {
        // Rows added while not listening, or without an account, are not registered;
        // startPositionListening picks them up later by walking all rows.
        if (positionListening && positionAccount != null && object instanceof Tradable
                && !(object instanceof EmptyObject) && !positionTradables.contains(object)) {
            Tradable t = (Tradable) object;
            positionTradables.add(t);
            t.addTraderPositionListener(positionAccount, this);
        }
    }

    protected void tableRowEntryAdded(TableRowEntry tre) {
        super.tableRowEntryAdded(tre);
        listenToPosition(tre.getObject());
    }

    protected void tableRowEntryRemoved(TableRowEntry tre) {
        super.tableRowEntryRemoved(tre);
        CompoundObject object = tre.getObject();
        // The listener is removed only when no row holds the tradable any more, so removing a
        // drill-down row of a contract still shown keeps its position listener.
        if (object instanceof Tradable && getRowForObject(object) < 0 && positionTradables.remove(object)
                && positionAccount != null) {
            ((Tradable) object).removeTraderPositionListener(positionAccount, this);
        }
    }

    /** A position of the account changed: the rows of its tradable are updated. */
    public void positionChanged(final TraderPosition position) {
        // Position events may come from another thread; the row updates are put on the Swing event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Tradable t = position.getTradable();
                for (int i = 0; i < getRowCount(); i++) {
                    // Compared by identity, and every matching row is updated, drill-down rows
                    // included.
                    if (getCompoundObject(i) == t) {
                        fireTableRowsUpdated(i, i);
                    }
                }
            }
        });
    }

    /** Follows the account of the order handler; other changes are those of the rows' tradables. */
    public void propertyChange(PropertyChangeEvent evt) {
        // Events from the order handler are consumed here; only a change of selected account
        // matters, others are not passed on to the superclass.
        if (orderHandler != null && evt.getSource() == orderHandler) {
            if (OrderHandler.SELECTED_ACCOUNT_PROPERTY.equals(evt.getPropertyName())) {
                // Listening is restarted only when it was on, so a stopped model is not
                // re-registered by an account change.
                if (positionListening) {
                    startPositionListening();
                }
                fireRowsUpdated();
            }
            return;
        }
        super.propertyChange(evt);
    }

    private void fireRowsUpdated() {
        // Guards an empty table, where the range would be 0 to -1.
        if (getRowCount() > 0) {
            fireTableRowsUpdated(0, getRowCount() - 1);
        }
    }

    public void dispose() {
        // Position listeners are removed before the superclass disposes the rest of the model.
        stopPositionListening();
        super.dispose();
    }
}
