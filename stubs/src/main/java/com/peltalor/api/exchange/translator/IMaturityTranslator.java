/* Stand-in for the maker's com.peltalor.api client library (absent from this source): translates an exchange's maturity codes to contract dates (the stand-in host needs none). */
package com.peltalor.api.exchange.translator;

public interface IMaturityTranslator {
}
