package com.peltalor.generalgui.ui.rendering;

import com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer;

/**
 * This renderer 'nulls' out a table's column by always rendering an empty string.
 */

public class NullTableCellRenderer extends AbstractCompoundObjectTableCellRenderer
{
    protected void setValue(Object value)
    {
        super.setValue("");
    }
}
