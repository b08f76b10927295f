/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a table column made from a column definition, with an alignment and an optional filter. */
package com.peltalor.swingext.grid;

import javax.swing.table.TableColumn;

public class ExtendedTableColumn extends TableColumn {

    private static final long serialVersionUID = 1L;

    private final ColumnDefinition columnDefinition;
    private int alignment;
    private Object columnFilter;
    private boolean visible;

    public ExtendedTableColumn(ColumnDefinition definition, int modelIndex) {
        super(modelIndex, definition.getPreferredWidth());
        this.columnDefinition = definition;
        this.alignment = definition.getAlignment();
        this.visible = definition.isVisible();
        setIdentifier(definition.getTableModelColumnName());
        setHeaderValue(definition.getHeaderName());
    }

    public ColumnDefinition getColumnDefinition() {
        return columnDefinition;
    }

    /** @return the SwingConstants horizontal alignment of the column's cells */
    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** @return the filter of the column (what a filter popup on its header filters), or null */
    public Object getColumnFilter() {
        return columnFilter;
    }

    public void setColumnFilter(Object columnFilter) {
        this.columnFilter = columnFilter;
    }

    /** @return whether the column is shown in its grid */
    public boolean isVisible() {
        return visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }
}
