package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.SettingsItem;

import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.ResourceBundle;

public abstract class SettingsScreen extends SettingsPanel {

	protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private ArrayList<SettingsItem> panels = new ArrayList<SettingsItem>();

	public SettingsScreen() {
		this(new FlowLayout());		
	}
	
	public SettingsScreen(LayoutManager l) {
		super(l);
		init();
	}
	
	public abstract void init();
	
	protected void registerPanel(SettingsItem panel) {
		panels.add(panel);
	}

	@Override
	public final void load(){
		for (SettingsItem si: panels)
			si.load();
	}
	
	@Override
	public final void commit() {
		for (SettingsItem si: panels) {
			si.commit();
		}
	}

	@Override
	public final void abort() {
		for (SettingsItem si: panels)
			si.abort();
	}

	@Override
	public final void resetToDefaults(boolean globalReset){
		for (SettingsItem si: panels)
			si.resetToDefaults(globalReset);
	}
}
