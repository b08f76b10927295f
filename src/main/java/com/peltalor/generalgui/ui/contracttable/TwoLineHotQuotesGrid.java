package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.generalgui.ui.contracttable.model.TwoLineHotQuotesTableModel;

import javax.swing.ListModel;

/**
 * The two-line grid of the hot quotes window: per contract a row of prices and
 * below it a row of their volumes.
 */
public class TwoLineHotQuotesGrid extends TwoLineContractTableGrid {

    public static final String GRID_NAME = "HotQuotesTwoLine";

    /**
     * @param tradables the (filtered) list of tradables shown
     * @param contractTablePanel the panel holding this grid
     * @param tool the trading tool
     */
    public TwoLineHotQuotesGrid(ListModel tradables, ContractTablePanel contractTablePanel, ContractTableTool tool) {
        super(HotQuotesGrid.createGridDefinition(GRID_NAME, TwoLineHotQuotesTableModel.COLUMN_NAMES, NAME_RENDERER,
                TWO_LINE_PRICE_RENDERER, TWO_LINE_HIT_COLUMN_RENDERER, TWO_LINE_TAKE_COLUMN_RENDERER), tradables,
                contractTablePanel, tool, GRID_NAME, new TwoLineHotQuotesTableModel(tradables, tool.getTradeInitiators()));
        getModel().setDomChildCount(tool.getDomDepth());
    }

    protected int getBidColumn() {
        return TwoLineHotQuotesTableModel.BID;
    }

    protected int getOfferColumn() {
        return TwoLineHotQuotesTableModel.OFFER;
    }
}
