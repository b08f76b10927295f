package com.peltalor.generalgui.util;

import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Handles Shortcut Keys, ie loading new window. 
 *
 */
public class NewWindowShortCutHandler {

	private TabbableComponent tabComp;
	private GeneralSettingsPropertyListener generalSettingsListener;
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	public NewWindowShortCutHandler(TabbableComponent comp) {
		this.tabComp = comp;
		generalSettingsListener = new GeneralSettingsPropertyListener();
		// Registers against the shared settings object, which keeps this handler and tabComp
		// reachable until dispose() is called.
		GUISettings.getSettings().addPropertyChangeListener("General", generalSettingsListener);
		setShortKeys(comp);
	}
	/**
	 * Listens for general settings to change
	 *
	 */	
	private class GeneralSettingsPropertyListener implements PropertyChangeListener{
		/**
		 * Any change to the General settings unbinds all eight names and rebinds them from the
		 * current hotkeys, so an old keystroke no longer switches tabs.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			removeShortCutKey("hotQuotes", tabComp);
			removeShortCutKey("matrix", tabComp);
			removeShortCutKey("status", tabComp);
			removeShortCutKey("position", tabComp);
			removeShortCutKey("reports", tabComp);
			removeShortCutKey("accounts", tabComp);
			removeShortCutKey("options", tabComp);
			removeShortCutKey("strategies", tabComp);
			setShortKeys(tabComp);
		}		
	}
	
	/**
	 * Action associated with key strokes, used to switch tabs
	 *
	 */
	private class ShortCutKeyAction extends BasicAction {
		private String tabName;

		ShortCutKeyAction(String tabName){
			this.tabName = tabName;
		}	
		
		public void actionPerformed(ActionEvent e) {		
			tabComp.setSelectedIndex(getTabIndex());
		}
		
		/**
		 * Gets the index of the TabPanel with the Name tabName
		 * @return the index of component
		 */
		private int getTabIndex(){
			List<TabComponentHolder> tabs = tabComp.getTabComponents();
			for (TabComponentHolder tabComponentHolder : tabs) {
				// Matches by the exact tab title from the resource bundle, so tab names must equal
				// these localized strings.
				if(tabComponentHolder.getName().equals(tabName))
					return tabs.indexOf(tabComponentHolder);
			}
			// An unmatched title selects the first tab instead of failing.
			return 0;
		}
	}	
	
	/**
	 * Maps each keystroke to the action that switches the tabs.
	 * @param comp The component in which the Action Map belongs to.
	 */
	private void setShortKeys(TabbableComponent comp) {
		//Map Action to Tabs
		ActionMap actionMap = comp.getActionMap();	
		actionMap.put("hotQuotes", new ShortCutKeyAction(bundle.getString("HotQuotesJT.title")));
		actionMap.put("matrix", new ShortCutKeyAction(bundle.getString("MatrixTabTitle")));
		actionMap.put("status", new ShortCutKeyAction(bundle.getString("StatusJTTabTitle")));		
		actionMap.put("position", new ShortCutKeyAction(bundle.getString("PositionTabTitle")));
		actionMap.put("reports", new ShortCutKeyAction(bundle.getString("ReportsTabTitle")));
		actionMap.put("accounts", new ShortCutKeyAction(bundle.getString("AccountsTabTitle")));
		actionMap.put("options", new ShortCutKeyAction(bundle.getString("OptionsTabTitle")));
		actionMap.put("strategies", new ShortCutKeyAction(bundle.getString("StrategiesTabTitle")));
		mapShortCutKeyWithActionKey(comp);
	}
	
	/**
	 * Maps the TabIndex with the keystroke saved in the settings
	 * @param comp The component in which the Input map is added
	 */
	private void mapShortCutKeyWithActionKey(TabbableComponent comp) {
		// WHEN_IN_FOCUSED_WINDOW makes the hotkeys work wherever focus is inside the window.
		InputMap inputMap = comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();	
		
		// InputMap is keyed by KeyStroke, so if two settings share a keystroke, the later put
		// wins. For example, if NW_MATRIX equals NW_HOTQUOTES, that key selects "matrix".
		inputMap.put(generalSettings.getHotkey("NW_HOTQUOTES"), "hotQuotes");
		inputMap.put(generalSettings.getHotkey("NW_MATRIX"), "matrix");
		inputMap.put(generalSettings.getHotkey("NW_STATUS"), "status");
		inputMap.put(generalSettings.getHotkey("NW_POSITIONS"), "position");
		inputMap.put(generalSettings.getHotkey("NW_REPORTS"), "reports");
		inputMap.put(generalSettings.getHotkey("NW_ACCOUNTS"), "accounts");
		inputMap.put(generalSettings.getHotkey("NW_OPTIONS"), "options");
		inputMap.put(generalSettings.getHotkey("NW_STRATEGIES"), "strategies");
	}
	
	/**
	 * Removes keystroke from the component given the keystroke->action mapping name.
	 * @param keyStrokeName Mapping name for a keystroke->action mapping.
	 * @param comp The component from which to remove the keystroke->action mapping.
	 */
	private void removeShortCutKey(String keyStrokeName, JComponent comp) {
		// Clears all three focus conditions, since a binding under this name may sit in any of
		// them.
		removeShortCutKeyStroke(comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT),keyStrokeName);
		removeShortCutKeyStroke(comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW),keyStrokeName);
		removeShortCutKeyStroke(comp.getInputMap(JComponent.WHEN_FOCUSED),keyStrokeName);
		comp.getActionMap().remove(keyStrokeName);
	}
	
	/**
	 * Removes the keystroke->action mapping from an InputMap for a specific component.
	 * @param map The InputMap which holds keystroke->action mappings.
	 * @param keyStrokeName Mapping name for a keystroke->action mapping.
	 */
	private void removeShortCutKeyStroke(InputMap map, String keyStrokeName) {
		if(map == null) return;
		KeyStroke[] keys = map.keys();
		if (keys != null) {
			for (KeyStroke key : keys) {
				// Compares by reference. This matches the bindings made in
				// mapShortCutKeyWithActionKey because identical string literals are the same
				// instance.
				if (map.get(key) == keyStrokeName) {
					map.remove(key);
					// Removes only the first keystroke bound to the name on each call.
					break;
				}
			}
		}
	}
	
	/**
	 * Dispose of any listeners or resources held onto.
	 */
	public void dispose(){
		// Must be called when the tab component goes away, otherwise the settings object keeps
		// notifying this handler.
		GUISettings.getSettings().removePropertyChangeListener("General", generalSettingsListener);
	}
}
