/* Stand-in for the maker's com.peltalor.util library (absent from this source): thrown when a required object could not be created. */
package com.peltalor.util;

public class ObjectCreationFailed extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ObjectCreationFailed(String message) {
        super(message);
    }

    public ObjectCreationFailed(String message, Throwable cause) {
        super(message, cause);
    }
}
