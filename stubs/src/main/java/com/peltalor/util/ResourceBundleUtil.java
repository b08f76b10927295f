/* Stand-in for the maker's com.peltalor.util library (absent from this source): loads resource bundles for the current default locale. */
package com.peltalor.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ResourceBundleUtil {

    private ResourceBundleUtil() {
    }

    /**
     * Loads the named bundle for the current default locale (which the application changes at
     * run time). Throws MissingResourceException when no such bundle exists.
     */
    public static ResourceBundle getBundle(String baseName) throws MissingResourceException {
        return getBundle(baseName, Locale.getDefault());
    }

    public static ResourceBundle getBundle(String baseName, Locale locale) throws MissingResourceException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ResourceBundleUtil.class.getClassLoader();
        }
        return ResourceBundle.getBundle(baseName, locale, loader);
    }
}
