package com.peltalor.generalgui.profile;

/**
 * Thrown when a profile can not be imported.
 */
public class ImportFailedException extends Exception {

    public ImportFailedException(String message) {
        super(message);
    }

    public ImportFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
