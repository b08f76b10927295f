/* Stand-in for the maker's com.peltalor.util library (absent from this source): a base class that keeps property change listeners and fires events with itself as source. */
package com.peltalor.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class PropertyChangeSupportEx implements PropertyChangeSource {

    private transient PropertyChangeSupport support = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }

    /** Removes every listener, named or not. */
    public void removeAllPropertyChangeListeners() {
        PropertyChangeListener[] listeners = support.getPropertyChangeListeners();
        for (int i = 0; i < listeners.length; i++) {
            support.removePropertyChangeListener(listeners[i]);
        }
        // named listeners come back wrapped as proxies: remove them by name
        listeners = support.getPropertyChangeListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof java.beans.PropertyChangeListenerProxy) {
                java.beans.PropertyChangeListenerProxy proxy = (java.beans.PropertyChangeListenerProxy) listeners[i];
                support.removePropertyChangeListener(proxy.getPropertyName(),
                        (PropertyChangeListener) proxy.getListener());
            }
        }
    }

    public PropertyChangeListener[] getPropertyChangeListeners() {
        return support.getPropertyChangeListeners();
    }

    public boolean hasListeners(String propertyName) {
        return support.hasListeners(propertyName);
    }

    /** Re-sends an event with this object as the source. */
    public void firePropertyChange(PropertyChangeEvent evt) {
        PropertyChangeEvent event = evt;
        if (evt.getSource() != this) {
            event = new PropertyChangeEvent(this, evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            event.setPropagationId(evt.getPropagationId());
        }
        support.firePropertyChange(event);
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        support.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
        support.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        support.firePropertyChange(propertyName, oldValue, newValue);
    }

    /** A copy gets its own, empty, listener list. */
    protected Object clone() throws CloneNotSupportedException {
        PropertyChangeSupportEx copy = (PropertyChangeSupportEx) super.clone();
        copy.support = new PropertyChangeSupport(copy);
        return copy;
    }
}
