package com.peltalor.generalgui.ui.tabbing;

import com.peltalor.util.Disposable;
import com.peltalor.util.PreferenceConfigurable;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * This interface should be implemented by any component that is added to a tabbed pane.
 * It facilitates some activities that aren't serviced by JComponent such as
 * associating tab specific actions with the holder.  This interface 
 * makes it possible to associate a component uniquely with a tabs actions.
 *
 */
public interface TabComponentHolder extends PreferenceConfigurable, Disposable
{
	public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";
	
	/**
	 * Allows one to set the name associated with the tab.
	 *
	 * @param name
	 */
	public void setName(String name);

	/**
	 * Returns the name associated with this tab.
	 *
	 */
	public String getName();
		
	public JComponent getComponent();

	public void setTabActions(Action[] actions);
	
	/**
	 * Method returns the TabEventListener to be notified
	 * of tab events, e.g. active, suspended etc.
	 * 
	 * @return TabbableComponent.TabEventListener
	 * 
	 */
	public TabbableComponent.TabEventListener getTabEventListener();
}
