/* Stand-in for the maker's com.peltalor.api client library (absent from this source): helpers for the fields of FIX algo orders. */
package com.peltalor.api;

public final class FixAlgoUtil {

    private FixAlgoUtil() {
    }

    /** A number of minutes as hours and minutes, e.g. 90 as "01:30". */
    public static String getFormattedValue(Integer minutes) {
        if (minutes == null) {
            return "";
        }
        int m = Math.abs(minutes.intValue());
        return (minutes.intValue() < 0 ? "-" : "") + String.format("%02d:%02d", Integer.valueOf(m / 60), Integer.valueOf(m % 60));
    }
}
