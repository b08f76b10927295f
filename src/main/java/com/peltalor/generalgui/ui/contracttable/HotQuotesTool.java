package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot quotes tool (contract table): opens a window with a price grid of the
 * contracts given to it (dropped, sent from the selector, or added later).
 */
public class HotQuotesTool extends ContractTableTool {

    public static final String TOOL_NAME = TradingTool.HOT_QUOTES_TOOL_NAME;

    public HotQuotesTool() {
        super();
    }

    /**
     * @return the hot quotes tool of the toolbar, or a new one when the toolbar has none
     */
    static ContractTableTool getTool() {
        Tool tool = ToolBarModel.getInstance().getTool(TOOL_NAME);
        return tool instanceof ContractTableTool ? (ContractTableTool) tool : new HotQuotesTool();
    }

    public String getToolName() {
        return TOOL_NAME;
    }

    public TradeInitiator[] getTradeInitiators() {
        return HotQuotesTradeInitiator.ALL;
    }

    /** None of its own: the settings window shows the colour and trade initiator screens of the tool. */
    public List<SettingsScreen> getSettingsScreens() {
        return null;
    }

    /**
     * Opens a hot quotes window with the tradables or commodities of the context (if any).
     */
    public ManagedWindow activate(TradingContext cxt) {
        HotQuotesFrame frame = new HotQuotesFrame();
        if (cxt != null) {
            ArrayList<Tradable> tradables = cxt.getTradables();
            if (tradables != null && !tradables.isEmpty()) {
                frame.addTradables(tradables);
            } else if (cxt.getTradable() != null) {
                frame.addTradable(cxt.getTradable());
            }
            List<Commodity> commodities = cxt.getCommodities();
            if (commodities != null && !commodities.isEmpty()) {
                frame.addCommodities(commodities);
            }
        }
        return frame;
    }
}
