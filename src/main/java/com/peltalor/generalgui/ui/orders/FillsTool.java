package com.peltalor.generalgui.ui.orders;

import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * The fills tool: opens the fills window, the fills of this session.
 */
public class FillsTool extends AbstractOrderWindowTool {

    public static final String TOOL_NAME = TradingTool.FILLS_TOOL_NAME;

    public String getToolName() {
        return TOOL_NAME;
    }

    protected ManagedWindow createWindow(OrderHandler handler) {
        return new FillsWindow(handler);
    }
}
