/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an object that can expire; it fires the property "ExpiryStatus" when its status changes. */
package com.peltalor.api;

import java.beans.PropertyChangeListener;

public interface Expirable {

    ExpiryStatus getExpiryStatus();

    void addPropertyChangeListener(String property, PropertyChangeListener listener);

    void removePropertyChangeListener(String property, PropertyChangeListener listener);
}
