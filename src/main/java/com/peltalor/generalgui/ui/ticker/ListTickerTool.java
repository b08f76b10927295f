package com.peltalor.generalgui.ui.ticker;

import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * The list ticker tool: opens a list of the price changes of the commodities given
 * to it (all commodities when none is given).
 */
public class ListTickerTool extends TickerTool {

    public static final String TOOL_NAME = TradingTool.LIST_TICKER_TOOL_NAME;

    public ListTickerTool() {
        super(true);
    }

    public String getToolName() {
        return TOOL_NAME;
    }

    public GUIColor[] getColors() {
        return TickerWindow.COLORS;
    }

    /** Opens a list ticker of the commodities of the context (of its tradables), if any. */
    public ManagedWindow activate(TradingContext cxt) {
        ListTickerWindow window = new ListTickerWindow();
        window.addCommodities(TickerWindow.getCommodities(cxt));
        return window;
    }
}
