/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the signature of a signed price subscription (not offered by the stand-in host). */
package com.peltalor.api.common;

public class PriceSignature {
}
