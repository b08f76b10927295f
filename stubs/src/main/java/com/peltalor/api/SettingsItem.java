/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an item of a settings screen: a component that loads, commits, aborts and resets its settings. */
package com.peltalor.api;

import java.awt.Component;

public interface SettingsItem {

    Component getComponent();

    void load();

    void commit();

    void abort();

    void resetToDefaults(boolean globalReset);
}
