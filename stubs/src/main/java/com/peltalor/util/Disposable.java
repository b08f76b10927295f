/* Stand-in for the maker's com.peltalor.util library (absent from this source): an object that releases its listeners and resources. */
package com.peltalor.util;

public interface Disposable {

    /** Releases listeners and resources held by this object. */
    void dispose();
}
