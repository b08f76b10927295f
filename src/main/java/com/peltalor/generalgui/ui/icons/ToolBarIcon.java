/*
 * Wraps another icon in a fixed square that is 48 pixels when ScreenAdapter.is4kDispaly() is true
 * and 24 otherwise, and centres the inner icon in it. In the rollover or pressed state it first
 * fills a rounded background, gray when pressed and light gray otherwise. The state is fixed at
 * construction, so each state needs its own instance.
 */
package com.peltalor.generalgui.ui.icons;

import com.peltalor.util.font.ScreenAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;

public class ToolBarIcon implements Icon
{
	private Icon icon;
	private boolean isRollover;
	private boolean isPressed;
	
	/**
	 * Evaluated once when the class loads.
	 */
	private static final int SIZE = ScreenAdapter.is4kDispaly() ? 48 : 24;
	
	public ToolBarIcon(Icon icon, boolean rollover, boolean pressed)
	{
		this.icon = icon;
		isRollover = rollover;
		isPressed = pressed;
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		if(isRollover || isPressed)
		{
			// The corner arcs are half the square, 12 pixels at size 24.
			Shape background = new RoundRectangle2D.Double(x, y, SIZE, SIZE, SIZE/2, SIZE/2);
			g2.setColor(isPressed ? Color.GRAY : Color.LIGHT_GRAY);
			g2.fill(background);
		}
		
		// With SIZE 24 and a 16-pixel icon, the offset is (24-16)/2 = 4. An icon larger than SIZE
		// gets a negative offset and overhangs the square.
		int x2 = x + (SIZE - icon.getIconWidth()) / 2;
		int y2 = y + (SIZE - icon.getIconHeight()) / 2;
		
		icon.paintIcon(c, g, x2, y2 );
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
	}
	
	public int getIconWidth() { return SIZE; }
	public int getIconHeight() { return SIZE; }
}
