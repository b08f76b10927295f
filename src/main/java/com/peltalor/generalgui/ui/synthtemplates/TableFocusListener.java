package com.peltalor.generalgui.ui.synthtemplates;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTable;

/**
 * <p>A focus listener for a table.  When the table loses focus while editing, the current cell
 * editor gets a one-off listener so that, once the editor itself loses focus, the edit in the
 * cell is canceled rather than committed.
 */

public final class TableFocusListener implements FocusListener {
  public final static String COPYRIGHT = "Copyright (c) Sample Vendor Ltd 2000-2005";


  public void focusGained(FocusEvent e) {
  }

  public void focusLost(FocusEvent e) {
    // Only register this on a JTable, since the source is cast without a check.
    final JTable t = (JTable) e.getSource();
    if (!t.isEditing())
      return;
    final int editingRow = t.getEditingRow();
    final int editingColumn = t.getEditingColumn();
    final Component c = t.getEditorComponent();
    // The listener removes itself after its first call, so only the next focus loss of the editor
    // cancels.
    final FocusListener tmpEditorFocusListener =
      new FocusListener() {

        public void focusLost(FocusEvent e) {
          // Cancel rather than stop, so the edited value is dropped and not written to the model.
          t.editingCanceled(null);
          c.removeFocusListener(this);
        }

        public void focusGained(FocusEvent e) {
        }
      };

    c.addFocusListener(tmpEditorFocusListener);
  }
}
