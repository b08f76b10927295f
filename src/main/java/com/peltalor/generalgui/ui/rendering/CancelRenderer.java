/*
 * Shows a localized cancel icon with no text in cells whose value is Boolean true; other cells get
 * their icon cleared.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer;

import java.util.ResourceBundle;

public class CancelRenderer extends AbstractCompoundObjectTableCellRenderer {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    protected void setValue(Object value)
    {
        boolean canCancel = false;
        if (value != null)
        {
            // Any non-null value is cast to Boolean, so another type throws ClassCastException.
            if (((Boolean) value).booleanValue())
                canCancel = true;
        }

        // The icon is cleared first so a reused renderer drops the previous cell's icon.
        setIcon(null);
        if (canCancel)
        {
            setText(null); // Show only the icon.
            setIcon(ImageManager.getLocalizedImageIcon(bundle, "Cancel_image"));
        }        
    }
	 
}
