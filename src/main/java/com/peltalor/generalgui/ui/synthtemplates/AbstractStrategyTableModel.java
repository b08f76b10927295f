package com.peltalor.generalgui.ui.synthtemplates;

import com.peltalor.api.Tradable;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The table model of the strategy table of a template manager window: one row per strategy
 * template. Subclasses define the columns and the kind of template: how templates are loaded,
 * created, copied, saved and deleted, and which legs they have.
 */
public abstract class AbstractStrategyTableModel extends AbstractTableModel {

  private static final long serialVersionUID = -1;

  /**
   * Discards all changes: shows the saved templates again.
   */
  public abstract void initialize();

  /**
   * @return the template in the row
   */
  public abstract StrategyTemplate getStrategyTemplate(int row);

  /**
   * @return the modified templates that have not been saved
   */
  public abstract List<StrategyTemplate> getModifiedStrategies();

  /**
   * Marks the template in the row as modified.
   */
  public abstract void tradableModified(int row);

  /**
   * Inserts a new template at the row.
   */
  public abstract void insertNewStrategyTemplate(int row);

  /**
   * Inserts a copy of the template in the row.
   */
  public abstract void copyStrategyTemplate(int row);

  /**
   * Deletes the template in the row.
   */
  public abstract void removeStrategyTemplate(int row);

  /**
   * Saves the template in the row.
   * @return true when it was saved
   */
  public boolean saveStrategy(int row) {
    return saveStrategy(getStrategyTemplate(row));
  }

  /**
   * Saves the template.
   * @return true when it was saved
   */
  public abstract boolean saveStrategy(StrategyTemplate template);

  /**
   * Shows the legs of the template in the row in the leg table.
   */
  public abstract void setTradablesOfStrategy(int row);

  /**
   * @return why the tradables cannot be added to the template in the row, null when they can
   */
  public abstract String canAddTradables(int row, List<? extends Tradable> tradables);

  /**
   * Adds the tradable as a leg of the template in the row.
   */
  public abstract void addTradableToStrategy(int row, Tradable tradable);

  /**
   * Removes the legs in the given (ascending) leg rows from the template in the row.
   */
  public abstract void deleteTradablesOfStrategy(int row, int[] legRows);

  /**
   * Sorts the templates by the values of the column.
   */
  public abstract void sortColumn(int column, boolean ascending);

  /**
   * @return the editor of the column, null for the table's default editor
   */
  public abstract TableCellEditor getColumnEditor(int column);

  /**
   * @return the renderer of the column in the table, null for the table's default renderer
   */
  public abstract TableCellRenderer getColumnRenderer(int column, JTable table);
}
