/* Stand-in for the maker's com.peltalor.api client library (absent from this source): how a price value is rounded to a tick. */
package com.peltalor.api;

public enum RoundingPreferences {
    ROUND_NEAREST, ROUND_UP, ROUND_DOWN
}
