package com.peltalor.generalgui.ui.orders;

import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * The status tool: opens the status window, the orders of this user, where a
 * working order is amended or cancelled.
 */
public class StatusTool extends AbstractOrderWindowTool {

    public static final String TOOL_NAME = TradingTool.STATUS_TOOL_NAME;

    public String getToolName() {
        return TOOL_NAME;
    }

    protected ManagedWindow createWindow(OrderHandler handler) {
        return new StatusWindow(handler);
    }
}
