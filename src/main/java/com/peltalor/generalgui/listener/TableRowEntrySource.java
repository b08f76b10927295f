package com.peltalor.generalgui.listener;

import java.util.Set;

/**
 * Notifies listeners about add/remove row entry events
 *
 */

public interface TableRowEntrySource {
    public void addTableRowEntryListener(TableRowEntryListener listener);
    public void removeTableRowEntryListener(TableRowEntryListener listener);
    public Set<Object> getTradables();
}
