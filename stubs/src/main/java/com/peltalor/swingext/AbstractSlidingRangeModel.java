/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): base of sliding range models: the window size, the selected index and its listeners. */
package com.peltalor.swingext;

import javax.swing.AbstractListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractSlidingRangeModel extends AbstractListModel implements SlidingRangeModel {

    private static final long serialVersionUID = 1L;

    /** The number of elements shown. */
    protected int size;

    /** The selected index, -1 for none. */
    protected int selectedIndex = -1;

    private final EventListenerList selectionListeners = new EventListenerList();

    public int getSize() {
        return size;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        if (index < -1 || index >= size) {
            throw new IllegalArgumentException("index out of range: " + index);
        }
        if (index != selectedIndex) {
            selectedIndex = index;
            fireListSelectionChanged();
        }
    }

    public Object getSelectedValue() {
        return selectedIndex < 0 || selectedIndex >= getSize() ? null : getElementAt(selectedIndex);
    }

    /** Slides the window if the offset is valid; the selected index stays, so the selected value changes. */
    public void moveWindow(long offset) {
        if (isValidOffset(offset)) {
            moveWindowImpl(offset);
            fireListSelectionChanged();
        }
    }

    /** Slides the window by the offset, which the caller checked. */
    protected abstract void moveWindowImpl(long offset);

    public void dispose() {
    }

    public void addListSelectionListener(ListSelectionListener l) {
        selectionListeners.add(ListSelectionListener.class, l);
    }

    public void removeListSelectionListener(ListSelectionListener l) {
        selectionListeners.remove(ListSelectionListener.class, l);
    }

    /** Tells the selection listeners that the selection (or the selected value) changed. */
    protected void fireListSelectionChanged() {
        ListSelectionListener[] listeners = selectionListeners.getListeners(ListSelectionListener.class);
        if (listeners.length == 0) {
            return;
        }
        int first = Math.max(0, selectedIndex);
        ListSelectionEvent evt = new ListSelectionEvent(this, first, first, false);
        for (ListSelectionListener l : listeners) {
            l.valueChanged(evt);
        }
    }
}
