package com.peltalor.generalgui.externallysortedgrid;

import java.util.EventListener;

/**
 * The Listener Interface
 */
public interface SortColumnChangedListener extends EventListener {

    /**
     * This method is called when a column is added to the
     * list of columns that this is changed by.
     * @param in the event
     */
    public void columnAdded(SortColumnChangedEvent in);

    /**
     * Something we are changing the way a column is sorted by
     * @param in the event
     */
    public void columnDirectionChange(SortColumnChangedEvent in);


} // end of SortColumnChangedListener
