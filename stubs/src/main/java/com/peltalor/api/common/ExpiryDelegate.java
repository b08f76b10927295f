/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the key under which expired objects are announced on the interconnect bus. */
package com.peltalor.api.common;

public final class ExpiryDelegate {

    private ExpiryDelegate() {
    }
}
