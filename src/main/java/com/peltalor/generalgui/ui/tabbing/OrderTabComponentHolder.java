package com.peltalor.generalgui.ui.tabbing;

import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;

/**
 * OrderTabComponentHolder is a special kind of TabComponentHolder
 * which gives more direct access to an OrderHandlingDockable.
 *
 */
public interface OrderTabComponentHolder extends TabComponentHolder 
{
	/**
	 * @param dockable the order handling dockable to associate with this holder.
	 */
	boolean setOrderDockable(OrderHandlingDockable dockable);
}
