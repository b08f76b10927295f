/*
 * Keeps the trading desktop's keyboard hotkeys in one shared instance that layers a fixed set of
 * bindings beneath user-configurable bindings held by the global hotkey manager. Because the fixed
 * bindings live in parent maps, clearing and reloading the user bindings leaves them in place.
 * Loading binds each trading tool on the toolbar first, then each named action registered earlier
 * that has a keystroke in the general settings. Pressing a tool's key activates the tool against
 * the current selection and shows the window it returns on the active desktop.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class HotkeyController {
	private static final Logger logger = Logger.getLogger(HotkeyController.class);
	
	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	private GlobalHotkeyManager hotkeyManager;
	
	private DesktopController desktopController;
	
	private static final HotkeyController instance = new HotkeyController();
	
	private InputMap permanentInputMap; 
	private ActionMap permanentActionMap;
	
	private HashMap <String, Action> actionMap;
	
	
	
	private HotkeyController(){
		permanentInputMap = new InputMap();
		permanentActionMap = new ActionMap();
		
		hotkeyManager = GlobalHotkeyManager.getInstance();
		// Swing looks up a parent map when a keystroke or id is missing from the child map, so
		// permanent bindings answer whenever no user binding overrides them.
		hotkeyManager.getInputMap().setParent(permanentInputMap);
		hotkeyManager.getActionMap().setParent(permanentActionMap);
		actionMap = new HashMap<String, Action>();
		
		desktopController = DesktopController.getInstance();
	}
	
	public static HotkeyController getInstance(){
		return instance;
	}
	
	// Maps a key on the desktop to an action
	public void addAction(String key, Action action){
		// Only stored here; it gets a key when loadUserDefinedHotkeys finds a hotkey under this
		// name in the settings, so call this before loading. A repeated name replaces the earlier
		// action.
		actionMap.put(key, action);
	}
	
	// Maps a permanent key on the desktop to an action
	public void addPermanentHotkeyAction(KeyStroke ks, String id, Action action){
		permanentInputMap.put(ks, id);
		permanentActionMap.put(id, action);
	}

	// Maps a key on the desktop to an action
	public void addHotkeyAction(KeyStroke ks, String id, Action action) {
		// A null keystroke is ignored, so tools without a shortcut get no binding while loading.
		if (ks == null)
			return;
		if (ks.getKeyCode() == 0 && ks.getModifiers() == 0)
			hotkeyManager.getActionMap().remove(id);
		
		hotkeyManager.getInputMap().put(ks, id);
		hotkeyManager.getActionMap().put(id, action);
	}

	public void clearUserDefinedHotkeys() {
		// Only the user maps are cleared; their parents stay attached, so permanent bindings
		// survive a reload.
		hotkeyManager.getInputMap().clear();
		hotkeyManager.getActionMap().clear();
	}
	
	public void registerTool(TradingTool tool) {
		if (tool != null && tool.getShortcutKey() != null)
			addHotkeyAction(tool.getShortcutKey(), tool.toString(), new RaiseToolKeyAction(tool));
	}

	public void loadUserDefinedHotkeys() {
		clearUserDefinedHotkeys();

		for (int i = 0; i < ToolBarModel.getInstance().getSize(); i++) {
			Object t = ToolBarModel.getInstance().getElementAt(i);

			if (t instanceof TradingTool) {
				TradingTool tt = (TradingTool) t;
				
				KeyStroke ks = tt.getShortcutKey();

				// The binding id is the tool's string form, so two tools with equal strings share
				// one id and the later tool's action wins.
				addHotkeyAction(ks, tt.toString(), new RaiseToolKeyAction(tt));
			}
		}
		
		// Runs after the tools, so a named action whose name equals a tool's string replaces that
		// tool's action.
		Iterator<String> it = actionMap.keySet().iterator();
		while (it.hasNext()){
			String key = it.next();
			KeyStroke ks = generalSettings.getHotkey(key);
			if (ks != null)
				addHotkeyAction(ks, key, actionMap.get(key));
		}
	}
	
	/**
	 * Gives null when there is no active desktop or no selected window there.
	 */
	private Object getSelectedObject(boolean floating) {
    	DesktopController dc = DesktopController.getInstance();
    	
    	Desktop active = dc.getActiveDesktop();
    	
    	if(active == null)
    		return null;
    	
    	ManagedWindow mw = active.getSelectedWindow();
    	if(mw == null)
    		return null;
    	return mw.getSelectedObject(floating);
    }
	
    private ManagedWindow activateTool(TradingTool tool){
    	if (!tool.isEnabled())
    		return null;
    		
    	Object selectedObject = getSelectedObject(tool.isFloating());
		
		// Checked in order: trading context, list, then tradable. Any other selection, including
		// null, uses the no-argument activate.
		if (selectedObject instanceof TradingContext) {
			
			TradingContext tradingContext = (TradingContext) selectedObject;
			
			// log this activation to Dingo
			ProMarkDingoLogger.logScreenActivation(tradingContext, tool);
			
			return tool.activate(tradingContext);
			
		} else if (selectedObject instanceof ArrayList) {
			return tool.activate((ArrayList)selectedObject);
		} else if (selectedObject instanceof Tradable) {
			return tool.activate((Tradable) selectedObject);
		} else {
			return tool.activate();
		}
    }
	
    public class RaiseToolKeyAction extends AbstractAction {
		private TradingTool tradingTool;

		RaiseToolKeyAction(TradingTool tradingTool) {
			this.tradingTool = tradingTool;
		}

		public void actionPerformed(ActionEvent e) {
			ManagedWindow mw = activateTool(tradingTool);
			if (mw != null){
				Desktop activeDesk = DesktopController.getInstance().getActiveDesktop();
					
				if (mw != null) { 
					// A window on another desktop is moved to the active one. A window with no
					// desktop, or one already on the active desktop, is added to the active
					// desktop directly.
					if(mw.getDesktop() != null && !mw.getDesktop().equals(activeDesk)){
						desktopController.moveWindow(mw, activeDesk);
					}else{
						activeDesk.addWindow(mw);
					}
				}
			}
		}
	} 
}
