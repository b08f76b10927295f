/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the speculative/hedge flag of an order. */
package com.peltalor.api;

public enum SpeculativeHedgeType {
    NONE, HEDGE, SPECULATIVE
}
