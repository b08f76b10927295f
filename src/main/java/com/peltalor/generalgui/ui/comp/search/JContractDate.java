/*
 * Contract date search box that lists the short display names of tradables under commodities
 * matching the commodity filter, on exchanges matching the last selected exchange.
 * COMMODITYCHANGED rebuilds the list with the commodity as filter. EXCHANGE_SELECTION_CHANGE
 * stores the exchange and lists the tradables of every commodity on it. Selections and typed text
 * go to the search model as the contract date, with no further event.
 */
package com.peltalor.generalgui.ui.comp.search;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class JContractDate extends AbstractSearchWidget {

    public JContractDate(SearchModel searchModel1) {
	super(searchModel1);
    }

    @Override
    public void createModel(String selectedValue) {
	// The one-argument form treats the value as a commodity filter within the last stored
	// exchange.
	createModel(selectedValue, false);
    }

    private StrategyCreationListener scListener = new StrategyCreationListener();

    @SuppressWarnings({ "rawtypes" })
    public void createModel(String selectedValue, boolean isExchange) {
	ListModel exchangeList = session.getRefDataManager().getExchanges();

	// collect the tradables, unique by short display name
	HashMap<String, Tradable> tradableMap = new HashMap<String, Tradable>();
	for (int i = 0; i < exchangeList.getSize(); i++) {
	    Exchange exchange = (Exchange) exchangeList.getElementAt(i);
	    // Filters on previousExchange rather than selectedValue; before any exchange event it is
	    // null, which matches every exchange.
	    if (checkValues(previousExchange, exchange.getName())) {
		ListModel commodityList = exchange.getCommodities();
		for (int commCount = 0; commodityList != null
			&& commCount < commodityList.getSize(); commCount++) {
		    Commodity commodity = (Commodity) commodityList
			    .getElementAt(commCount);
		    // On an exchange change selectedValue holds the exchange name, so the commodity filter
		    // is skipped and every commodity passes.
		    if (isExchange
			    || checkValues(selectedValue, commodity.getName())) {
			ListModel tradableList = commodity.getTradables();
			for (int tradableCount = 0; tradableList != null
				&& tradableCount < tradableList.getSize(); tradableCount++) {
			    Tradable tradable = (Tradable) tradableList
				    .getElementAt(tradableCount);
			    String tradableName = tradable.getShortDisplayName();
			    // The first tradable with a given short name wins, and later ones with the same
			    // name are dropped.
			    if (!tradableMap.containsKey(tradableName))
				tradableMap.put(tradableName, tradable);
			}
		    }
		}
	    }
	}
	List<Tradable> tradableList = new LinkedList<Tradable>(
		tradableMap.values());
	// Sorted with tradableComparator, since HashMap iteration order is arbitrary.
	Collections.sort(tradableList, tradableComparator);

	String[] tradableArray = new String[tradableList.size()];
	int i = 0;
	for (Tradable tradable : tradableList) {
	    tradableArray[i++] = tradable.getShortDisplayName();
	}
	DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(
		tradableArray);
	getSearchComponent().setModel(comboBoxModel);
	super.createModel(selectedValue);
    }

    private String previousExchange;

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
	String propertyName = evt.getPropertyName();
	if ("COMMODITYCHANGED".equalsIgnoreCase(propertyName)) {
	    createModel((String) evt.getNewValue());
	} else if ("EXCHANGE_SELECTION_CHANGE"
		.equalsIgnoreCase(propertyName)) {
	    // Stored so later commodity-driven rebuilds stay within this exchange.
	    previousExchange = (String) evt.getNewValue();
	    createModel(previousExchange, true);
	} else if ("contractDateUpdated"
		.equalsIgnoreCase(propertyName)) {
	    String selectedItem = (String) getSearchComponent()
		    .getSelectedItem();
	    String newValue = (String) evt.getNewValue();
	    if (newValue != selectedItem) {
		getSearchComponent().setSelectedItem(newValue);
	    }
	}
	super.propertyChange(evt);
    }

    @Override
    public void keyReleased(KeyEvent e) {
	// Unlike the commodity and exchange boxes, this fires no property change.
	String contractDate = (String) getFormEditorItem();
	searchModel.setContractDate(contractDate);

    }

    @Override
    public void actionPerformed(ActionEvent e) {
	String contractDate = (String) getSearchComponent().getSelectedItem();
	searchModel.setContractDate(contractDate);
    }

    private class StrategyCreationListener implements ListDataListener {

	@Override
	public void intervalAdded(ListDataEvent e) {
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {
	}

	@Override
	public void contentsChanged(ListDataEvent e) {
	}
    }

}
