package com.peltalor.generalgui.ui.orders;

import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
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
 * A tool of the orders (status, fills, bulk orders): in the menu and the toolbar, with no
 * tradable, trade initiators, colours or settings of its own; it opens its window with an
 * order handler of the context's, or its own.
 */
public abstract class AbstractOrderWindowTool extends AbstractTradingTool {

    protected AbstractOrderWindowTool() {
        super(true, true, false);
    }

    /**
     * @return the window of the tool, working with the order handler
     */
    protected abstract ManagedWindow createWindow(OrderHandler handler);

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

    public ManagedWindow activate(TradingContext cxt) {
        OrderHandler handler = cxt != null && cxt.getOrderHandler() != null ? cxt.getOrderHandler() : createOrderHandler();
        return createWindow(handler);
    }
}
