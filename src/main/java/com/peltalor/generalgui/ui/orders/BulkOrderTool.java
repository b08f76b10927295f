package com.peltalor.generalgui.ui.orders;

import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * The bulk order tool: opens the bulk order window, which reads orders from a
 * csv file, places them and saves them to a csv file.
 */
public class BulkOrderTool extends AbstractOrderWindowTool {

    public static final String TOOL_NAME = TradingTool.BULK_ORDER_TOOL_NAME;

    public String getToolName() {
        return TOOL_NAME;
    }

    /** Bulk orders are feature 33 of the session, as the JTrader frame's Tools menu has it. */
    public boolean isEnabled() {
        return SessionContext.getSessionContext().getSession().isFeatureSupported(33);
    }

    protected ManagedWindow createWindow(OrderHandler handler) {
        return new BulkOrderWindow(handler);
    }
}
