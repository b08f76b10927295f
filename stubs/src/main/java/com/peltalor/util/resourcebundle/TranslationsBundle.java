/* Stand-in for the maker's com.peltalor.util library (absent from this source): holds the translations bundle. */
package com.peltalor.util.resourcebundle;

import java.util.ResourceBundle;

public final class TranslationsBundle {

    private static ResourceBundle translations;

    private TranslationsBundle() {
    }

    public static synchronized void setTranslations(ResourceBundle bundle) {
        translations = bundle;
    }
}
