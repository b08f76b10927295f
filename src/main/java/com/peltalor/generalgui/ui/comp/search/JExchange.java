/*
 * Exchange search box that lists every exchange name in the order reference data gives them.
 * Selecting or typing an exchange writes it to the search model and later, on the event thread,
 * fires EXCHANGE_SELECTION_CHANGE, which JCommodity and JContractDate use to rebuild their lists.
 * An exchangeUpdated property change moves the selection to the given name.
 */
package com.peltalor.generalgui.ui.comp.search;

import com.peltalor.api.Exchange;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

public class JExchange extends AbstractSearchWidget {

    public JExchange(SearchModel searchModel1) {
	super(searchModel1);
    }

    @Override
    public void createModel(String selectedValue) {
	DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
	ListModel listExchanges = session.getRefDataManager().getExchanges();
	for (int i = 0; i < listExchanges.getSize(); i++) {
	    Exchange exchange = (Exchange) listExchanges.getElementAt(i);
	    comboBoxModel.addElement(exchange.getName());
	}
	getSearchComponent().setModel(comboBoxModel);
	super.createModel(selectedValue);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	final String exchange = (String) getSearchComponent()
		.getSelectedItem();
	searchModel.setExchange(exchange);

	// Deferred so listeners run after the current action event has finished.
	SwingUtilities.invokeLater(new Runnable() {

	    @Override
	    public void run() {
		firePropertyChangeValue(
			"EXCHANGE_SELECTION_CHANGE", EMPTY_OBJECT,
			exchange);
	    }

	});
    }

    @Override
    public void keyReleased(KeyEvent e) {
	// Typed text is pushed on each key release, so a partial name acts as a prefix filter in the
	// other boxes through checkValues.
	final String exchange = (String) getFormEditorItem();
	searchModel.setExchange(exchange);
	SwingUtilities.invokeLater(new Runnable() {

	    @Override
	    public void run() {
		firePropertyChangeValue(
			"EXCHANGE_SELECTION_CHANGE", EMPTY_OBJECT,
			exchange);
	    }

	});

    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
	// Only exchangeUpdated is handled, and the selection change is queued on the event thread.
	SwingUtilities.invokeLater(new Runnable() {

	    @Override
	    public void run() {
		String propertyName = evt.getPropertyName();
		if ("exchangeUpdated".equalsIgnoreCase(propertyName)) {
		    String selectedItem = (String) getSearchComponent()
			    .getSelectedItem();
		    String newValue = (String) evt.getNewValue();
		    if (newValue != selectedItem) {
			getSearchComponent().setSelectedItem(newValue);
		    }
		}
	    }
	});
	super.propertyChange(evt);
    }

}
