/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): renders the name cell of a compound-object table: indented by the entry's level, with an expand/collapse icon for entries that have children. */
package com.peltalor.swingext.render;

import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTable;

import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

public class CompoundObjectNameRenderer extends AbstractCompoundObjectTableCellRenderer {

    private static final long serialVersionUID = 1L;

    /** Icon of a collapsed entry (its children hidden); its width is the indent of one level. */
    public static final Icon CLOSE_ICON = ImageManager.getLocalizedImageIcon(GuiUtils.getResourceBundle(),
            "TreeCollapsed_image");

    /** Icon of an expanded entry. */
    public static final Icon OPEN_ICON = ImageManager.getLocalizedImageIcon(GuiUtils.getResourceBundle(),
            "TreeExpanded_image");

    /** The table, row and column being rendered. */
    protected JTable tbl;
    protected int row;
    protected int column;

    /** The entry of the row being rendered, or null. */
    protected AbstractCompoundObjectTableModel.TableRowEntry tableRowEntry;

    protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
        this.tbl = tbl;
        this.row = row;
        this.column = column;
        this.tableRowEntry = getTableRowEntry(tbl, row);
    }

    /** Shows the name, indented by the entry's level, after the expand/collapse icon if the entry has children. */
    protected void setValue(Object value) {
        super.setValue(value);
        if (tableRowEntry == null) {
            return;
        }
        int level = Math.max(0, tableRowEntry.getCompoundEntryLevel());
        int indent = level * CLOSE_ICON.getIconWidth();
        AbstractCompoundObjectTableModel model = getCompoundModel(tbl);
        int modelRow = getModelRow(tbl, row);
        if (model != null && modelRow >= 0 && modelRow < model.getRowCount() && model.isExpandable(modelRow)) {
            setIcon(model.isExpanded(modelRow) ? OPEN_ICON : CLOSE_ICON, indent);
        } else {
            // leaves line up with the names of expandable entries
            setIcon(null, indent + CLOSE_ICON.getIconWidth() + 4);
        }
    }

    /**
     * @param rowHeight the height of the row
     * @param compoundEntryLevel the level of the entry
     * @return where the expand/collapse icon is, relative to the cell
     */
    public Rectangle getExpansionArea(int rowHeight, int compoundEntryLevel) {
        int w = CLOSE_ICON.getIconWidth();
        int h = CLOSE_ICON.getIconHeight();
        int x = getInsets().left + (insets != null ? insets.left : 0) + Math.max(0, compoundEntryLevel) * w;
        if (!isLeftToRight && table != null) {
            return null;
        }
        return new Rectangle(x, Math.max(0, (rowHeight - h) / 2), w, h);
    }
}
