package com.peltalor.generalgui.ui.comp;

import java.awt.Color;

import javax.swing.Action;

/**
 * Pull all button.
 */
@SuppressWarnings("serial")
public class PullAllButton extends ColorButton
{

	private static final Color ENABLED_BACKGROUND_COLOR = new Color(255,50,50);	
	private static final Color FOREGROUND_COLOR = Color.WHITE;

	/**
	 * Construct button from the given action
	 */
	public PullAllButton(Action action)
	{
		super(action);
		setBackground(ENABLED_BACKGROUND_COLOR);
		setForeground(FOREGROUND_COLOR);
		setFocusPainted(false);
	}

	/**
	 * Sets the enabled state of the button.
	 * 
	 * @param enabled
	 *            The enabled state to apply to the button.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		setContentAreaFilled(enabled);
		super.setEnabled(enabled);
	}
}
