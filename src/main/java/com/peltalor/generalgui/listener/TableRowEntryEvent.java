/*
 * Immutable event handed to table-row listeners, carrying the event source, the row object and its
 * Exchange. Whether the row is Tradable is decided once, in the constructor.
 */
package com.peltalor.generalgui.listener;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;

/**
 * POJO for informing the listener about a table row entry event
 */
public final class TableRowEntryEvent {

    private final Object source;
    private final Object rowEntry;
    private final Exchange exchange;
    private final boolean isTradable;

    public TableRowEntryEvent(Object source, Object rowEntry, Exchange exch) {
        this.source = source;
        this.rowEntry = rowEntry;
        this.exchange = exch;
        // instanceof makes a null rowEntry count as not tradable.
        this.isTradable = (rowEntry instanceof Tradable);
    }

    public Object getSource() {return source;}
    public Object getRowEntry() {return rowEntry;}
    public com.peltalor.api.Exchange getExchange() {return exchange;}
    public boolean isTradable() {return isTradable;}

}
