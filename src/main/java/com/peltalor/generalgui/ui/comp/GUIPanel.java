package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.Utils;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A panel which can be used as a base for all GUI JPanels.<br>
 */

public class GUIPanel extends JPanel implements FontManaged
{
	// property fired when the font sizes change
	public static final String FONT_SIZES_PROPERTY = "fontSizes";
	public static final String SET_FONT_ACTION = "SetFontAction";

	// preferences
	private static final String FONT_KEY = "font";
	private static final String MAX_FONT_SIZE_KEY = "maxFontSize";
	private static final String MIN_FONT_SIZE_KEY = "minFontSize";

	private static final ResourceBundle bundle = ResourceBundle.getBundle ("com.peltalor.generalgui.ui.comp.component_resources");

	private static final Icon fontActionIcon = ImageManager.getLocalizedImageIcon (bundle, "SetFontActionIcon");

	// set of grid definitions shared by all GUIPanels
	private static final HashMap gridDefMap = new HashMap();

	private int minimumFontSize = -1;
	private int maximumFontSize = -1;
	private final HashMap actionMap = new HashMap();
	private SetFontAction setFontAction;

	/**
	 * Creates a GUIPanel with the specified font.
	 * If newFont is <code>null</code>, the default font 
	 * defined in <code>GUISettings</code> is used.
	 * @param newFont A new font, null to use the default font defined in <code>GUISettings</code>
	 */
	public GUIPanel (final Font newFont)
	{
		super.setFont (newFont);
		if (newFont == null)
		{
			setFont (GUISettings.getDisplaySettings ().getDefaultFont (), true);
		}

		this.setFontAction = new SetFontAction ();

		this.actionMap.put (SET_FONT_ACTION, this.setFontAction);

	}

	/**
	 * Returns false: this panel does not manage the fonts of its children.
	 */
	public boolean managesChildFonts ()
	{
		return false;
	}

	public int getMinimumFontSize ()
	{
		return this.minimumFontSize == -1 ? GUISettings.getDisplaySettings ().getMinimumFontSize () : this.minimumFontSize;
	}

	public int getMaximumFontSize ()
	{
		return this.maximumFontSize == -1 ? GUISettings.getDisplaySettings ().getMaximumFontSize () : this.maximumFontSize;
	}

	public void setMinimumFontSize (final int size)
	{
		if ((size == -1) || (size <= getMaximumFontSize ()))
		{
			this.minimumFontSize = size;
		}
		else
		{
			throw new IllegalArgumentException ("Min size must not be > max size");
		}
	}

	public void setMaximumFontSize (final int size)
	{
		if ((size == -1) || (size >= getMinimumFontSize ()))
		{
			this.maximumFontSize = size;
		}
		else
		{
			throw new IllegalArgumentException ("Max size must not be < min size");
		}
	}

	public void setFontSizes (final int min, final int max)
	{
		if (max < min)
		{
			throw new IllegalArgumentException ("Max size must not be < min size");
		}

		// only fire property change if the sizes actually changed
		final boolean eventRequired = (max != this.maximumFontSize) || (min != this.minimumFontSize);

		this.maximumFontSize = max;
		this.minimumFontSize = min;

		if (eventRequired)
		{
			firePropertyChange (FONT_SIZES_PROPERTY, null, null);
		}

		int currentSize = getFont ().getSize ();
		boolean change = false;

		if (currentSize < min)
		{
			currentSize = min;
			change = true;
		}

		if (currentSize > max)
		{
			currentSize = max;
			change = true;
		}

		if (change)
		{
			setFontSize (currentSize);
		}
	}

	public boolean isUsingDefaultFont ()
	{
		final Font font = getFont ();
		final Font defaultFont = getDefaultFont ();
		if ((font != null) && (defaultFont != null))
		{
			return (font.getStyle () == defaultFont.getStyle ()) && font.getName ().equals (defaultFont.getName ());
		}
		else
		{
			return false;
		}
	}

	public Font getDefaultFont ()
	{
		return GUISettings.getDisplaySettings ().getDefaultFont ();
	}

	public void setFontSize (final float size)
	{
		setFont (getFont ().deriveFont (size), true);
	}

	/**
	 * Set the font.
	 * If force is false, the current font is not null and {@link #isUsingDefaultFont()} is false,
	 * only the size of the new font is applied.
	 * Otherwise changes the font to the indicated value.
	 * <p>The new font may be adjusted to comply with get/setMinimumFontSize, etc.
	 * @param newFont The new font.
	 * @param force Set the new font regardless of what it is.
	 */
	public void setFont (final Font newFont, final boolean force)
	{
		Font aNewFont = newFont;

		// adjust the new font as needed
		int newSize = aNewFont.getSize ();
		if (force || (getFont () == null) || isUsingDefaultFont ())
		{
			final int maxFontSize = getMaximumFontSize ();
			final int minFontSize = getMinimumFontSize ();
			if (maxFontSize > 0)
			{
				if (newSize > maxFontSize)
				{
					newSize = maxFontSize;
					aNewFont = aNewFont.deriveFont ((float) newSize);
				}
				else if (newSize < minFontSize)
				{
					newSize = minFontSize;
					aNewFont = aNewFont.deriveFont ((float) newSize);
				}
			}
			super.setFont (aNewFont);
		}
		else
		{
			setFontSize (newSize);
		}
	}

	/**
	 * Set the font name and style based on newFont, keeping the current font size.
	 * Does not do anything unless the new font is different from the current font, excluding the size.
	 * @param newFont The new font.
	 */
	public void setFontNameAndStyle (final Font newFont)
	{
		final Font currentFont = getFont ();
		boolean update = true;
		Font nextFont = newFont;
		if (currentFont != null)
		{
			nextFont = newFont.deriveFont ((float) currentFont.getSize ());
			if (nextFont.equals (currentFont))
			{
				update = false;
			}
		}

		if (update)
		{
			super.setFont (nextFont);
		}
	}

	public void saveState (final Preferences node) throws BackingStoreException
	{
		node.put (FONT_KEY, Utils.encodeFont (getFont ()));
		node.putInt (MAX_FONT_SIZE_KEY, this.maximumFontSize);
		node.putInt (MIN_FONT_SIZE_KEY, this.minimumFontSize);
	}

	public void loadState (final Preferences node) throws BackingStoreException
	{
		this.minimumFontSize = node.getInt (MIN_FONT_SIZE_KEY, -1);
		this.maximumFontSize = node.getInt (MAX_FONT_SIZE_KEY, -1);
		final String encodedFont = node.get (FONT_KEY, null);
		if (encodedFont != null)
		{
			setFont (Utils.decodeFont (encodedFont), true);
		}

	}

	public BasicAction getAction (final String actionName)
	{
		return (BasicAction) this.actionMap.get (actionName);
	}

	class SetFontAction extends BasicAction
	{
		SetFontAction ()
		{
			super (bundle.getString (SET_FONT_ACTION), null);
			this.putValue (Action.SMALL_ICON, fontActionIcon);
			this.putValue (Action.SHORT_DESCRIPTION, bundle.getString ("SetFontActionToolTip"));
		}

		public void actionPerformed (final ActionEvent evt)
		{
			PanelFontDialogPane.displayDialog (GUIPanel.this);
		}

	}

}
