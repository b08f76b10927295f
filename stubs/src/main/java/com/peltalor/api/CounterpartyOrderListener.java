/* Stand-in for the maker's com.peltalor.api client library (absent from this source): listener for the counterparty orders of a tradable. */
package com.peltalor.api;

public interface CounterpartyOrderListener extends java.util.EventListener {
}
