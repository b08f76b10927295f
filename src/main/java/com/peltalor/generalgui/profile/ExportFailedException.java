package com.peltalor.generalgui.profile;

/**
 * Thrown when a profile can not be exported.
 */
public class ExportFailedException extends Exception {

    public ExportFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
