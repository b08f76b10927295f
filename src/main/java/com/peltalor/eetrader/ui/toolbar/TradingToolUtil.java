package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.comp.FontUnchangeableComponent;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Helpers shared by the trading tools and the windows they open.
 */
public class TradingToolUtil {

    private static final Logger logger = Logger.getLogger(TradingToolUtil.class);

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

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

    /**
     * Gives a window of a tool the tool's title (ui_resources <toolName>TabTitle) and its icon.
     */
    public static void setWindowNameAndIcon(ManagedWindow window, String toolName) {
        window.setWindowName(bundle.getString(toolName + "TabTitle"));
        Tool tool = ToolBarModel.getInstance().getTool(toolName);
        if (tool != null) {
            try {
                OverLayedIcon icon = tool.getIcon();
                if (icon != null) {
                    window.setWindowIcon(icon.getIcon());
                }
            } catch (RuntimeException e) {
                logger.warn("No icon for the " + toolName + " window", e);
            }
        }
    }
}
