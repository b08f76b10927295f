/* Stand-in for the maker's com.peltalor.util library (absent from this source): a live filtered and sorted view of another ListModel. */
package com.peltalor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Shows the elements of the underlying model that the filter accepts, in the comparator's order
 * (or the underlying order without one), and follows the underlying model's changes with
 * precise insert/remove events.
 */
public class MappedListModel extends AbstractListModel implements ListDataListener, Disposable {

    private static final long serialVersionUID = 1L;

    /** The underlying model. */
    protected ListModel model;

    /** A copy of the underlying model's elements, in its order. */
    protected final List<Object> modelCopy = new ArrayList<Object>();

    /** The elements shown: accepted by the filter, in view order. */
    protected final List<Object> modelView = new ArrayList<Object>();

    private Filter filter;
    private Comparator comparator;

    public MappedListModel(ListModel model) {
        this.model = model;
        if (model != null) {
            synchronized (modelCopy) {
                for (int i = 0; i < model.getSize(); i++) {
                    modelCopy.add(model.getElementAt(i));
                }
            }
            model.addListDataListener(this);
        }
        buildModelView();
    }

    public ListModel getModel() {
        return model;
    }

    public int getSize() {
        synchronized (modelView) {
            return modelView.size();
        }
    }

    public Object getElementAt(int index) {
        synchronized (modelView) {
            return index >= 0 && index < modelView.size() ? modelView.get(index) : null;
        }
    }

    public Filter getFilter() {
        return filter;
    }

    /** Shows only the elements the filter accepts (all with null). */
    public void setFilter(Filter filter) {
        this.filter = filter;
        remap();
    }

    public Comparator getComparator() {
        return comparator;
    }

    /** Orders the view with the comparator (the underlying order with null). */
    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
        remap();
    }

    /** Orders the view with the comparator, which becomes this model's comparator. */
    public void sort(Comparator comparator) {
        this.comparator = comparator;
        remap();
    }

    /** Re-applies the filter and the order, as after a change the elements themselves made. */
    public void refresh() {
        remap();
    }

    /** Rebuilds the view from the copy; fires no events. */
    @SuppressWarnings("unchecked")
    protected void buildModelView() {
        synchronized (modelView) {
            synchronized (modelCopy) {
                modelView.clear();
                for (Object o : modelCopy) {
                    if (filter == null || filter.accepts(o)) {
                        modelView.add(o);
                    }
                }
                if (comparator != null) {
                    Collections.sort(modelView, comparator);
                }
            }
        }
    }

    /** Tells the listeners that the view of oldSize elements was replaced by the current view. */
    protected void fireRemapEvents(int oldSize) {
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        int size = getSize();
        if (size > 0) {
            fireIntervalAdded(this, 0, size - 1);
        }
    }

    private void remap() {
        int oldSize = getSize();
        buildModelView();
        fireRemapEvents(oldSize);
    }

    public void intervalAdded(ListDataEvent e) {
        synchronized (modelCopy) {
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                Object o = model.getElementAt(i);
                if (i <= modelCopy.size()) {
                    modelCopy.add(i, o);
                } else {
                    modelCopy.add(o);
                }
            }
        }
        update();
    }

    public void intervalRemoved(ListDataEvent e) {
        synchronized (modelCopy) {
            int from = Math.max(0, Math.min(e.getIndex0(), e.getIndex1()));
            int to = Math.min(modelCopy.size() - 1, Math.max(e.getIndex0(), e.getIndex1()));
            for (int i = to; i >= from; i--) {
                modelCopy.remove(i);
            }
        }
        update();
    }

    public void contentsChanged(ListDataEvent e) {
        synchronized (modelCopy) {
            modelCopy.clear();
            for (int i = 0; i < model.getSize(); i++) {
                modelCopy.add(model.getElementAt(i));
            }
        }
        update();
    }

    /**
     * Rebuilds the view and fires the removals and insertions that turn the old view into the
     * new one; a full remap when the common elements changed order.
     */
    private void update() {
        Object[] oldView;
        Object[] newView;
        synchronized (modelView) {
            oldView = modelView.toArray();
            buildModelView();
            newView = modelView.toArray();
        }
        Map<Object, Integer> oldCount = count(oldView);
        Map<Object, Integer> newCount = count(newView);
        if (oldCount == null || newCount == null || !sameCommonOrder(oldView, newView, oldCount, newCount)) {
            fireRemapEvents(oldView.length);
            return;
        }
        for (int i = oldView.length - 1; i >= 0; i--) {
            if (!newCount.containsKey(oldView[i])) {
                fireIntervalRemoved(this, i, i);
            }
        }
        for (int i = 0; i < newView.length; i++) {
            if (!oldCount.containsKey(newView[i])) {
                fireIntervalAdded(this, i, i);
            }
        }
    }

    /** Counts by identity; null when an element occurs twice. */
    private static Map<Object, Integer> count(Object[] elements) {
        Map<Object, Integer> map = new IdentityHashMap<Object, Integer>();
        for (int i = 0; i < elements.length; i++) {
            if (map.put(elements[i], Integer.valueOf(i)) != null) {
                return null;
            }
        }
        return map;
    }

    private static boolean sameCommonOrder(Object[] oldView, Object[] newView,
            Map<Object, Integer> oldCount, Map<Object, Integer> newCount) {
        int j = 0;
        for (int i = 0; i < oldView.length; i++) {
            if (!newCount.containsKey(oldView[i])) {
                continue;
            }
            while (j < newView.length && !oldCount.containsKey(newView[j])) {
                j++;
            }
            if (j >= newView.length || newView[j] != oldView[i]) {
                return false;
            }
            j++;
        }
        return true;
    }

    /** Stops following the underlying model and empties the view. */
    public void dispose() {
        if (model != null) {
            model.removeListDataListener(this);
        }
        int oldSize = getSize();
        synchronized (modelView) {
            synchronized (modelCopy) {
                modelCopy.clear();
                modelView.clear();
            }
        }
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
    }
}
