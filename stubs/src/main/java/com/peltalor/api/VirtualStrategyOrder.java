/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the client-side order of a virtual strategy; its parent is the Prism order. */
package com.peltalor.api;

public interface VirtualStrategyOrder extends Order {
}
