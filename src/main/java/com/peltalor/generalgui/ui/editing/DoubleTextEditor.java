/*
 * Edits a table cell as a double in a plain text field, clamping parsed values into a range and
 * returning a default when the text does not parse. Empty text yields null. Enter anywhere inside
 * the field stops editing through actionPerformed. main opens a 4x4 demo table that uses this
 * editor for every cell.
 */
package com.peltalor.generalgui.ui.editing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class DoubleTextEditor extends DefaultCellEditor implements ActionListener {

    /**
     * Returned in place of unparsable text; the no-arg constructor sets it to -1.
     */
    private final Double defaultValue;

    private double minValue = Double.MIN_VALUE;
    private double maxValue = Double.MAX_VALUE;

    /**
     * The bounds -Double.MAX_VALUE to Double.MAX_VALUE leave every finite value unclamped.
     */
    public DoubleTextEditor() {
        this(-Double.MAX_VALUE, Double.MAX_VALUE, -1);
    }

    public DoubleTextEditor(double minValue, double maxValue, double defaultValue) {

        super(new JTextField());

        JTextField field = (JTextField) editorComponent;

        this.minValue = minValue;
        this.maxValue = maxValue;

        this.defaultValue = new Double(defaultValue);

        field.registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                     JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    @Override
    public Object getCellEditorValue() {

        JTextField field = (JTextField) editorComponent;
        String stringValue = field.getText();

        if (stringValue.equals("")) {
            return null;
        }

        Double check;

        try {
            check = new Double(stringValue);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }

        // Clamps into range, e.g. with min 0 and max 10 the text "12.5" yields 10.0 and "-3"
        // yields 0.0.
        if (check < minValue) {
            check = new Double(minValue);
        }

        if (check > maxValue) {
            check = new Double(maxValue);
        }

        return check;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // Null cells open as "0.0" so the user edits a number rather than an empty field.
        if (value == null) {
            ((JTextField) editorComponent).setText("0.0");
            return editorComponent;
        }

        double d = ((Double) value).doubleValue();

        // Values within 0.0001 of zero show as "0.0", so 0.00005 does not appear as "5.0E-5".
        if ((d > -0.0001) && (d < 0.0001)) {
            ((JTextField) editorComponent).setText("0.0");
        } else {
            ((JTextField) editorComponent).setText(value + "");
        }

        return editorComponent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fireEditingStopped();
    }

    public static void main(String[] args) throws Exception {

        JFrame fm = new JFrame("Testing DoubleTextEditor");
        fm.getContentPane().setLayout(new BorderLayout());
        JTable table = new JTable(4, 4);
        table.setDefaultEditor(Object.class, new DoubleTextEditor());
        fm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        fm.getContentPane().add(new JScrollPane(table));
        fm.setSize(500, 500);
        fm.setVisible(true);
    }
}
