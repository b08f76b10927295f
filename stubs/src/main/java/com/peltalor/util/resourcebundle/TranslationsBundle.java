/* Stand-in for the maker's com.peltalor.util library (absent from this source): holds the translations bundle and translates words with it. */
package com.peltalor.util.resourcebundle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class TranslationsBundle {

    private static ResourceBundle translations;

    private TranslationsBundle() {
    }

    public static synchronized void setTranslations(ResourceBundle bundle) {
        translations = bundle;
    }

    public static synchronized ResourceBundle getTranslations() {
        return translations;
    }

    /** Returns the translation of the text, or the text itself when there is none. */
    public static String translate(String text) {
        ResourceBundle bundle = getTranslations();
        if (bundle == null || text == null) {
            return text;
        }
        try {
            return bundle.getString(text);
        } catch (MissingResourceException e) {
            return text;
        }
    }
}
