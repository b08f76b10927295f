/*
 * Context menu whose Send To menu is rebuilt to hold only the favourites entry; its filter,
 * send-to-window, trading-tool and new-window actions do nothing, and updateNewWindows has an
 * empty body.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.shared.Filterable;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * This is the context menu for a CollectionNode.
 */
public class CollectionContextMenu extends AbstractContextMenu {

    public CollectionContextMenu() {
        super(false, true, false, false, false);
    }

    @Override
    public void updateSendToMenu() {
        // Cleared first so each rebuild replaces earlier entries.
        clearSendToMenu();
        addSendToFavourites();
    }

    @Override
    public void filter(Filterable filterable) {
    }

    @Override
    public void sendToWindows(ManagedWindow window) {
    }

    public void updateNewWindows(String windowName) {

    }

    @Override
    public void launchTradingTool(TradingTool tool) {
    }

    @Override
    public void updateNewWindowMenu() {
    }
}
