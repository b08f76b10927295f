/*
 * A TradeAction that can also add and remove its component-deactivate property listeners on a
 * given TimerPanel.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.swingext.TimerPanel;

public interface TradeActionExtension extends TradeAction
{
	public void addComponentDeactivatePropertyListeners(TimerPanel timerPanel);

	public void removeComponentDeactivatePropertyListeners(TimerPanel timerPanel);
}
