/* Stand-in for the maker's com.peltalor.util library (absent from this source): names the PTA help set for the current language. */
package com.peltalor.util.help;

import java.util.Locale;

public final class PTAHelpSet {

    private PTAHelpSet() {
    }

    /** The class path location of the help set of the default locale's language ("help/&lt;language&gt;/PTA.hs"). */
    public static String getHelpSet() {
        String language = Locale.getDefault().getLanguage();
        if (language == null || language.length() == 0) {
            language = "en";
        }
        return "help/" + language + "/PTA.hs";
    }
}
