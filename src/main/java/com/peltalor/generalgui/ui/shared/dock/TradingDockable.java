package com.peltalor.generalgui.ui.shared.dock;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;

/**
 * Interface to implement by adding that allows certain DockableManagedWindows to request Orders from those items that implement
 * the TradeAction interface.
 */
public interface TradingDockable extends DockableManagedWindow, TradeAction {

  public void setOrderHandler(OrderHandler oh);

}
