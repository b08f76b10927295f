/*
 * Extends TradingTool with an embeddable flag and an Action tied to a given DockAreaOwner.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;

import javax.swing.Action;

public interface DockableTradingTool extends TradingTool {
    Action getEmbedAction(DockAreaOwner dockArea);

    boolean isEmbeddable();
}
