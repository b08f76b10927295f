/*
 * Table cell editor that shows a cell's colour on a borderless button and opens a modal
 * colour-chooser dialog on click. getTableCellEditorComponent loads the cell value into the button
 * and chooser; clicking shows the dialog; its OK button, handled by this same listener, copies the
 * chosen colour; editing then stops so the table reads it through getCellEditorValue.
 */
package com.peltalor.generalgui.ui.synthtemplates.editors;

import com.peltalor.swingext.GuiUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Provides the user with a simple colour editor.
 */
public class ColourEditor
  extends AbstractCellEditor
  implements TableCellEditor,
  ActionListener {

  public static final String COPYRIGHT = "Copyright (c) Sample Vendor Ltd 2000-2005";
  private Color theColour;
  private JButton button = new JButton();
  private JColorChooser colorChooser;
  private JDialog dialog;

  public ColourEditor() {
    button.addActionListener(this);
    button.setBorderPainted(false);
    colorChooser = new JColorChooser();
    colorChooser.setPreviewPanel(new JPanel());
    // This editor is the OK listener and cancel has none, so on cancel theColour keeps the value
    // loaded from the cell.
    dialog = JColorChooser.createDialog(button, "Select Colour", true, colorChooser, this, null);
    GuiUtils.configureJDialogWorkarounds(dialog);
  }

  public void actionPerformed(ActionEvent ae) {
    if (button == ae.getSource()) {
      // The dialog is modal, so this call returns only after it closes, when any OK handling has
      // already set theColour.
      dialog.setVisible(true);

      // Make the renderer reflect the selected colour
      fireEditingStopped();
    } else {
      theColour = colorChooser.getColor();
    }
  }

  public Object getCellEditorValue() {
    return theColour;
  }

  public Component getTableCellEditorComponent(JTable table,
                                               Object currentColour,
                                               boolean isSelected,
                                               int row,
                                               int column) {
    theColour = (Color) currentColour;

    button.setBackground(theColour);
    colorChooser.setColor(theColour);
    return button;
  }
}
