/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the order of a shadow leg of a virtual strategy. */
package com.peltalor.api;

public interface VirtualStrategyShadowOrder extends Order {
}
