/* Stand-in for the maker's com.peltalor.util library (absent from this source): an object that may consist of sub-objects (an order of sub-orders, a strategy of legs). */
package com.peltalor.util.compound;

import com.peltalor.util.PropertyChangeSource;

import java.util.AbstractList;

/**
 * Implementors announce changes through the property change methods; a change of the
 * sub-objects is announced as the property "subObjects".
 */
public interface CompoundObject extends PropertyChangeSource {

    /** Whether this object has sub-objects that a table can show below it. */
    boolean isCompound();

    int getSubObjectCount();

    AbstractList<? extends CompoundObject> getSubObjects();
}
