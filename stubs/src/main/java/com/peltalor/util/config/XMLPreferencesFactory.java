/* Stand-in for the maker's com.peltalor.util library (absent from this source): a PreferencesFactory whose trees are XMLPreferences files in the configuration directory. */
package com.peltalor.util.config;

import java.io.File;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * Selected with -Djava.util.prefs.PreferencesFactory=com.peltalor.util.config.XMLPreferencesFactory;
 * the trees are stored in userPrefs.xml and systemPrefs.xml of Config.getConfigDirectory().
 */
public class XMLPreferencesFactory implements PreferencesFactory {

    private static XMLPreferences userRoot;
    private static XMLPreferences systemRoot;

    public Preferences userRoot() {
        synchronized (XMLPreferencesFactory.class) {
            if (userRoot == null) {
                userRoot = new XMLPreferences(new File(Config.getConfigDirectory(), "userPrefs.xml"));
            }
            return userRoot;
        }
    }

    public Preferences systemRoot() {
        synchronized (XMLPreferencesFactory.class) {
            if (systemRoot == null) {
                systemRoot = new XMLPreferences(new File(Config.getConfigDirectory(), "systemPrefs.xml"));
            }
            return systemRoot;
        }
    }
}
