/* Stand-in for the maker's com.peltalor.util library (absent from this source): decides whether an object is accepted. */
package com.peltalor.util;

public interface Filter<T> {

    boolean accepts(T obj);
}
