package com.peltalor.generalgui.ui.ticker;

import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * The scroll ticker tool: opens a scrolling strip of the price changes of the commodities given
 * to it (all commodities when none is given).
 */
public class ScrollTickerTool extends TickerTool {

    public static final String TOOL_NAME = TradingTool.SCROLL_TICKER_TOOL_NAME;

    public ScrollTickerTool() {
        super(true);
    }

    public String getToolName() {
        return TOOL_NAME;
    }

    public GUIColor[] getColors() {
        return TickerWindow.COLORS;
    }

    /** Opens a scroll ticker of the commodities of the context (of its tradables), if any. */
    public ManagedWindow activate(TradingContext cxt) {
        ScrollTickerWindow window = new ScrollTickerWindow();
        window.addCommodities(TickerWindow.getCommodities(cxt));
        return window;
    }
}
