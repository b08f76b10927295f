package com.peltalor.generalgui.ui.orders;

import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/**
 * The fills tool: opens the fills window, the fills of this session.
 */
public class FillsTool extends AbstractTradingTool {

    public static final String TOOL_NAME = TradingTool.FILLS_TOOL_NAME;

    public FillsTool() {
        super(true, true, false);
    }

    public String getToolName() {
        return TOOL_NAME;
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

    /** Opens a fills window with an order handler of the context's, or its own. */
    public ManagedWindow activate(TradingContext cxt) {
        OrderHandler handler = cxt != null && cxt.getOrderHandler() != null ? cxt.getOrderHandler() : createOrderHandler();
        return new FillsWindow(handler);
    }
}
