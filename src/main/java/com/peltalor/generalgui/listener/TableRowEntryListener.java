package com.peltalor.generalgui.listener;

/**
 * For notifying interested listeners about table row entry changes
 * (addition & removal)
 */
public interface TableRowEntryListener {
    public void tableRowEntryAdded(TableRowEntryEvent rme);
    public void tableRowEntryRemoved(TableRowEntryEvent rme);
}
