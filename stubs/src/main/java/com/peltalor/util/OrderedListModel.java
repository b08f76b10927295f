/* Stand-in for the maker's com.peltalor.util library (absent from this source): a list model that keeps its elements in order. */
package com.peltalor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Elements are kept in the comparator's order; without a comparator, Comparable elements in
 * their natural order and other elements after them in the order they were added.
 */
public class OrderedListModel extends AbstractListModel {

    private static final long serialVersionUID = 1L;

    private final List<Object> items = new ArrayList<Object>();
    private final Comparator comparator;

    public OrderedListModel(Comparator comparator) {
        this.comparator = comparator;
    }

    public OrderedListModel(Collection elements) {
        this.comparator = null;
        if (elements != null) {
            for (Object o : elements) {
                items.add(insertionIndex(o), o);
            }
        }
    }

    public synchronized int getSize() {
        return items.size();
    }

    public synchronized Object getElementAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int size() {
        return getSize();
    }

    /** Inserts the element at its place; returns that index. */
    public int add(Object element) {
        int index;
        synchronized (this) {
            index = insertionIndex(element);
            items.add(index, element);
        }
        fireIntervalAdded(this, index, index);
        return index;
    }

    public void addElement(Object element) {
        add(element);
    }

    public boolean removeElement(Object element) {
        int index;
        synchronized (this) {
            index = items.indexOf(element);
            if (index < 0) {
                return false;
            }
            items.remove(index);
        }
        fireIntervalRemoved(this, index, index);
        return true;
    }

    public synchronized boolean contains(Object element) {
        return items.contains(element);
    }

    public synchronized int indexOf(Object element) {
        return items.indexOf(element);
    }

    /** Iterates over a copy, so the model may change meanwhile. */
    public synchronized Iterator iterator() {
        return new ArrayList<Object>(items).iterator();
    }

    @SuppressWarnings("unchecked")
    private int compare(Object a, Object b) {
        if (comparator != null) {
            return comparator.compare(a, b);
        }
        boolean ca = a instanceof Comparable;
        boolean cb = b instanceof Comparable;
        if (ca && cb) {
            try {
                return ((Comparable) a).compareTo(b);
            } catch (ClassCastException e) {
                return 0;
            }
        }
        if (ca) {
            return -1;
        }
        return cb ? 1 : 0;
    }

    /** After the last element that is not greater than the new one. */
    private int insertionIndex(Object element) {
        int low = 0;
        int high = items.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (compare(items.get(mid), element) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }
}
