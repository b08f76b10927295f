/*
 * Stacks several icons into one by painting each at its own offset from the paint origin, in the
 * order they were added, so later icons cover earlier ones; each add refreshes the cached size.
 */
package com.peltalor.generalgui.ui.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class CompositeIcon implements Icon
{
	private static class Bundle
	{
		public Icon icon;
		public Point topLeft;
		
		public Bundle(Icon icon, Point topLeft)
		{
			this.icon = icon;
			this.topLeft = topLeft;
		}
	};
	
	List<Bundle> bundles = new ArrayList<Bundle>();
	
	int cachedWidth = 0;
	int cachedHeight = 0;
	
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		for(Bundle b : bundles)
		{
			// Each entry's offset is added to the caller's origin, so the offsets are relative to
			// the composite's top-left corner.
			b.icon.paintIcon(c, g, x+b.topLeft.x, y+b.topLeft.y);
		}
	}
	
	public CompositeIcon addIcon(Icon icon)
	{
		return addIcon(icon, new Point(0,0));
	}
	
	public CompositeIcon addIcon(Icon icon, Point topLeft)
	{
		bundles.add(new Bundle(icon, topLeft));
		updateCache();
		return this;
	}

	/**
	 * The size is the furthest right and bottom edge of any entry; for example, a 6-wide icon at x
	 * 0 and another at x 4 give width 10. Starting from 0 means an empty list yields 0 by 0 and
	 * negative offsets never widen it.
	 */
	private void updateCache()
	{
		int minWidth = 0;
		int minHeight = 0;
		
		for(Bundle b : bundles)
		{
			int w = b.topLeft.x + b.icon.getIconWidth();
			if(minWidth < w) minWidth = w;
			
			int h = b.topLeft.y + b.icon.getIconHeight();
			if(minHeight < h) minHeight = h;
		}
		
		cachedWidth = minWidth;
		cachedHeight = minHeight;
	}
	
	public int getIconWidth() { return cachedWidth; }
	public int getIconHeight() { return cachedHeight; }
}
