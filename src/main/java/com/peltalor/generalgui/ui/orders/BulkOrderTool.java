package com.peltalor.generalgui.ui.orders;

import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/**
 * The bulk order tool: opens the bulk order window, which reads orders from a
 * csv file, places them and saves them to a csv file.
 */
public class BulkOrderTool extends AbstractTradingTool {

    public static final String TOOL_NAME = TradingTool.BULK_ORDER_TOOL_NAME;

    public BulkOrderTool() {
        super(true, true, false);
    }

    public String getToolName() {
        return TOOL_NAME;
    }

    /** Bulk orders are feature 33 of the session, as the JTrader frame's Tools menu has it. */
    public boolean isEnabled() {
        return SessionContext.getSessionContext().getSession().isFeatureSupported(33);
    }

    public boolean needsTradable() {
        return false;
    }

    public TradeInitiator[] getTradeInitiators() {
        return null;
    }

    public GUIColor[] getColors() {
        return null;
    }

    public JMenu getSettingsMenu() {
        return null;
    }

    public List<SettingsScreen> getSettingsScreens() {
        return null;
    }

    public AbstractButton getToolBarButton(DesktopController desktopController) {
        return new TradingToolButton(this, bundle, desktopController);
    }

    /** Opens a bulk order window with an order handler of the context's, or its own. */
    public ManagedWindow activate(TradingContext cxt) {
        OrderHandler handler = cxt != null && cxt.getOrderHandler() != null ? cxt.getOrderHandler() : createOrderHandler();
        return new BulkOrderWindow(handler);
    }
}
