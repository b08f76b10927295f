/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an exchange of synthetic (client-side) order types. The stand-in host has none. */
package com.peltalor.api.exchange;

public interface SyntheticExchange extends com.peltalor.api.Exchange {

    /** The kinds of synthetic exchange. */
    enum SyntheticExchangeType {
        BEP, PRISM
    }

    SyntheticExchangeType getSyntheticExchangeType();
}
