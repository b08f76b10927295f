package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.comp.FontUnchangeableComponent;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.settings.GUISettings;

/**
 * Helpers shared by the trading tools and the windows they open.
 */
public class TradingToolUtil {

    private TradingToolUtil() {
    }

    /**
     * @return true if the window takes the general font of the settings
     */
    public static boolean isFontChangeableWindow(HelpEnabledWindowPane window) {
        return window != null && !(window instanceof FontUnchangeableComponent);
    }

    /**
     * Gives a newly opened window the general font of the settings.
     */
    public static void updateWindowFont(HelpEnabledWindowPane window) {
        if (isFontChangeableWindow(window)) {
            window.updateFontForAll(GUISettings.getGeneralSettings().getFontFromSettings());
        }
    }
}
