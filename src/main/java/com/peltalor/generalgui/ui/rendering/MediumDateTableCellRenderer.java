/*
 * Formats Date cell values as medium-length date and time, and passes null to the superclass for
 * any other value.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer;

import java.text.DateFormat;
import java.util.Date;

public class MediumDateTableCellRenderer extends AbstractCompoundObjectTableCellRenderer
{
    /**
     * Uses the default locale and is one DateFormat shared by all instances.
     */
    private final static DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    protected void setValue(Object value)
    {
        if (value instanceof Date)
            value = format.format((Date)value);
        else
            value = null;
        super.setValue(value);
    }
}
