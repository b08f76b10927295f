/*
 * Commodity search box that lists the distinct names of commodities with at least one tradable,
 * across exchanges whose name starts with the exchange filter. It rebuilds its list when it
 * receives an exchange selection change and follows outside commodity updates. A selection or
 * typed text is written to the search model and then re-announced as COMMODITYCHANGED, which
 * JContractDate handles.
 */
package com.peltalor.generalgui.ui.comp.search;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

public class JCommodity extends AbstractSearchWidget {

    public JCommodity(SearchModel searchModel1) {
	super(searchModel1);
    }

    @Override
    public void createModel(String selectedValue) {
	ListModel exchangeList = session.getRefDataManager().getExchanges();

	// The TreeSet drops names repeated across exchanges and keeps them sorted by natural string
	// order.
	Set<String> commoditiesSet = new TreeSet<String>();
	for (int i = 0; i < exchangeList.getSize(); i++) {
	    Exchange exchange = (Exchange) exchangeList.getElementAt(i);
	    if (checkValues(selectedValue, exchange.getName())) {
		ListModel commodityList = exchange.getCommodities();
		for (int commCount = 0; commodityList != null
			&& commCount < commodityList.getSize(); commCount++) {
		    Commodity commodity = (Commodity) commodityList
			    .getElementAt(commCount);
		    // Commodities with no tradables are left out of the list.
		    if (commodity.getTradables().getSize() <= 0)
			continue;
		    String commodityName = commodity.getName();
		    commoditiesSet.add(commodityName);

		}
	    }
	}
	String[] commodityArray = commoditiesSet.toArray(new String[0]);
	DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(
		commodityArray);
	getSearchComponent().setModel(comboBoxModel);
	super.createModel(selectedValue);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	final String commodity = (String) getSearchComponent()
		.getSelectedItem();
	searchModel.setCommodity(commodity);
	// Fired later on the event thread, after the search model has been updated.
	SwingUtilities.invokeLater(new Runnable() {

	    @Override
	    public void run() {
		firePropertyChangeValue("COMMODITYCHANGED",
			EMPTY_OBJECT, commodity);
	    }

	});
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
	// The work is queued on the event thread, so the rebuild happens after this method returns.
	SwingUtilities.invokeLater(new Runnable() {
	    @Override
	    public void run() {
		String propertyName = evt.getPropertyName();
		if ("EXCHANGE_SELECTION_CHANGE"
			.equalsIgnoreCase(propertyName)) {
		    // A new exchange replaces the whole list, so the selection goes back to the empty
		    // entry.
		    createModel((String) evt.getNewValue());
		} else if ("commodityUpdate"
			.equalsIgnoreCase(propertyName)) {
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

    @Override
    public void keyReleased(KeyEvent e) {
	// Typed text is sent on every key release, even when it matches no listed commodity.
	final String commodity = (String) getFormEditorItem();
	searchModel.setCommodity(commodity);
	SwingUtilities.invokeLater(new Runnable() {

	    @Override
	    public void run() {
		firePropertyChangeValue("COMMODITYCHANGED",
			EMPTY_OBJECT, commodity);
	    }

	});

    }

}
