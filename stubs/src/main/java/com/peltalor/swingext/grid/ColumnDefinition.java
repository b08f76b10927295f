/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): the definition of one grid column: which model column it shows, its header, width, alignment, renderer and visibility. */
package com.peltalor.swingext.grid;

import javax.swing.SwingConstants;

public class ColumnDefinition {

    private final String tableModelColumnName;
    private String headerName;
    private int preferredWidth = 75;
    private int alignment = SwingConstants.LEADING;
    private String rendererClassName;
    private boolean visible = true;

    public ColumnDefinition(String tableModelColumnName) {
        this(tableModelColumnName, tableModelColumnName);
    }

    public ColumnDefinition(String tableModelColumnName, String headerName) {
        this.tableModelColumnName = tableModelColumnName;
        this.headerName = headerName;
    }

    /**
     * @param tableModelColumnName the name of the model column shown (TableModel.getColumnName)
     * @param headerName the header text
     * @param preferredWidth the width in pixels
     * @param alignment a SwingConstants horizontal alignment
     * @param rendererClassName the class name of the cell renderer, or null for the table's default
     * @param visible whether the column shows at first
     */
    public ColumnDefinition(String tableModelColumnName, String headerName, int preferredWidth, int alignment,
            String rendererClassName, boolean visible) {
        this(tableModelColumnName, headerName);
        this.preferredWidth = preferredWidth;
        this.alignment = alignment;
        this.rendererClassName = rendererClassName;
        this.visible = visible;
    }

    public String getTableModelColumnName() {
        return tableModelColumnName;
    }

    public String getHeaderName() {
        return headerName != null ? headerName : tableModelColumnName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    public void setPreferredWidth(int preferredWidth) {
        this.preferredWidth = preferredWidth;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public String getRendererClassName() {
        return rendererClassName;
    }

    public void setRendererClassName(String rendererClassName) {
        this.rendererClassName = rendererClassName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String toString() {
        return "ColumnDefinition[" + tableModelColumnName + "]";
    }
}
