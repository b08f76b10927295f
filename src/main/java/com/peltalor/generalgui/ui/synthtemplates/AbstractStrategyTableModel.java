package com.peltalor.generalgui.ui.synthtemplates;

import com.peltalor.api.Tradable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The table model of the strategy table of a template manager window: one row per strategy
 * template. It keeps the templates in the table's order and which of them were modified and not
 * saved yet, and shows the legs of the selected template in the leg table model.
 * <p>
 * Subclasses define the columns and the kind of template: how templates are loaded, created,
 * copied, saved and deleted, and how their legs are read and changed.
 */
public abstract class AbstractStrategyTableModel extends AbstractTableModel {

  public static final String COPYRIGHT = "Copyright (c) Sample Vendor Ltd 2000-2006";

  private static final long serialVersionUID = -1;

  private final List<StrategyTemplate> templates = new ArrayList<StrategyTemplate>();

  /** The modified templates that have not been saved. */
  private final List<StrategyTemplate> modified = new ArrayList<StrategyTemplate>();

  private final AbstractLegTableModel legTableModel;

  /**
   * @param legTableModel the model of the leg table, which shows the legs of the selected template
   */
  protected AbstractStrategyTableModel(AbstractLegTableModel legTableModel) {
    this.legTableModel = legTableModel;
  }

  /**
   * @return the saved templates, in the order shown
   */
  protected abstract List<? extends StrategyTemplate> loadStrategyTemplates();

  /**
   * @return a new, empty template
   */
  protected abstract StrategyTemplate createStrategyTemplate();

  /**
   * @return a new template with the name (changed to be new) and the legs of the given one
   */
  protected abstract StrategyTemplate createCopy(StrategyTemplate template);

  /**
   * Saves the template.
   * @return true when it was saved
   */
  protected abstract boolean storeStrategy(StrategyTemplate template);

  /**
   * Deletes the saved template (a template that was never saved needs nothing).
   * @return true when it was deleted
   */
  protected abstract boolean deleteStrategy(StrategyTemplate template);

  /**
   * @return the legs of the template, in their order
   */
  protected abstract List<?> getLegs(StrategyTemplate template);

  /**
   * Adds the tradable as a new leg of the template.
   * @return true when it was added
   */
  protected abstract boolean addLeg(StrategyTemplate template, Tradable tradable);

  /**
   * Removes the leg at the index from the template.
   */
  protected abstract void removeLeg(StrategyTemplate template, int legIndex);

  /**
   * @return why the tradables cannot be added to the template in the row, null when they can
   */
  public abstract String canAddTradables(int row, List<? extends Tradable> tradables);

  /**
   * Discards all changes: shows the saved templates again.
   */
  public void initialize() {
    templates.clear();
    modified.clear();
    List<? extends StrategyTemplate> saved = loadStrategyTemplates();
    if (saved != null) {
      templates.addAll(saved);
    }
    legTableModel.setLegs(null, null);
    fireTableDataChanged();
  }

  public int getRowCount() {
    return templates.size();
  }

  /**
   * @return the template in the row, null when there is no such row
   */
  public StrategyTemplate getStrategyTemplate(int row) {
    return row >= 0 && row < templates.size() ? templates.get(row) : null;
  }

  /**
   * @return the modified templates that have not been saved, in the table's order
   */
  public List<StrategyTemplate> getModifiedStrategies() {
    List<StrategyTemplate> list = new ArrayList<StrategyTemplate>();
    for (StrategyTemplate template : templates) {
      if (modified.contains(template)) {
        list.add(template);
      }
    }
    return list;
  }

  /**
   * @return whether the template in the row was modified and not saved
   */
  public boolean isModified(int row) {
    StrategyTemplate template = getStrategyTemplate(row);
    return template != null && modified.contains(template);
  }

  /**
   * Marks the template in the row as modified.
   */
  public void tradableModified(int row) {
    StrategyTemplate template = getStrategyTemplate(row);
    if (template != null) {
      if (!modified.contains(template)) {
        modified.add(template);
      }
      fireTableRowsUpdated(row, row);
    }
  }

  /**
   * Inserts a new, modified template at the row.
   */
  public void insertNewStrategyTemplate(int row) {
    row = Math.max(0, Math.min(row, templates.size()));
    StrategyTemplate template = createStrategyTemplate();
    templates.add(row, template);
    modified.add(template);
    fireTableRowsInserted(row, row);
  }

