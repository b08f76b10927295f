/* Stand-in for the maker's com.peltalor.util library (absent from this source): an object that reports property changes to listeners. */
package com.peltalor.util;

import java.beans.PropertyChangeListener;

public interface PropertyChangeSource {

    void addPropertyChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
