/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a price change of a tradable. The changes are a bit mask of the price types that changed
   (bit n for type n, see Tradable.getPrice). */
package com.peltalor.api;

import java.util.EventObject;

public class PriceEvent extends EventObject {

    private final long changes;
    private final Price lastTradedPrice;
    private final int totalTradedVolume;

    public PriceEvent(Tradable source, long changes, Price lastTradedPrice, int totalTradedVolume) {
        super(source);
        this.changes = changes;
        this.lastTradedPrice = lastTradedPrice;
        this.totalTradedVolume = totalTradedVolume;
    }

    public Tradable getTradable() {
        return (Tradable) getSource();
    }

    public long getChanges() {
        return changes;
    }

    /** The last traded price when this change holds a trade, else null. */
    public Price getLastTradedPrice() {
        return lastTradedPrice;
    }

    public int getTotalTradedVolume() {
        return totalTradedVolume;
    }
}
