/*
 * A disposable ticker subscription that can also remove itself from a TickerModel.
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.generalgui.ui.ticker.model.TickerModel;
import com.peltalor.util.Disposable;

public interface SubscriptionItem extends Disposable
{
	public abstract void remove(TickerModel model);
}
