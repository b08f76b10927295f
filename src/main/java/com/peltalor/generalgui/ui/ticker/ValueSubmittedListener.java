package com.peltalor.generalgui.ui.ticker;

/**
 * Callback that refreshes the ticker panel for one display object.
 */
public interface ValueSubmittedListener {
	/**
	 * Updates the ticker panel for the given display object.
	 */
	public void updateTickerPanel(TickerDisplayObject displayObject);
}
