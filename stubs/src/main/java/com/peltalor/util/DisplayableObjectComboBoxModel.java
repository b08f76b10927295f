/* Stand-in for the maker's com.peltalor.util library (absent from this source): a combo box model over a list of displayable objects, with an optional first "wildcard" or "no selection" entry. */
package com.peltalor.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DisplayableObjectComboBoxModel extends AbstractListModel implements ComboBoxModel, ListDataListener {

    private static final long serialVersionUID = 1L;

    /** No extra first entry. */
    public static final int NO_WILDCARD = 0;

    /** A first entry "Any" that stands for every element. */
    public static final int ANY_WILDCARD = 1;

    /** A first, empty entry. */
    public static final int BLANK_WILDCARD = 2;

    private static final String BUNDLE = "com.peltalor.util.util_resources";

    private ListModel model;
    private final String firstEntry;
    private Object selectedItem;

    /** A model with the wildcard entry of the style first (see the *_WILDCARD constants). */
    public DisplayableObjectComboBoxModel(ListModel model, int wildcardStyle) {
        this.firstEntry = wildcardFor(wildcardStyle);
        setModel(model);
    }

    /** A model whose first entry is the text shown for "nothing selected" (none when null). */
    public DisplayableObjectComboBoxModel(ListModel model, String nameOfNullSelection) {
        this.firstEntry = nameOfNullSelection;
        setModel(model);
    }

    private static String wildcardFor(int style) {
        if (style == ANY_WILDCARD) {
            try {
                return ResourceBundle.getBundle(BUNDLE).getString("WildcardAny");
            } catch (MissingResourceException e) {
                return "Any";
            }
        } else if (style == BLANK_WILDCARD) {
            return "";
        }
        return null;
    }

    /** The text of the first entry (the wildcard or "nothing selected" entry); null when there is none. */
    public String getWildcardValue() {
        return firstEntry;
    }

    public ListModel getModel() {
        return model;
    }

    /** Shows another list (none with null). */
    public void setModel(ListModel newModel) {
        int oldSize = getSize();
        if (model != null) {
            model.removeListDataListener(this);
        }
        model = newModel;
        if (model != null) {
            model.addListDataListener(this);
        }
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        int size = getSize();
        if (size > 0) {
            fireIntervalAdded(this, 0, size - 1);
        }
    }

    private int offset() {
        return firstEntry == null ? 0 : 1;
    }

    public int getSize() {
        return (model == null ? 0 : model.getSize()) + offset();
    }

    public Object getElementAt(int index) {
        if (firstEntry != null && index == 0) {
            return firstEntry;
        }
        int i = index - offset();
        return model == null || i < 0 || i >= model.getSize() ? null : model.getElementAt(i);
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object item) {
        if (item == null ? selectedItem != null : !item.equals(selectedItem)) {
            selectedItem = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    public void intervalAdded(ListDataEvent e) {
        fireIntervalAdded(this, e.getIndex0() + offset(), e.getIndex1() + offset());
    }

    public void intervalRemoved(ListDataEvent e) {
        fireIntervalRemoved(this, e.getIndex0() + offset(), e.getIndex1() + offset());
    }

    public void contentsChanged(ListDataEvent e) {
        if (e.getIndex0() < 0) {
            fireContentsChanged(this, -1, -1);
        } else {
            fireContentsChanged(this, e.getIndex0() + offset(), e.getIndex1() + offset());
        }
    }
}
