/* Stand-in for the maker's com.peltalor.util library (absent from this source): a combo box model over a ListModel that can be swapped. */
package com.peltalor.util;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DelegatedComboBoxModel extends AbstractListModel implements ComboBoxModel, ListDataListener {

    private static final long serialVersionUID = 1L;

    private ListModel model;
    private Object selectedItem;

    public DelegatedComboBoxModel(ListModel model) {
        setModel(model);
    }

    public ListModel getModel() {
        return model;
    }

    /** Shows the elements of another list (none with null); the selection is kept. */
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

    /** The number of entries shown before the other list's elements: none here. */
    protected int offset() {
        return 0;
    }

    public int getSize() {
        return (model == null ? 0 : model.getSize()) + offset();
    }

    public Object getElementAt(int index) {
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
        fireContentsChanged(this, e.getIndex0(), e.getIndex1());
    }
}
