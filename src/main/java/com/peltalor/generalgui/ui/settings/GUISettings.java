/*
 * Holds one static settings object built from two preference nodes, one for user values and one
 * for defaults. It also hands out lazily created display, general, trading, contract and system
 * views, each wrapping that same object. setNode must run first: getSettings and every view getter
 * throw IllegalStateException until a user node is stored. setNode may be called again to rebind
 * the existing object to new nodes, until seal is called, after which it throws.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.util.Settings;

import java.util.prefs.Preferences;

public class GUISettings extends Settings {

    public static final String COPYRIGHT = "Copyright (c) Acme Example Ltd 2000-2006";

    /**
     * One-way flag: once seal sets it, setNode always throws, and nothing here clears it.
     */
    private static boolean seal = false;

    public final static String CONTRACT_GROUP = "Contract";
    public final static String DISPLAY_GROUP = "Display";
    public final static String GENERAL_GROUP = "General";
    public final static String TRADING_GROUP = "Trading";
    public final static String DOME_GROUP = "DOME"; //NON-NLS
    public static final String DEF_ACCOUNT_GROUP = "DefaultAccount"; //NON-NLS

    private static Preferences settingsNode;
    private static Preferences defaultsNode;

    // singleton instances
    private static GUISettings settings;

    // instanced objects
    private static GUIDisplaySettings displaySettings;
    private static GUIGeneralSettings generalSettings;
    private static GUIContractSettings contractSettings;
    private static GUITradingSettings tradingSettings;
    private static GUISystemSettings systemSettings;

    private GUISettings() {
        super(settingsNode, defaultsNode);
    }

    public static GUISettings getSettings() {
        if (settings == null) {
            if (settingsNode == null) {
                // A null user node also ends here, because setNode stores whatever it is given.
                throw new IllegalStateException("GUISettings: Must call setNode before getSettings");
            }
            settings = new GUISettings();
        }

        return settings;
    }

    public static GUIDisplaySettings getDisplaySettings() {
        if (displaySettings == null) {
            // Each view is created once around the singleton and cached, so it keeps pointing at
            // that object after setNode rebinds its nodes.
            displaySettings = new GUIDisplaySettings(getSettings());
        }
        return displaySettings;
    }


    public static GUIGeneralSettings getGeneralSettings() {
        if (generalSettings == null) {
            generalSettings = new GUIGeneralSettings(getSettings());
        }
        return generalSettings;
    }

    public static GUITradingSettings getTradingSettings() {
        if (tradingSettings == null) {
            tradingSettings = new GUITradingSettings(getSettings());
        }
        return tradingSettings;
    }

    public static GUIContractSettings getContractSettings() {
        if (contractSettings == null) {
            contractSettings = new GUIContractSettings(getSettings());
        }
        return contractSettings;
    }

    public static GUISystemSettings getSystemSettings() {
        if (systemSettings == null) {
            systemSettings = new GUISystemSettings(getSettings());
        }
        return systemSettings;
    }

    @SuppressWarnings({"MethodOverloadsMethodOfSuperclass"})
    public static void setNode(Preferences userNode, Preferences defNode) {

        if (seal) {
            throw new IllegalStateException("setNode method not be called once settings are sealed.");
        }

        settingsNode = userNode;
        defaultsNode = defNode;

        if (settings == null) {
            // On the first call this builds the instance from the nodes just stored. On later
            // calls the object already exists, so the two setters below are what move it to the
            // new nodes.
            settings = getSettings(); // force construction
        }

        settings.setUserNode(settingsNode);
        settings.setDefaultsNode(defaultsNode);

    }

    public static void seal() {
        GUISettings.seal = true;
    }

    public static boolean isSealed() {
        return GUISettings.seal;
    }
}
