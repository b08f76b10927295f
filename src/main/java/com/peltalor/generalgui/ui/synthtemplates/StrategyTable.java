package com.peltalor.generalgui.ui.synthtemplates;

import com.peltalor.util.font.FontManager;

import java.util.HashSet;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Standard table for the strategy table. Its specialized aspect are :
 * <ul>
 * <li>Ensure row (or strategy) name uniqueness in the model.
 * <li>Do the layout/creation of the different editors.
 * <li>Do the layout/creation of the different renderers.
 * <li>Do event management
 * </ul>
 */
public class StrategyTable extends JTable {

  private static final long serialVersionUID = -419979561154776033L;
  public static final String COPYRIGHT = "Copyright (c) Sample Vendor Ltd 2000-2006";
  public static final String TEMPLATE_DELETED = "TemplateDeleted";
  public static final String TEMPLATE_INSERTED = "TemplateInserted";
  public static final String TEMPLATE_UPDATED = "TemplateUpdated";
  public static final String TABLE_UPDATED = "TableUpdated";
  private final AbstractStrategyTableModel strategyTableModel;

  public StrategyTable(AbstractStrategyTableModel strategyTableModel) {
    super(strategyTableModel);
    this.strategyTableModel = strategyTableModel;
    // Swing client property that ends the edit when focus leaves the table, so a half-typed value
    // does not stay open.
    putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    initialiseEditors();
    initialiseRenderers();

    // Five pixels of padding over the font size, so a 12 point font gives 17 pixel rows.
    setRowHeight(FontManager.getDefaultFontSize() + 5);
  }

  /**
   * Called to inform the table that a table changed has occured. This method basiclly fires
   * various property change to inform listeners about the change. If the name of a strategy changes
   * we need to ensure its uniqueness.
   */
  public void tableChanged(TableModelEvent e) {
    // Let the view update first so listeners and the uniqueness check see the new rows.
    super.tableChanged(e);

    if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
      firePropertyChange(TABLE_UPDATED, e.getFirstRow(), e.getLastRow());
    } else {
      // Deleted rows no longer exist in the model, so there is no name left to check.
      if (e.getType() != TableModelEvent.DELETE) {
        // Events for the whole table carry Integer.MAX_VALUE as the last row, so the loop stops at
        // the model's last real row.
        int last = Math.min(e.getLastRow(), getModel().getRowCount() - 1);
        for (int row = e.getFirstRow(); row <= last; row++) {
          ensureRowNameUniqueness(row);
        }
      }
      switch (e.getType()) {
        case TableModelEvent.DELETE:
          // An old value of -1 differs from any row index, so the change event is always
          // delivered.
          firePropertyChange(TEMPLATE_DELETED, -1, e.getFirstRow());
          break;

        case TableModelEvent.INSERT:
          firePropertyChange(TEMPLATE_INSERTED, -1, e.getFirstRow());
          break;

        case TableModelEvent.UPDATE:
          firePropertyChange(TEMPLATE_UPDATED, -1, e.getFirstRow());
          break;

        default:
          break;
      }
    }
  }

  /**
   * Ensure that the name of the strategy supplied is unique.
   *
   * @param row
   */
  private void ensureRowNameUniqueness(int row) {
    String newName = (String) getModel().getValueAt(row, 0);
    if (newName != null) {
      newName = newName.trim();
      HashSet names = new HashSet();
      // Every other row's name is collected, so a row does not clash with its own name.
      for (int i = 0; i < getRowCount(); i++) {
        if (i != row)
          names.add(getValueAt(i, 0));
      }
      String tmpNewName = newName;
      if (names.contains(newName)) {
        // Suffixes start at 2, so a second "Orders" becomes "Orders (2)", or "Orders (3)" if that
        // is taken.
        int i = 2;
        while (names.contains(newName)) {
          newName = tmpNewName + " (" + i + ")";
          i++;
        }
        // Only written back when renamed, so an unclashed name keeps its spacing, and any event
        // from this write finds it unique.
        super.setValueAt(newName, row, 0);
      }
    }
  }

  /**
   * Asks the table model for the cell editors for the various columns and installs them.
   */
  private void initialiseEditors() {
    int count = getColumnModel().getColumnCount();
    for (int i = 0; i < count; i++) {
      // Columns with no editor from the model keep the table's default editor.
      TableCellEditor editor = strategyTableModel.getColumnEditor(i);
      if (editor != null) {
        TableColumn c = getColumnModel().getColumn(i);
        c.setCellEditor(editor);
      }
    }
  }

  /**
   * As with the editors ask the table model for the renderers and installs them.
   */
  private void initialiseRenderers() {
    int count = getColumnModel().getColumnCount();
    for (int i = 0; i < count; i++) {
      TableCellRenderer renderer = strategyTableModel.getColumnRenderer(i, this);
      if (renderer != null) {
        TableColumn c = getColumnModel().getColumn(i);
        c.setCellRenderer(renderer);
      }
    }
  }
}
