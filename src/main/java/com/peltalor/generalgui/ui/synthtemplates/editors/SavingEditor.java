package com.peltalor.generalgui.ui.synthtemplates.editors;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.generalgui.ui.synthtemplates.AbstractStrategyTableModel;
import com.peltalor.swingext.LocalImageIcon;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

/**
 * This editor, when doing the edit, will call the "saveStrategy" on the strategy table model to save the strategy. If
 * the template has an error state or the saving fails then a message is posted; the editing is then stopped.
 * 
 */
public class SavingEditor extends AbstractCellEditor implements TableCellEditor {

  public static final String COPYRIGHT = "Copyright (c) Sample Vendor Ltd 2000-2005";
  private static Logger logger = Logger.getLogger(SavingEditor.class);
  private JButton button;
  private Icon icon;
  private Icon disabledIcon;
  private Boolean savedState;
  private JTable table;
  private int row;

  public SavingEditor(LocalImageIcon icon) {
    this.icon = icon;

    // The following if handling is put there to handle the case when
    // there is a problem in the the locating a save image file. This
    // should allow the user to at least select the string save.
    // rather than having nothing.
    if (icon == null) {
      logger.error("Save Icon is null");
      button = new JButton("Save");
    } else {
      Image grayImage = GrayFilter.createDisabledImage(icon.getImage());
      disabledIcon = new ImageIcon(grayImage);

      button = new JButton(icon);
    }

    button.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        if (savedState == true) {
          AbstractStrategyTableModel stm = (AbstractStrategyTableModel) table.getModel();
          String errorState = stm.getStrategyTemplate(row).getErrorState();
          if (errorState != null) {
            MessagePoster.alert(errorState, ProMarkMessageSubTypes.USER_INPUT, 3);
            return;
          }

          // Try saving the template
          if (!stm.saveStrategy(row)) {
            MessagePoster.alert("Cannot save strategy", ProMarkMessageSubTypes.USER_INPUT,
              3);
          }
        }
        fireEditingStopped();
      }
    });
  }

  public Object getCellEditorValue() {
    return savedState;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    savedState = (Boolean) value;
    this.table = table;
    this.row = row;
    if (icon != null) {
      button.setIcon(savedState ? icon : disabledIcon);
    }
    button.setEnabled(savedState);

    return button;
  }
}
