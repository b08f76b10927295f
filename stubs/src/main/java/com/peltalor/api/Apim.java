/* Stand-in for the maker's com.peltalor.api client library (absent from this source): how the orders of a session are flagged: manual or automated trading. */
package com.peltalor.api;

public enum Apim {
    MANUAL, AUTOMATIC
}