  /**
   * Inserts a copy of the template in the row after it.
   */
  public void copyStrategyTemplate(int row) {
    StrategyTemplate template = getStrategyTemplate(row);
    if (template == null) {
      return;
    }
    StrategyTemplate copy = createCopy(template);
    if (copy != null) {
      templates.add(row + 1, copy);
      modified.add(copy);
      fireTableRowsInserted(row + 1, row + 1);
    }
  }

  /**
   * Deletes the template in the row, if it may be removed.
   */
  public void removeStrategyTemplate(int row) {
    StrategyTemplate template = getStrategyTemplate(row);
    if (template == null || !template.isRemovable() || !deleteStrategy(template)) {
      return;
    }
    templates.remove(row);
    modified.remove(template);
    if (legTableModel.getStrategyTemplate() == template) {
      legTableModel.setLegs(null, null);
    }
    fireTableRowsDeleted(row, row);
  }

  /**
   * Saves the template in the row.
   * @return true when it was saved
   */
  public boolean saveStrategy(int row) {
    return saveStrategy(getStrategyTemplate(row));
  }

  /**
   * Saves the template unless it is in error; it is then no longer modified.
   * @return true when it was saved
   */
  public boolean saveStrategy(StrategyTemplate template) {
    if (template == null || template.getErrorState() != null || !storeStrategy(template)) {
      return false;
    }
    modified.remove(template);
    int row = templates.indexOf(template);
    if (row >= 0) {
      fireTableRowsUpdated(row, row);
    }
    return true;
  }

  /**
   * Shows the legs of the template in the row in the leg table (none without a template).
   */
  public void setTradablesOfStrategy(int row) {
    StrategyTemplate template = getStrategyTemplate(row);
    legTableModel.setLegs(template, template == null ? null : getLegs(template));
  }

  /**
   * Adds the tradable as a leg of the template in the row, which is then modified.
   */
  public void addTradableToStrategy(int row, Tradable tradable) {
    StrategyTemplate template = getStrategyTemplate(row);
    if (template == null || template.isRestricted() || !addLeg(template, tradable)) {
      return;
    }
    tradableModified(row);
    setTradablesOfStrategy(row);
  }

  /**
   * Removes the legs in the given (ascending) leg rows from the template in the row, which is then modified.
   */
  public void deleteTradablesOfStrategy(int row, int[] legRows) {
    StrategyTemplate template = getStrategyTemplate(row);
    if (template == null || template.isRestricted() || legRows == null || legRows.length == 0) {
      return;
    }
    for (int i = legRows.length - 1; i >= 0; i--) {
      removeLeg(template, legRows[i]);
    }
    tradableModified(row);
    setTradablesOfStrategy(row);
  }

  /**
   * Sorts the templates by the values of the column (text ignoring case).
   */
  public void sortColumn(final int column, final boolean ascending) {
    if (column < 0 || column >= getColumnCount()) {
      return;
    }
    // read the values first: the rows change while the list is sorted
    final Map<StrategyTemplate, Object> values = new IdentityHashMap<StrategyTemplate, Object>();
    for (int row = 0; row < templates.size(); row++) {
      values.put(templates.get(row), getValueAt(row, column));
    }
    Collections.sort(templates, new Comparator<StrategyTemplate>() {
      public int compare(StrategyTemplate t1, StrategyTemplate t2) {
        int result = compareValues(values.get(t1), values.get(t2));
        return ascending ? result : -result;
      }
    });
    fireTableDataChanged();
  }

  private static int compareValues(Object v1, Object v2) {
    if (v1 == null || v2 == null) {
      return v1 == null ? (v2 == null ? 0 : -1) : 1;
    }
    if (v1 instanceof String && v2 instanceof String) {
      return ((String) v1).compareToIgnoreCase((String) v2);
    }
    if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
      return ((Comparable) v1).compareTo(v2);
    }
    return v1.toString().compareToIgnoreCase(v2.toString());
  }

  /**
   * @return the editor of the column, null for the table's default editor
   */
  public TableCellEditor getColumnEditor(int column) {
    return null;
  }

  /**
   * @return the renderer of the column in the table, null for the table's default renderer
   */
  public TableCellRenderer getColumnRenderer(int column, JTable table) {
    return null;
  }
}
