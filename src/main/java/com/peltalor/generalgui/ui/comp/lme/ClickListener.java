/*
 * Callback for a right click at a given point on a component.
 */
package com.peltalor.generalgui.ui.comp.lme;

import java.awt.Component;

public interface ClickListener {
	public void rightClick(PromptSelector promptSelector, Component component, int x, int y);
}
