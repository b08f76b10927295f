package com.peltalor.generalgui.ui.tabbing;

import javax.swing.JPanel;

/**
 * This abstract class provides a default implementation of the getPanel method,
 * which returns null.
 *
 */

public abstract class AbstractTabCreator implements TabbableComponent.TabCreator 
{
	public JPanel getPanel() 
	{
		return null;
	}
}
