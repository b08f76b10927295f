/*
 * Context menu that applies its inherited items to commodity-aware targets: it filters a
 * Filterable on them, adds them to a chosen window, or launches a trading tool with a
 * TradingContext built from them. Its two update methods rebuild the Send To list from the active
 * desktop's windows and the New Window list from the toolbar model's menu tools, keeping only
 * entries that can take commodities.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.eetrader.ui.toolbar.DesktopTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.Iterator;

/**
 * This is the context menu for a CommodityNode.
 */
public class CommodityContextMenu extends AbstractContextMenu {

    public CommodityContextMenu() {
        super(true, true, false, true, true);
    }

    @Override
    public void filter(Filterable filterable) {
        filterable.filterOnCommodities(items);
    }

    @Override
    public void sendToWindows(ManagedWindow window) {
        // Windows that cannot take commodities are ignored without error.
        if (window instanceof ComponentWhichCanHaveItsCommodityUpdated) {
            ((ComponentWhichCanHaveItsCommodityUpdated) window).addCommodities(items);
        }
    }

    @Override
    public void launchTradingTool(TradingTool tool) {
        TradingContext tradingContext = new TradingContext(items);
        // Whatever window the tool's activate returns is passed to showManagedWindow.
        showManagedWindow(tool.activate(tradingContext));
    }

    @Override
    public void updateSendToMenu() {
        clearSendToMenu();
        addSendToFavourites();
        Desktop desktop = DesktopController.getInstance().getActiveDesktop();
        // The raw iterator's elements are cast to ManagedWindow, so any other element type would
        // throw ClassCastException.
        for (Iterator iter = desktop.getWindows(); iter.hasNext();) {
            ManagedWindow win = (ManagedWindow) iter.next();
            // Same test as sendToWindows, so only windows that can accept these items are offered.
            if (win instanceof ComponentWhichCanHaveItsCommodityUpdated) {
                addSendToWindow(win);
            }
        }
    }

    @Override
    public void updateNewWindowMenu() {
        clearNewWindowMenu();
        for (Object o : ToolBarModel.getInstance().getMenuTools()) {
            // A tool implementing both types takes only this branch; objects of neither type are
            // skipped.
            if (o instanceof TradingTool) {
                TradingTool tradingTool = ((TradingTool) o);
                if(tradingTool.canLaunchWithCommodity()){
                    addTradingTool(tradingTool);
                }
            } else if (o instanceof DesktopTradingTool) {
                DesktopTradingTool tradingTool = ((DesktopTradingTool) o);
                if(tradingTool.canLaunchWithCommodity()){
                    addDesktopTradingTool(tradingTool);
                }
            }
        }
    }

}
