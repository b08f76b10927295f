/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): wraps an editor component with a small "..." button; pressing it calls showHelper with the editor's value. */
package com.peltalor.swingext;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

public class EditorHelper extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JComponent editor;
    private final JButton helperButton = new JButton("...");

    public EditorHelper(JComponent editor) {
        super(new BorderLayout(2, 0));
        this.editor = editor;
        setOpaque(false);
        helperButton.setMargin(new Insets(0, 2, 0, 2));
        helperButton.setFocusable(false);
        helperButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                helperButton.setEnabled(false);
                showHelper(getEditorValue());
            }
        });
        add(editor, BorderLayout.CENTER);
        add(helperButton, BorderLayout.EAST);
    }

    public JComponent getEditor() {
        return editor;
    }

    public JButton getHelperButton() {
        return helperButton;
    }

    /** @return the editor's value: the text of a text component, the selection of a combo box */
    protected Object getEditorValue() {
        if (editor instanceof JPasswordField) {
            return new String(((JPasswordField) editor).getPassword());
        }
        if (editor instanceof JTextComponent) {
            return ((JTextComponent) editor).getText();
        }
        if (editor instanceof JComboBox) {
            return ((JComboBox) editor).getSelectedItem();
        }
        return null;
    }

    /**
     * Called when the helper button is pressed; the helper shows whatever helps the user and calls
     * helperComplete when done. The default takes the value back as it is.
     */
    protected void showHelper(Object value) {
        helperComplete(null);
    }

    /**
     * Ends the helper: a non-null value is put into the editor, and the button is enabled again.
     */
    protected void helperComplete(Object value) {
        if (value != null) {
            if (editor instanceof FormTextField) {
                ((FormTextField) editor).setValue(value, true);
            } else if (editor instanceof JTextComponent) {
                ((JTextComponent) editor).setText(value.toString());
            } else if (editor instanceof JComboBox) {
                ((JComboBox) editor).setSelectedItem(value);
            }
        }
        helperButton.setEnabled(true);
        editor.requestFocusInWindow();
    }

    /** Enables or disables the helper button only. */
    public void setHelperEnabled(boolean enabled) {
        helperButton.setEnabled(enabled);
    }

    public boolean isHelperEnabled() {
        return helperButton.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editor.setEnabled(enabled);
        helperButton.setEnabled(enabled);
    }
}
