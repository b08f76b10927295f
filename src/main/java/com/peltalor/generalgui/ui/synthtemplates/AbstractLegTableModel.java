package com.peltalor.generalgui.ui.synthtemplates;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * The table model of the leg table of a template manager window: one row per leg of the strategy
 * template selected in the strategy table. Subclasses define the columns and what a leg shows in
 * them.
 */
public abstract class AbstractLegTableModel extends AbstractTableModel {

  private static final long serialVersionUID = -1;

  /**
   * @return whether the leg in the row may be deleted
   */
  public abstract boolean canDelete(int row);

  /**
   * @return the editor of the column, null for the table's default editor
   */
  public abstract TableCellEditor getColumnEditor(int column);

  /**
   * @return the preferred width of the column, 0 or less for the table's default
   */
  public abstract int getColumnWidth(int column);
}
