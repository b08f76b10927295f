/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the buying power of a trader account (the stand-in host sends none). */
package com.peltalor.api;

public class BuyingPower {
}
