package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.FixAlgoUtil;
import com.peltalor.swingext.render.AbstractCompoundObjectTableCellRenderer;

/**
 * A MinuteTimeTableCellRenderer is the same as the {@link AbstractCompoundObjectTableCellRenderer},
 * except that if the value is an Integer, it is rendered as a formatted string.
 * @see com.peltalor.api.FixAlgoUtil#getFormattedValue
 */
public class MinuteTimeTableCellRenderer extends AbstractCompoundObjectTableCellRenderer {

    protected void setValue(Object value) {
        if (value instanceof Integer)
            value = FixAlgoUtil.getFormattedValue((Integer) value);
        super.setValue(value);
    }

}
