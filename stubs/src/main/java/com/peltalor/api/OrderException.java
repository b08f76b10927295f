/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an order operation that failed (refused by the client checks or by the host). */
package com.peltalor.api;

public class OrderException extends Exception {

    public OrderException(String message) {
        super(message);
    }
}
