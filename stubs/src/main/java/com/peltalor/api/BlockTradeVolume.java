/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the block trade volume of a tradable on one side (the stand-in host sends none). */
package com.peltalor.api;

public class BlockTradeVolume {

    /** The side of a block trade. */
    public enum Type {
        BID, OFFER
    }
}
