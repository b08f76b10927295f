/* Stand-in for the maker's com.peltalor.util library (absent from this source): an object that saves and restores its state in a preferences node. */
package com.peltalor.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public interface PreferenceConfigurable {

    void saveState(Preferences node) throws BackingStoreException;

    void loadState(Preferences node) throws BackingStoreException;
}
