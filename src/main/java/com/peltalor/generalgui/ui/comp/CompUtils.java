/*
 * Pushes a font down a component tree, recursing into child containers. Each child's original
 * boldness is stored once in its "WasBold" client property, so bold components stay bold when a
 * plain font is applied. FontManaged components clamp the size and can stop the recursion below
 * themselves.
 */
package com.peltalor.generalgui.ui.comp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JComponent;

public class CompUtils
{
	/**
	 * A container that manages its children's fonts gets no changes below it.
	 */
	public static void applyFont(final Container cont, final Font font)
	{
		if (cont instanceof FontManaged)
		{
			if (((FontManaged)cont).managesChildFonts())
			{
				return;
			}
		}
		
		float fontSize = font.getSize();
		Component[] comps = cont.getComponents();
		
		int n = comps.length;
		
		for (int i = 0; i < n; i++)
		{
			Component comp = comps[i];
			boolean stopHere = false;
			
			Font targetFont = font;
			
			boolean wasBold = false;
			
			if (comp instanceof JComponent)
			{
				// Recorded only on the first visit, so later calls keep the boldness the component
				// had before any font was applied.
				Boolean bool = (Boolean)((JComponent)comp).getClientProperty("WasBold");
				if (bool == null)
				{
					Font oldFont = comp.getFont();
					if (oldFont != null)
						wasBold = oldFont.isBold();
					((JComponent)comp).putClientProperty("WasBold", wasBold ? Boolean.TRUE : Boolean.FALSE);
				}
				else
				{
					wasBold = bool.booleanValue();
				}
			}
			
			if (wasBold && !targetFont.isBold())
			{
				int style = Font.BOLD | (targetFont.isItalic() ? Font.ITALIC : 0);
				targetFont = targetFont.deriveFont(style);
			}
			
			float newFontSize = fontSize;
			if (comp instanceof FontManaged)
			{
				FontManaged fontManaged = ((FontManaged)comp);
				stopHere = fontManaged.managesChildFonts();
				int minSize = fontManaged.getMinimumFontSize();
				int maxSize = fontManaged.getMaximumFontSize();
				// Sizes are compared as ints, and a maximum of zero or less means no upper bound:
				// size 10 with minimum 12 becomes 12, and size 16 with maximum 14 becomes 14.
				if ((int)fontSize < minSize)
				{
					newFontSize = minSize;
				}
				if (maxSize > 0 && (int)fontSize > maxSize)
				{
					newFontSize = maxSize;
				}
				if (newFontSize != fontSize)
				{
					targetFont = targetFont.deriveFont(newFontSize);
				}
			}
			comp.setFont(targetFont);
			// The clamped font is passed on, so children of a clamped component start from its
			// size.
			if (comp instanceof Container && !stopHere)
				applyFont((Container)comp, targetFont);
		}
	}
}
