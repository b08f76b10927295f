package com.peltalor.generalgui.ui.synthtemplates;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * The table model of the leg table of a template manager window: one row per leg of the strategy
 * template selected in the strategy table. The strategy table model hands it the legs with
 * {@link #setLegs}; subclasses define the columns and what a leg shows in them.
 */
public abstract class AbstractLegTableModel extends AbstractTableModel {

  public static final String COPYRIGHT = "Copyright (c) Sample Vendor Ltd 2000-2006";

  private static final long serialVersionUID = -1;

  private final List<Object> legs = new ArrayList<Object>();

  private StrategyTemplate strategyTemplate;

  /**
   * Shows the legs of a strategy template.
   *
   * @param template the template whose legs are shown, null for none
   * @param newLegs its legs, in their order
   */
  public void setLegs(StrategyTemplate template, List<?> newLegs) {
    strategyTemplate = template;
    legs.clear();
    if (template != null && newLegs != null) {
      legs.addAll(newLegs);
    }
    fireTableDataChanged();
  }

  /**
   * @return the template whose legs are shown, null for none
   */
  public StrategyTemplate getStrategyTemplate() {
    return strategyTemplate;
  }

  /**
   * @return the leg shown in the row
   */
  public Object getLeg(int row) {
    return legs.get(row);
  }

  public int getRowCount() {
    return legs.size();
  }

  /**
   * @return whether the leg in the row may be deleted: not when the template is restricted
   */
  public boolean canDelete(int row) {
    return strategyTemplate != null && !strategyTemplate.isRestricted() && row >= 0 && row < legs.size();
  }

  /**
   * @return the editor of the column, null for the table's default editor
   */
  public TableCellEditor getColumnEditor(int column) {
    return null;
  }

  /**
   * @return the preferred width of the column, 0 or less for the table's default
   */
  public int getColumnWidth(int column) {
    return 0;
  }
}
