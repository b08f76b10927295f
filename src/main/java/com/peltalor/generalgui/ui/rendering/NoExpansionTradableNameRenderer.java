package com.peltalor.generalgui.ui.rendering;

import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import javax.swing.JTable;

/**
 * A renderer for the TradableName that does not allow the user to expand it.
 * The rendering is done by the TradableNameRenderer as is, but the entry type
 * is changed to a leaf type entry so that it cannot be expanded.
 */
public class NoExpansionTradableNameRenderer extends TradableNameRenderer {

    /**
     * Override to set the entry type to leaf, as it should never be expanded.
     */
    @Override
    protected AbstractCompoundObjectTableModel.TableRowEntry getTableRowEntry(final JTable table, final int row) {
        final AbstractCompoundObjectTableModel.TableRowEntry tableRowEntry = super.getTableRowEntry(table, row);
        tableRowEntry.setEntryType(0); // leaf entry
        return tableRowEntry;
    }
}
