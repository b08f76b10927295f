/*
 * Renders an order cell as an icon showing whether the order can be sent as a market order. When
 * it can, the cell shows a localized icon with an empty tooltip; otherwise it shows no icon and a
 * "Cannot submit as Market" tooltip.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Order;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer;

import java.util.ResourceBundle;

public class GotoMarketRenderer extends AbstractCompoundObjectTableCellRenderer
{
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final String CANNOT_SUBMIT_TEXT = "Cannot submit as Market";
    private static final String EMPTY_TEXT = "";

    @Override
    protected void setValue(Object value)
    {
        // Text is always cleared, so the cell shows only the icon or nothing.
        setText(null);

        if (!(value instanceof Order))
        {
            setToolTipText(CANNOT_SUBMIT_TEXT);
            setIcon(null);
            return;
        }

        final Order o = (Order) value;
        // A missing order type is treated the same as a disallowed go-to-market. The null check
        // runs first.
        if ((o.getOrderType() == null) || !o.isGotoMarketAllowed())
        {
            setToolTipText(CANNOT_SUBMIT_TEXT);
            setIcon(null);
        }
        else
        {
            setIcon(ImageManager.getLocalizedImageIcon(bundle, "GotoMarket_image"));
            setToolTipText(EMPTY_TEXT);
        }
    }
}
