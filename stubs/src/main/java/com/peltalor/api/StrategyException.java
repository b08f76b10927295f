/* Stand-in for the maker's com.peltalor.api client library (absent from this source): a strategy that could not be created. */
package com.peltalor.api;

public class StrategyException extends Exception {

    public StrategyException(String message) {
        super(message);
    }
}
