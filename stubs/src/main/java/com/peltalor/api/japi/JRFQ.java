/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a request for
   quote that the host passed on (its RFQ line), as the RFQ monitors hold it. */
package com.peltalor.api.japi;

import com.peltalor.api.Price;
import com.peltalor.api.RFQ;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.Tradable;

import java.util.Date;

class JRFQ implements RFQ {

    private final Tradable tradable;
    private final Side side;
    private final int volume;
    private final Date time;

    /** @param side the host's side: BUY, SELL or TWO_SIDED */
    JRFQ(Tradable tradable, String side, int volume, Date time) {
        this.tradable = tradable;
        this.side = "BUY".equals(side) ? Side.BID : ("SELL".equals(side) ? Side.OFFER : Side.TWOSIDED);
        this.volume = volume;
        this.time = time;
    }

    public Tradable getTradable() {
        return tradable;
    }

    /** With a volume the RFQ is tradable, without one indicative. */
    public Type getType() {
        return volume > 0 ? Type.TRADABLE : Type.INDICATIVE;
    }

    public Side getSide() {
        return side;
    }

    /** No price is asked for: the price holds the volume. */
    public Price getPrice() {
        return tradable.getPriceFormat().getPriceFor(0, volume, RoundingPreferences.ROUND_NEAREST);
    }

    public int getOldVolume() {
        return 0;
    }

    public Date getTime() {
        return time;
    }
}
