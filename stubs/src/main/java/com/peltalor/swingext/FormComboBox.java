/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a combo box for forms: width in characters, a popup that may be wider than the box with its own renderer, and typed-ahead completion. */
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

public class FormComboBox extends JComboBox {

    private static final long serialVersionUID = 1L;

    private final int widthInCharacters;
    private boolean allowsVariablePopupWidth;
    private ListCellRenderer popupRenderer;
    private boolean completionEnabled;
    private boolean strictCompletionEnabled;
    private boolean completing;

    public FormComboBox() {
        this(new DefaultComboBoxModel(), 0);
    }

    public FormComboBox(Object[] items) {
        this(new DefaultComboBoxModel(items), 0);
    }

    public FormComboBox(Object[] items, int widthInCharacters) {
        this(new DefaultComboBoxModel(items), widthInCharacters);
    }

    /**
     * @param model the items
     * @param widthInCharacters the width of the box in characters (0 for the width of the widest item)
     */
    public FormComboBox(ComboBoxModel model, int widthInCharacters) {
        super(model);
        this.widthInCharacters = widthInCharacters;
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                widenPopup();
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        installCompletion();
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (widthInCharacters > 0 && !isPreferredSizeSet() && getFont() != null) {
            FontMetrics fm = getFontMetrics(getFont());
            int arrow = d.height;
            d = new Dimension(widthInCharacters * fm.charWidth('0') + arrow + 8, d.height);
        }
        return d;
    }

    /** Makes the box usable (active) or not. */
    public void setActive(boolean active) {
        setEnabled(active);
    }

    /** Whether the popup list may be wider than the box, to show whole items. */
    public void setAllowsVariablePopupWidth(boolean allowsVariablePopupWidth) {
        this.allowsVariablePopupWidth = allowsVariablePopupWidth;
    }

    /** Sets the renderer used for the items of the popup list; the box itself keeps its renderer. */
    public void setPopupRenderer(ListCellRenderer renderer) {
        final ListCellRenderer boxRenderer = getRenderer() instanceof SplitRenderer
                ? ((SplitRenderer) getRenderer()).box : getRenderer();
        this.popupRenderer = renderer;
        setRenderer(renderer == null ? boxRenderer : new SplitRenderer(boxRenderer));
    }

    /** Renders the box with one renderer and the popup items with the popup renderer. */
    private class SplitRenderer implements ListCellRenderer {
        private final ListCellRenderer box;

        SplitRenderer(ListCellRenderer box) {
            this.box = box;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            ListCellRenderer r = (index >= 0 && popupRenderer != null) ? popupRenderer : box;
            return r.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    /** Whether typing in an editable box selects the first item starting with the typed text. */
    public void setCompletionEnabled(boolean completionEnabled) {
        this.completionEnabled = completionEnabled;
    }

    /** Whether typing is limited to text that starts some item. */
    public void setStrictCompletionEnabled(boolean strictCompletionEnabled) {
        this.strictCompletionEnabled = strictCompletionEnabled;
    }

    public void setEditor(ComboBoxEditor editor) {
        super.setEditor(editor);
        installCompletion();
    }

    private void installCompletion() {
        ComboBoxEditor editor = getEditor();
        if (editor == null || !(editor.getEditorComponent() instanceof JTextComponent)) {
            return;
        }
        final JTextComponent text = (JTextComponent) editor.getEditorComponent();
        if (text.getClientProperty(FormComboBox.class) != null) {
            return;
        }
        text.putClientProperty(FormComboBox.class, Boolean.TRUE);
        text.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (!completionEnabled || !isEditable() || completing || e.isActionKey()
                        || e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    return;
                }
                complete(text, e.getKeyCode() == KeyEvent.VK_BACK_SPACE);
            }
        });
    }

    /** Selects the first item that starts with the typed text and selects the completed part. */
    private void complete(JTextComponent text, boolean deleting) {
        String typed = text.getText();
        if (typed == null || typed.length() == 0) {
            return;
        }
        int caret = Math.min(text.getCaretPosition(), typed.length());
        String prefix = typed.substring(0, caret).toLowerCase();
        ComboBoxModel model = getModel();
        for (int i = 0; i < model.getSize(); i++) {
            Object item = model.getElementAt(i);
            String s = item == null ? "" : item.toString();
            if (s.toLowerCase().startsWith(prefix)) {
                if (deleting) {
                    return;
                }
                completing = true;
                try {
                    setSelectedIndex(i);
                    text.setText(s);
                    text.setCaretPosition(s.length());
                    text.moveCaretPosition(caret);
                } finally {
                    completing = false;
                }
                return;
            }
        }
        if (strictCompletionEnabled && !deleting && caret > 0) {
            // no item starts with the typed text: take back the last character
            completing = true;
            try {
                text.setText(typed.substring(0, caret - 1) + typed.substring(caret));
                text.setCaretPosition(caret - 1);
            } finally {
                completing = false;
            }
            getToolkit().beep();
        }
    }

    private void widenPopup() {
        if (!allowsVariablePopupWidth || getItemCount() == 0) {
            return;
        }
        Object child = getAccessibleContext().getAccessibleChild(0);
        if (!(child instanceof javax.swing.plaf.basic.ComboPopup)) {
            return;
        }
        JList list = ((javax.swing.plaf.basic.ComboPopup) child).getList();
        int width = getWidth();
        ListCellRenderer r = getRenderer();
        for (int i = 0; i < getItemCount(); i++) {
            Component c = r.getListCellRendererComponent(list, getItemAt(i), i, false, false);
            width = Math.max(width, c.getPreferredSize().width + 25);
        }
        if (child instanceof javax.swing.JComponent) {
            javax.swing.JComponent popup = (javax.swing.JComponent) child;
            Dimension d = popup.getPreferredSize();
            popup.setPreferredSize(new Dimension(width, d.height));
        }
    }
}
