/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the texts of the api, from the bundle com.peltalor.api.api_resources. */
package com.peltalor.api;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ApiResources {

    private static final String NAME = "com.peltalor.api.api_resources";
    private static ResourceBundle bundle = ResourceBundle.getBundle(NAME);

    private ApiResources() {
    }

    /** Reads the bundle again, after a change of locale. */
    public static void reload() {
        bundle = ResourceBundle.getBundle(NAME);
    }

    /** The text of the key, or the key itself when the bundle lacks it. */
    public static String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** The text of the key with its {n} arguments filled in. */
    public static String format(String key, Object... args) {
        return MessageFormat.format(getString(key), args);
    }
}
