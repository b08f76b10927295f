package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.model.TwoLineHotQuotesTableModel;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;

import javax.swing.ListModel;
import javax.swing.SwingConstants;

/**
 * The two-line grid of the hot quotes window: per contract a row of prices and
 * below it a row of their volumes.
 */
public class TwoLineHotQuotesGrid extends TwoLineContractTableGrid {

    public static final String GRID_NAME = "HotQuotesTwoLine";

    private static final int NAME_WIDTH = 140;
    private static final int TEXT_WIDTH = 80;
    private static final int PRICE_WIDTH = 70;
    private static final int BUTTON_WIDTH = 50;

    /**
     * @param tradables the (filtered) list of tradables shown
     * @param contractTablePanel the panel holding this grid
     * @param tool the trading tool
     */
    public TwoLineHotQuotesGrid(ListModel tradables, ContractTablePanel contractTablePanel, ContractTableTool tool) {
        super(createGridDefinition(), tradables, contractTablePanel, tool, GRID_NAME,
                new TwoLineHotQuotesTableModel(tradables, tool.getTradeInitiators()));
        getModel().setDomChildCount(tool.getDomDepth());
    }

    private static GridDefinition createGridDefinition() {
        boolean tp = Branding.isTradingProStyleEnabled();
        GridDefinition def = new GridDefinition(GRID_NAME);
        String[] names = TwoLineHotQuotesTableModel.COLUMN_NAMES;
        for (int i = 0; i < names.length; i++) {
            int width = PRICE_WIDTH;
            int alignment = SwingConstants.RIGHT;
            String renderer = TWO_LINE_PRICE_RENDERER;
            boolean visible = true;
            String header = names[i];
            switch (i) {
            case TwoLineHotQuotesTableModel.EXCHANGE:
                width = tp ? TEXT_WIDTH : NAME_WIDTH;
                alignment = SwingConstants.LEADING;
                renderer = tp ? TRADABLE_INSTRUMENT_RENDERER : NAME_RENDERER;
                header = tp ? header : "Contract";
                break;
            case TwoLineHotQuotesTableModel.INSTRUMENT:
            case TwoLineHotQuotesTableModel.INSTRUMENT_TYPE:
                width = TEXT_WIDTH;
                alignment = SwingConstants.LEADING;
                renderer = TRADABLE_INSTRUMENT_RENDERER;
                visible = tp;
                break;
            case TwoLineHotQuotesTableModel.MATURITY:
                width = tp ? NAME_WIDTH : TEXT_WIDTH;
                alignment = SwingConstants.LEADING;
                renderer = tp ? NAME_RENDERER : TRADABLE_INSTRUMENT_RENDERER;
                visible = tp;
                break;
            case TwoLineHotQuotesTableModel.HIT:
                width = BUTTON_WIDTH;
                alignment = SwingConstants.CENTER;
                renderer = TWO_LINE_HIT_COLUMN_RENDERER;
                visible = false;
                break;
            case TwoLineHotQuotesTableModel.TAKE:
                width = BUTTON_WIDTH;
                alignment = SwingConstants.CENTER;
                renderer = TWO_LINE_TAKE_COLUMN_RENDERER;
                visible = false;
                break;
            default:
                break;
            }
            def.addColumnDefinition(new ColumnDefinition(names[i],
                    bundle.getString(HotQuotesGrid.HEADER_KEY_PREFIX + header), width, alignment, renderer, visible));
        }
        return def;
    }

    protected int getBidColumn() {
        return TwoLineHotQuotesTableModel.BID;
    }

    protected int getOfferColumn() {
        return TwoLineHotQuotesTableModel.OFFER;
    }
}
