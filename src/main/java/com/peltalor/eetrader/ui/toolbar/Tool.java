/*
 * Declares what a toolbar tool must provide: checks for whether it is enabled, supported and
 * floatable, a window returned by activate, a toolbar button built for a given desktop controller,
 * a settings menu and screens, an icon and display texts, plus the preference handling inherited
 * from PreferenceConfigurable.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.PreferenceConfigurable;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

public interface Tool extends PreferenceConfigurable {
	
	/**
	 * Name suffixes: the image, window-title and short-name ones begin with an underscore, while
	 * the tooltip and tab-title ones do not.
	 */
	public static final String EXT_IMAGE_NAME = "_image";
	public static final String EXT_WINDOW_NAME = "_windowTitle";
	public static final String EXT_TOOLTIP_NAME = "TabTip";
	public static final String EXT_TABNAME = "TabTitle";
		
	//Suffix of the short name
	public static final String EXT_SHORTNAME = "_short";
	
	public boolean isEnabled();
	
	public boolean isToolSupported();
	
	public boolean isFloatable();
	
	public ManagedWindow activate();
	
	public String getToolName();
	
	public String getTooltip();
	
	public JMenu getSettingsMenu();
	
	public AbstractButton getToolBarButton(DesktopController desktop);
	
	public List<SettingsScreen> getSettingsScreens();
	
	public OverLayedIcon getIcon();
	
	public String getLocalizedName();
	
	public String getWindowTitle();
	
	public String getRiskWebReprotsUrl();
	
}
