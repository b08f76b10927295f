package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.SettingsItem;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public abstract class SettingsPanel extends JPanel implements SettingsItem{
	
	protected static final GUISettings settings = GUISettings.getSettings();
	protected static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
	protected static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	
	// whether the screen is a 4K display
	protected static final boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly(); 
	
	public SettingsPanel() {
		super();
	}
	

	public SettingsPanel(LayoutManager l) {
		super(l);
	}


	@Override
	public Component getComponent() {
		return this;
	}
}
