/* Stand-in for the maker's com.peltalor.util library (absent from this source): debug and error reporting through log4j, under the logger of the reporting object's class. */
package com.peltalor.util.logging;

import org.apache.log4j.Logger;

public final class Debug {

    private Debug() {
    }

    private static Logger loggerFor(Object source) {
        if (source == null || source instanceof Throwable) {
            return Logger.getLogger(Debug.class);
        }
        return Logger.getLogger(source instanceof Class ? (Class) source : source.getClass());
    }

    /** Developer detail (log level DEBUG). */
    public static void DEV(String message, Object source) {
        loggerFor(source).debug(message);
    }

    /** A message of the given verbosity: 1 is INFO, higher levels DEBUG. */
    public static void MESSAGE(String message, int level) {
        Logger logger = Logger.getLogger(Debug.class);
        if (level <= 1) {
            logger.info(message);
        } else {
            logger.debug(message);
        }
    }

    public static void ERROR(String message, Object source) {
        loggerFor(source).error(message);
    }

    public static void ERROR(String message, Throwable t, Object source) {
        loggerFor(source).error(message, t);
    }

    /** An error with a stack trace: the given Throwable's, or the caller's. */
    public static void FULLERROR(String message, Object sourceOrThrowable) {
        Throwable t = sourceOrThrowable instanceof Throwable ? (Throwable) sourceOrThrowable : new Throwable("reported here");
        loggerFor(sourceOrThrowable).error(message, t);
    }

    /** A failure the program cannot go on from correctly (log level FATAL). */
    public static void CRITICALSTOP(String message, Throwable t, Object source) {
        loggerFor(source).fatal(message, t != null ? t : new Throwable("reported here"));
    }
}
