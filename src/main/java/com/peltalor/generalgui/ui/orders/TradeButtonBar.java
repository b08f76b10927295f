/*
 * A transparent panel showing a localized "Lots" label beside a MagnifyingLotsSpinner built on the
 * same OrderHandler. Saving and loading preferences, and disposal, are all handed to that handler,
 * so the bar has no state of its own beyond its two child components.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferenceConfigurable;

import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A bar holding a lots label and a lots spinner, backed by an <code>OrderHandler</code>.
 */
public class TradeButtonBar extends JPanel implements Disposable, PreferenceConfigurable
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	protected OrderHandler orderHandler;
	protected MagnifyingLotsSpinner lotsSpinner;
	protected JLabel lotsLabel;

	public TradeButtonBar(OrderHandler orderHandler)
	{
		this.orderHandler = orderHandler;
		// orderHandler is assigned first, so createGUI builds the spinner on the handler passed
		// in.
		createGUI();
		setOpaque(false);
		setName("TradeButtonBar");
	}
	
	/**
	 * Shows or hides only the two children; the panel itself stays visible.
	 */
	public void setVisible(boolean visible)
	{
		lotsSpinner.setVisible(visible);
		lotsLabel.setVisible(visible);
	}

	public MagnifyingLotsSpinner getLotsSpinner() 
	{
		return lotsSpinner;
	}
	

	/**
	 * After this, saveState and loadState would dereference a null handler, so disposal must be
	 * the final call.
	 */
	public void dispose()
	{
		orderHandler.dispose();
		orderHandler = null;
	}

	/**
	 * Forwards the state to the orderHandler for storage.
	 */
	public void saveState(Preferences node) throws BackingStoreException {
		orderHandler.saveState(node);
   	}

	public void loadState(Preferences node) throws BackingStoreException {
		orderHandler.loadState(node);

	}
	
	private void createGUI()
	{
		// The label text comes from the "Lots" key of the shared UI bundle.
		lotsLabel = new JLabel(bundle.getString("Lots"));
		add(lotsLabel);
		lotsSpinner = new MagnifyingLotsSpinner(orderHandler);
		add(lotsSpinner);
	}
}
