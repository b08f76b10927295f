package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.SettingsItem;

import java.util.List;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ApiSettingsScreen extends SettingsScreen {
	protected static final Logger logger = Logger.getLogger(ApiSettingsScreen.class);

	public ApiSettingsScreen(List<SettingsItem> apiSettings) {

		for (SettingsItem si : apiSettings) {
			add(si.getComponent());
			this.registerPanel(si);
		}

	}

	@Override
	public void init() {
	}

	public String getTabNameKey() {
		return bundle.getString("ApiSettingsName");
	}

}
