/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): a form combo box of displayable objects (shown by their full display name), taking its items from a list model, with an optional wildcard entry. */
package com.peltalor.swingext;

import java.awt.Component;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import com.peltalor.util.DisplayableObject;

public class DisplayableObjectComboBox extends FormComboBox {

    private static final long serialVersionUID = 1L;

    /** No wildcard entry. */
    public static final int NO_WILDCARD = 0;
    /** A wildcard entry, shown centred. */
    public static final int WILDCARD = 1;
    /** A wildcard entry, shown left justified. */
    public static final int WILDCARD_LEFT_JUSTIFIED = 2;

    private final int wildcardStyle;

    public DisplayableObjectComboBox(int widthInCharacters, int wildcardStyle) {
        this(new DefaultListModel(), widthInCharacters, wildcardStyle);
    }

    /**
     * @param values the objects to choose from (the box follows changes of the list)
     * @param widthInCharacters the width of the box in characters
     * @param wildcardStyle NO_WILDCARD, WILDCARD or WILDCARD_LEFT_JUSTIFIED
     */
    public DisplayableObjectComboBox(ListModel values, int widthInCharacters, int wildcardStyle) {
        super(new javax.swing.DefaultComboBoxModel(), widthInCharacters);
        this.wildcardStyle = wildcardStyle;
        setModel(values);
        setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                Object shown = value instanceof DisplayableObject ? ((DisplayableObject) value).getFullDisplayName()
                        : value;
                return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
            }
        });
    }

    public int getWildcardStyle() {
        return wildcardStyle;
    }

    /** Shows the objects of the list model (with the wildcard entry if the box has one). */
    public void setModel(ListModel values) {
        ComboBoxModel model;
        if (wildcardStyle != NO_WILDCARD) {
            model = new com.peltalor.util.DisplayableObjectComboBoxModel(values, wildcardStyle);
        } else {
            model = values instanceof ComboBoxModel ? (ComboBoxModel) values : new ListComboBoxModel(values);
        }
        super.setModel(model);
        if (getSelectedItem() == null && model.getSize() > 0) {
            setSelectedIndex(0);
        }
    }

    /** A combo box model over a list model, following its changes. */
    static class ListComboBoxModel extends AbstractListModel implements ComboBoxModel, ListDataListener {
        private static final long serialVersionUID = 1L;

        private final ListModel list;
        private Object selected;

        ListComboBoxModel(ListModel list) {
            this.list = list;
            list.addListDataListener(this);
        }

        public int getSize() {
            return list.getSize();
        }

        public Object getElementAt(int index) {
            return list.getElementAt(index);
        }

        public void setSelectedItem(Object item) {
            if (item == null ? selected != null : !item.equals(selected)) {
                selected = item;
                fireContentsChanged(this, -1, -1);
            }
        }

        public Object getSelectedItem() {
            return selected;
        }

        public void intervalAdded(ListDataEvent e) {
            fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
        }

        public void intervalRemoved(ListDataEvent e) {
            fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
        }

        public void contentsChanged(ListDataEvent e) {
            fireContentsChanged(this, e.getIndex0(), e.getIndex1());
        }
    }
}
