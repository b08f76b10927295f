/* Stand-in for the maker's com.peltalor.swingext library (absent from this source): thrown when a desktop cannot make or place a window. */
package com.peltalor.swingext.desktop;

public class DesktopException extends Exception {

    private static final long serialVersionUID = 1L;

    public DesktopException(String message) {
        super(message);
    }

    public DesktopException(String message, Throwable cause) {
        super(message, cause);
    }
}
