/*
 * Shows a right-aligned up-arrow icon, taken from the component resource bundle, in any cell whose
 * value is non-null, and no icon for null.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.ExtendedCellRenderer;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Renderer showing an up arrow icon for cells with a non-null value.
 */

public class IncrementTableCellRenderer extends ExtendedCellRenderer
{
    private static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    public static final String ICON_NAME = "Up_image";

    protected void setValue(Object value)
    {
        if (value == null)
        {
            setIcon(null);
        }
        else
        {
            // Alignment is set only on this branch.
            setAlignment(SwingConstants.RIGHT);
            setIcon(getIcon());
        }
    }

    public Icon getIcon()
    {
        // Looks the localized icon up from the bundle on every call instead of caching it.
        return ImageManager.getLocalizedImageIcon(compBundle, ICON_NAME);
    }
}
