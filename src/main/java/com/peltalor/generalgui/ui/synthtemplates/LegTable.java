package com.peltalor.generalgui.ui.synthtemplates;

import com.peltalor.api.TraderAccount;
import com.peltalor.util.font.FontManager;

import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Specialized table for the leg table. Its specialized aspect are :
 * 
 * <ul>
 * <li>Install the editors supplied by the leg table model
 * <li>Layout the table according to the column width
 * <li>Install Renderers.
 * </ul>
 */
public class LegTable extends JTable {

  public static final String COPYRIGHT = "Copyright (c) Sample Vendor Ltd 2000-2006";
  private static final long serialVersionUID = -1;
  private final AbstractLegTableModel legTableModel;
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
  private static TableCellRenderer accountRenderer = new DefaultTableCellRenderer() {

    protected void setValue(Object value) {
      if (value == null) {
        super.setValue(bundle.getString("StrategyTableNoAccount"));
      } else
        super.setValue(value);
    }
  };

  public LegTable(AbstractLegTableModel legTableModel) {
    super(legTableModel);
    this.legTableModel = legTableModel;

    initialiseEditors();

    initializeRenderers();

    initialiseColumnWidths();

    setRowHeight(FontManager.getDefaultFontSize() + 5);
  }

  /**
   * Installs the correct editors according to the leg table model.
   */
  private void initialiseEditors() {
    int count = getColumnModel().getColumnCount();
    for (int i = 0; i < count; i++) {
      TableCellEditor editor = legTableModel.getColumnEditor(i);
      if (editor != null) {
        TableColumn c = getColumnModel().getColumn(i);
        c.setCellEditor(editor);
      }
    }
  }

  private void initializeRenderers() {
    setDefaultRenderer(TraderAccount.class, accountRenderer);
  }

  /**
   * Do the initialization of the column width according to the leg table model.
   */
  private void initialiseColumnWidths() {
    int count = getColumnModel().getColumnCount();
    for (int i = 0; i < count; i++) {
      int columnWidth = legTableModel.getColumnWidth(i);
      if (columnWidth > 0) {
        TableColumn c = getColumnModel().getColumn(i);
        c.setPreferredWidth(columnWidth);
      }
    }
  }
}
