package com.peltalor.generalgui.ui.contracttable.model;

import com.peltalor.api.EmptyObject;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

import javax.swing.ListModel;

/**
 * The two-line table model of the hot quotes grid: two rows per contract, the
 * prices on the first and their volumes on the second (the price cells hold the
 * Price, whose renderer shows its volume on the second row). The name column
 * shows the total traded volume on the second row.
 */
public class TwoLineHotQuotesTableModel extends AbstractTwoLineContractTableModel {

    public static final int BID = 4;
    public static final int OFFER = 5;
    public static final int LAST = 6;
    public static final int HIGH = 7;
    public static final int LOW = 8;
    public static final int HIT = 9;
    public static final int TAKE = 10;

    /** The model column names, by column index: those of the one-line model's columns that it shows. */
    public static final String[] COLUMN_NAMES = { "Exchange", "Instrument", "InstrumentType", "Maturity",
            "Bid", "Offer", "Last", "High", "Low", "Hit", "Take" };

    /** Whether the Trading Pro columns (exchange, instrument, type, maturity) are used. */
    private static final boolean TRADING_PRO = Branding.isTradingProStyleEnabled();

    /** Price types of Tradable.getPrice. */
    private static final int PRICE_BID = 0;
    private static final int PRICE_OFFER = 1;
    private static final int PRICE_IMPLIED_BID = 2;
    private static final int PRICE_IMPLIED_OFFER = 3;
    private static final int PRICE_LAST = 5;
    private static final int PRICE_TOTAL = 25;
    private static final int PRICE_HIGH = 26;
    private static final int PRICE_LOW = 27;
    private static final int PRICE_BID_DEPTH = 30;
    private static final int PRICE_OFFER_DEPTH = 50;

    /**
     * @param list the tradables shown
     * @param initiators the trade initiators of a left and right click on the bid,
     *        then of a left and right click on the offer
     */
    public TwoLineHotQuotesTableModel(ListModel list, TradeInitiator[] initiators) {
        super(list, HotQuotesTableModel.createColumnInfo(COLUMN_NAMES, initiators));
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        TableRowEntry entry = getTableRowEntry(rowIndex);
        if (entry == null || !(entry.getObject() instanceof Tradable)) {
            return null;
        }
        Tradable t = (Tradable) entry.getObject();
        boolean priceRow = (rowIndex & 1) == 0;
        if (t instanceof EmptyObject) {
            return columnIndex == TRADABLE_NAME && priceRow ? t : null;
        }
        int depth = entry.getDrilldownIndex();
        if (depth > 0) {
            if (columnIndex == BID || columnIndex == HIT) {
                return t.getPrice(PRICE_BID_DEPTH + depth, getImpliedPrices());
            }
            if (columnIndex == OFFER || columnIndex == TAKE) {
                return t.getPrice(PRICE_OFFER_DEPTH + depth, getImpliedPrices());
            }
            return null;
        }
        switch (columnIndex) {
        case EXCHANGE:
            if (!TRADING_PRO) {
                return priceRow ? t : getTotalVolume(t);
            }
            return priceRow && t.getExchange() != null ? t.getExchange().getName() : null;
        case INSTRUMENT:
            return priceRow && t.getCommodity() != null ? t.getCommodity().getName() : null;
        case INSTRUMENT_TYPE:
            return priceRow && t.getType() != null ? getGenericTypeDescription(t) : null;
        case MATURITY:
            if (TRADING_PRO) {
                return priceRow ? t : getTotalVolume(t);
            }
            return priceRow ? t.getDate() : null;
        case BID:
        case HIT:
            return getBestPrice(t, true);
        case OFFER:
        case TAKE:
            return getBestPrice(t, false);
        case LAST:
            return t.getPrice(PRICE_LAST);
        case HIGH:
            return priceRow ? t.getPrice(PRICE_HIGH) : null;
        case LOW:
            return priceRow ? t.getPrice(PRICE_LOW) : null;
        default:
            return null;
        }
    }

    /** The total traded volume, or null before the first trade. */
    private Integer getTotalVolume(Tradable t) {
        Price total = t.getPrice(PRICE_TOTAL);
        return total == null ? null : Integer.valueOf(total.getVolume());
    }

    /** The best bid or offer, the implied one when implied prices are used and it is better. */
    private Price getBestPrice(Tradable t, boolean bid) {
        Price price = t.getPrice(bid ? PRICE_BID : PRICE_OFFER);
        if (getImpliedPrices()) {
            Price implied = t.getPrice(bid ? PRICE_IMPLIED_BID : PRICE_IMPLIED_OFFER);
            if (implied != null && implied.getVolume() > 0
                    && (price == null || price.getVolume() < 1
                        || (bid ? implied.getPrice() >= price.getPrice() : implied.getPrice() <= price.getPrice()))) {
                return implied;
            }
        }
        return price;
    }

    public TradeInitiator getLeftClickTradeInitiator(int rowIndex, int colIndex) {
        return colIndex >= 0 && colIndex < columnInfo.length ? columnInfo[colIndex].leftClick : null;
    }

    public TradeInitiator getRightClickTradeInitiator(int rowIndex, int colIndex) {
        return colIndex >= 0 && colIndex < columnInfo.length ? columnInfo[colIndex].rightClick : null;
    }
}
