/*
 * Shows a context menu for the prompt selector's tradable at the clicked position and does nothing
 * when there is no tradable.
 */
package com.peltalor.generalgui.ui.comp.lme;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.util.PropertyChangeSource;

import java.awt.Component;
import java.util.ArrayList;

public class TradableContextMenuOnRightClick implements ClickListener {
	
	private TradableContextMenu menu;

	public void rightClick(PromptSelector promptSelector, Component component, int x, int y) {
		Tradable tradable = promptSelector.getTradable();
		if ( tradable != null ) {
			ArrayList<PropertyChangeSource> tradableList = new ArrayList<PropertyChangeSource>();
			((ArrayList) tradableList).add(tradable);
			// The menu is built on the first right-click and reused, with its items replaced each
			// time by a one-element list.
			if ( menu ==  null ) {
				menu = new TradableContextMenu();
			}
			menu.setItems(tradableList);
			menu.show(component, x, y);
		}
	}

}
