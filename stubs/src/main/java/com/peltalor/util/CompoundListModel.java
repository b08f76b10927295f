/* Stand-in for the maker's com.peltalor.util library (absent from this source): one list model made of several, one after the other. */
package com.peltalor.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class CompoundListModel extends AbstractListModel implements ListDataListener, Disposable {

    private static final long serialVersionUID = 1L;

    private final List<ListModel> models = new ArrayList<ListModel>();

    /** Sizes last seen, to place events of a part that changed size. */
    private final List<Integer> sizes = new ArrayList<Integer>();

    public void addListModel(ListModel listModel) {
        if (listModel == null) {
            return;
        }
        int start;
        int size;
        synchronized (this) {
            start = getSize();
            models.add(listModel);
            size = listModel.getSize();
            sizes.add(Integer.valueOf(size));
        }
        listModel.addListDataListener(this);
        if (size > 0) {
            fireIntervalAdded(this, start, start + size - 1);
        }
    }

    public synchronized int getSize() {
        int total = 0;
        for (Integer s : sizes) {
            total += s.intValue();
        }
        return total;
    }

    public synchronized Object getElementAt(int index) {
        int i = index;
        for (int m = 0; m < models.size(); m++) {
            int size = sizes.get(m).intValue();
            if (i < size) {
                return models.get(m).getElementAt(i);
            }
            i -= size;
        }
        return null;
    }

    private int offsetOf(int modelIndex) {
        int offset = 0;
        for (int m = 0; m < modelIndex; m++) {
            offset += sizes.get(m).intValue();
        }
        return offset;
    }

    public void intervalAdded(ListDataEvent e) {
        int offset;
        synchronized (this) {
            int m = models.indexOf(e.getSource());
            if (m < 0) {
                return;
            }
            offset = offsetOf(m);
            sizes.set(m, Integer.valueOf(models.get(m).getSize()));
        }
        fireIntervalAdded(this, offset + e.getIndex0(), offset + e.getIndex1());
    }

    public void intervalRemoved(ListDataEvent e) {
        int offset;
        synchronized (this) {
            int m = models.indexOf(e.getSource());
            if (m < 0) {
                return;
            }
            offset = offsetOf(m);
            sizes.set(m, Integer.valueOf(models.get(m).getSize()));
        }
        fireIntervalRemoved(this, offset + e.getIndex0(), offset + e.getIndex1());
    }

    public void contentsChanged(ListDataEvent e) {
        int offset;
        int oldSize;
        int newSize;
        synchronized (this) {
            int m = models.indexOf(e.getSource());
            if (m < 0) {
                return;
            }
            offset = offsetOf(m);
            oldSize = sizes.get(m).intValue();
            newSize = models.get(m).getSize();
            sizes.set(m, Integer.valueOf(newSize));
        }
        if (oldSize != newSize) {
            if (oldSize > 0) {
                fireIntervalRemoved(this, offset, offset + oldSize - 1);
            }
            if (newSize > 0) {
                fireIntervalAdded(this, offset, offset + newSize - 1);
            }
        } else if (e.getIndex0() >= 0) {
            fireContentsChanged(this, offset + e.getIndex0(), offset + e.getIndex1());
        } else if (newSize > 0) {
            fireContentsChanged(this, offset, offset + newSize - 1);
        }
    }

    /** Stops following the parts. */
    public void dispose() {
        List<ListModel> copy;
        synchronized (this) {
            copy = new ArrayList<ListModel>(models);
        }
        for (ListModel m : copy) {
            m.removeListDataListener(this);
        }
    }
}
