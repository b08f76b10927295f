/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an at-best order entry of a tradable (the stand-in host sends none). */
package com.peltalor.api;

public interface AtBest {
}
