package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;

/**
 * The panel (tab) of the hot quotes window: the toolbar of the contract table with
 * the one-line and two-line price grids of its list of contracts.
 */
public class HotQuotesPanel extends ContractTablePanel {

    /**
     * @param orderHandler the order handler of the panel, or null for a new one
     * @param tool the trading tool
     */
    public HotQuotesPanel(OrderHandler orderHandler, ContractTableTool tool) {
        super(orderHandler, tool, SelectorTreeModel.SelectorType.ALL);
        oneLineGrid = new HotQuotesGrid(tradableMappedListModel, tool, this, getOrderHandler());
        twoLineGrid = new TwoLineHotQuotesGrid(tradableMappedListModel, this, tool);
        initialise();
    }

    public String getHelpId() {
        return HotQuotesTool.TOOL_NAME;
    }
}
