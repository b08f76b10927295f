/* Stand-in for the maker's com.peltalor.util library (absent from this source): reads launch (JNLP) properties, which arrive as system properties. */
package com.peltalor.util;

public final class SystemPropertyReader {

    /** Web Start passes untrusted properties with this prefix. */
    private static final String JNLP_PREFIX = "jnlp.";

    private SystemPropertyReader() {
    }

    /**
     * Returns the launch property of that name: the system property itself, or else the one
     * with the "jnlp." prefix; null when neither is set.
     */
    public static String getJNLPProperty(String name) {
        if (name == null) {
            return null;
        }
        String value = null;
        try {
            value = System.getProperty(name);
            if (value == null && !name.startsWith(JNLP_PREFIX)) {
                value = System.getProperty(JNLP_PREFIX + name);
            }
        } catch (SecurityException e) {
            value = null;
        }
        return value;
    }

    /** As {@link #getJNLPProperty(String)}, with a default for an unset property. */
    public static String getJNLPProperty(String name, String defaultValue) {
        String value = getJNLPProperty(name);
        return value == null ? defaultValue : value;
    }
}
