/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the expiry state of an object (valid, expired at the host, purged from the client). */
package com.peltalor.api;

public enum ExpiryStatus {
    VALID, EXPIRED, PURGED
}
