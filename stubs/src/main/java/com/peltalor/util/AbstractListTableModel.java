/* Stand-in for the maker's com.peltalor.util library (absent from this source): a table model with one row per element of a ListModel, following its changes. */
package com.peltalor.util;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * Subclasses give the columns and getValueAt; rows are the list's elements. Inserts, removals
 * and changes of the list become the matching table events, and entryAdded / entryRemoved are
 * called with the list (the event's source).
 */
public abstract class AbstractListTableModel extends AbstractTableModel implements ListDataListener, Disposable {

    private static final long serialVersionUID = 1L;

    private ListModel model;

    public AbstractListTableModel() {
        this(null);
    }

    public AbstractListTableModel(ListModel model) {
        setModel(model);
    }

    public ListModel getModel() {
        return model;
    }

    /** Shows another list (null shows none). */
    public void setModel(ListModel newModel) {
        if (model != null) {
            model.removeListDataListener(this);
        }
        model = newModel;
        if (model != null) {
            model.addListDataListener(this);
        }
        fireTableDataChanged();
    }

    public int getRowCount() {
        return model == null ? 0 : model.getSize();
    }

    /** Called after elements were added to the list; the default does nothing. */
    protected void entryAdded(Object source) {
    }

    /** Called after elements were removed from the list; the default does nothing. */
    protected void entryRemoved(Object source) {
    }

    public void intervalAdded(ListDataEvent e) {
        entryAdded(e.getSource());
        fireTableRowsInserted(Math.min(e.getIndex0(), e.getIndex1()), Math.max(e.getIndex0(), e.getIndex1()));
    }

    public void intervalRemoved(ListDataEvent e) {
        entryRemoved(e.getSource());
        fireTableRowsDeleted(Math.min(e.getIndex0(), e.getIndex1()), Math.max(e.getIndex0(), e.getIndex1()));
    }

    public void contentsChanged(ListDataEvent e) {
        if (e.getIndex0() < 0 || e.getIndex1() < 0) {
            fireTableDataChanged();
        } else {
            fireTableRowsUpdated(Math.min(e.getIndex0(), e.getIndex1()), Math.max(e.getIndex0(), e.getIndex1()));
        }
    }

    /** Stops following the list. */
    public void dispose() {
        if (model != null) {
            model.removeListDataListener(this);
        }
    }
}
