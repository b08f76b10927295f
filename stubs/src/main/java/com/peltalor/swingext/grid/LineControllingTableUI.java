/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): the table look of a Grid: blank (separator) lines of a GridModel are drawn across the whole row with their title, and a double click edits the title in place. */
package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableModel;

import com.peltalor.swingext.table.MappedTableModel;

public class LineControllingTableUI extends BasicTableUI {

    private JTextField blankLineEditor;
    private int editedModelRow = -1;

    private final MouseAdapter blankLineMouse = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                int row = table.rowAtPoint(e.getPoint());
                if (row >= 0 && isBlankLine(row)) {
                    editBlankLine(row);
                }
            }
        }
    };

    protected void installListeners() {
        super.installListeners();
        table.addMouseListener(blankLineMouse);
    }

    protected void uninstallListeners() {
        table.removeMouseListener(blankLineMouse);
        removeBlankLineEditor();
        super.uninstallListeners();
    }

    private GridModel getGridModel() {
        TableModel model = table.getModel();
        if (model instanceof MappedTableModel) {
            model = ((MappedTableModel) model).getModel();
        }
        return model instanceof GridModel ? (GridModel) model : null;
    }

    private int modelRow(int viewRow) {
        if (table.getModel() instanceof MappedTableModel) {
            return ((MappedTableModel) table.getModel()).realRowToMappedRow(viewRow);
        }
        return viewRow;
    }

    /** @return whether the view row is a blank line of the grid's model */
    public boolean isBlankLine(int viewRow) {
        GridModel model = getGridModel();
        int r = modelRow(viewRow);
        return model != null && r >= 0 && r < model.getRowCount() && model.isBlankLine(r);
    }

    private Color getBlankLineColor() {
        Grid grid = (Grid) SwingUtilities.getAncestorOfClass(Grid.class, table);
        Color c = grid == null ? null : grid.getBlankLineColor();
        return c != null ? c : table.getGridColor();
    }

    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        GridModel model = getGridModel();
        if (model == null || table.getRowCount() == 0) {
            return;
        }
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
            clip = new Rectangle(0, 0, table.getWidth(), table.getHeight());
        }
        int first = table.rowAtPoint(clip.getLocation());
        int last = table.rowAtPoint(new java.awt.Point(clip.x, clip.y + clip.height - 1));
        if (first < 0) {
            first = 0;
        }
        if (last < 0) {
            last = table.getRowCount() - 1;
        }
        FontMetrics fm = g.getFontMetrics(table.getFont());
        for (int row = first; row <= last; row++) {
            if (!isBlankLine(row) || modelRow(row) == editedModelRow && blankLineEditor != null) {
                continue;
            }
            Rectangle r = table.getCellRect(row, 0, true);
            r.x = 0;
            r.width = table.getWidth();
            boolean selected = table.isRowSelected(row);
            g.setColor(selected ? table.getSelectionBackground() : getBlankLineColor());
            g.fillRect(r.x, r.y, r.width, r.height);
            String title = model.getBlankLineTitle(modelRow(row));
            if (title != null && title.length() > 0) {
                g.setColor(selected ? table.getSelectionForeground() : table.getForeground());
                g.setFont(table.getFont());
                g.drawString(title, r.x + (r.width - fm.stringWidth(title)) / 2,
                        r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent());
            }
        }
    }

    /** Shows a text field over the blank line to edit its title. */
    public void editBlankLine(int viewRow) {
        final GridModel model = getGridModel();
        if (model == null) {
            return;
        }
        removeBlankLineEditor();
        editedModelRow = modelRow(viewRow);
        final JTextField field = new JTextField(model.getBlankLineTitle(editedModelRow));
        field.setHorizontalAlignment(JTextField.CENTER);
        field.setFont(table.getFont());
        Rectangle r = table.getCellRect(viewRow, 0, true);
        field.setBounds(0, r.y, table.getWidth(), r.height);
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commitEditing();
            }
        });
        field.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancelEditing();
                }
            }
        });
        field.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary() && blankLineEditor == field) {
                    commitEditing();
                }
            }
        });
        blankLineEditor = field;
        table.add(field);
        field.selectAll();
        field.requestFocusInWindow();
        table.repaint();
    }

    /** Takes the edited title into the model and removes the editor. */
    public void commitEditing() {
        GridModel model = getGridModel();
        if (blankLineEditor != null && model != null && editedModelRow >= 0 && editedModelRow < model.getRowCount()
                && model.isBlankLine(editedModelRow)) {
            model.setBlankLineTitle(editedModelRow, blankLineEditor.getText());
        }
        removeBlankLineEditor();
    }

    /** Removes the editor without changing the title. */
    public void cancelEditing() {
        removeBlankLineEditor();
    }

    /** Removes the blank line editor, if one shows. */
    public void removeBlankLineEditor() {
        if (blankLineEditor != null) {
            JTextField field = blankLineEditor;
            blankLineEditor = null;
            editedModelRow = -1;
            if (field.getParent() != null) {
                field.getParent().remove(field);
            }
            if (table != null) {
                table.repaint();
            }
        }
    }

    public boolean isEditingBlankLine() {
        return blankLineEditor != null;
    }

    /** @return whether the blank line editor has the keyboard focus */
    public boolean isFocusOwner() {
        return blankLineEditor != null && blankLineEditor.isFocusOwner();
    }

    public JTable getTable() {
        return table;
    }
}
