package com.peltalor.generalgui.ui.comp;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Base of the filtering components (a panel showing the filter, e.g. a tree of exchanges and
 * commodities): keeps the change listeners, which subclasses tell when what the filter accepts
 * changes.
 */
public abstract class AbstractFilteringComponent extends JPanel implements FilteringComponent {

    public void addChangeListener(ChangeListener cl) {
        listenerList.add(ChangeListener.class, cl);
    }

    public void removeChangeListener(ChangeListener cl) {
        listenerList.remove(ChangeListener.class, cl);
    }

    /**
     * Tells the change listeners that the filter changed.
     */
    protected void fireStateChanged() {
        fireStateChanged(this, listenerList);
    }

    /**
     * Tells the change listeners in a component's list that the component changed (a filter, or
     * the value of a {@link SpinnerWithBigButtons}).
     */
    static void fireStateChanged(Object source, EventListenerList listenerList) {
        ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
        if (listeners.length == 0) {
            return;
        }
        ChangeEvent evt = new ChangeEvent(source);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].stateChanged(evt);
        }
    }
}
