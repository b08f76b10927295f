/* Stand-in for the maker's com.peltalor.api client library (absent from this source): listener for the total position of an account. */
package com.peltalor.api;

public interface TotalPositionListener extends java.util.EventListener {
}
