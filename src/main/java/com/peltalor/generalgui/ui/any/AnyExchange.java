/*
 * Represents an exchange by a name and a caller-supplied commodity model, letting GUI code list
 * commodities under a placeholder exchange. Both getCommodities overloads return that stored
 * model, while getTradables and getOrderTypes build a new empty model on each call. Name lookups,
 * counts and strategy queries report null or zero, and listeners are ignored. toString returns the
 * name, which Swing renderers use as the label.
 */
package com.peltalor.generalgui.ui.any;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.OrderType;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.exchange.translator.IMaturityTranslator;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class AnyExchange implements Exchange {


	private String name;
	private ListModel commodityModel;


	public AnyExchange( String aName, ListModel commodityModel ) {
		super();
		this.name = aName;
		this.commodityModel = commodityModel;
	}



	/**
	 * Every pair compares equal, so sorting by natural order leaves these exchanges in their
	 * existing order.
	 */
	@Override
	public int compareTo(Object arg0) {
		return 0;
	}

	@Override
	public String getShortDisplayName() {
		return name;
	}


	@Override
	public String getFullDisplayName() {
		return name;
	}


	public boolean isActive() {
		return false;
	}


	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}


	@Override
	public void addPropertyChangeListener(String property,
			PropertyChangeListener listener) {
	}


	public void removePropertyChangeListener(PropertyChangeListener listener) {
	}


	public void removePropertyChangeListener(String property,
			PropertyChangeListener listener) {
	}


	@Override
	public String getName() {
		return name;
	}


	/**
	 * Reports false even though a commodity model is held.
	 */
	@Override
	public boolean usesCommodities() {
		return false;
	}


	@Override
	public ListModel getCommodities() {
		return commodityModel;
	}



	/**
	 * Each call returns a new, empty, modifiable list, so adding to it changes nothing here.
	 */
	public List<Commodity> getCommoditiesForCode(String commodityCode) {
		List<Commodity> list = new ArrayList<>();
		return list;
	}


	/**
	 * The model is not searched, so this returns null even when a commodity with that name is
	 * listed; getCommoditiesCount likewise stays 0.
	 */
	@Override
	public Commodity getCommodity(String name) {
		return null;
	}


	@Override
	public int getCommoditiesCount() {
		return 0;
	}


	/**
	 * The flag is ignored; both overloads return the same stored model.
	 */
	public ListModel getCommodities(boolean commodityList) {
		return commodityModel;
	}


	/**
	 * A fresh empty model per call means listeners attached to one result never see later results,
	 * and nothing is ever added to any of them.
	 */
	@Override
	public ListModel getTradables() {
		return new DefaultListModel();
	}


	@Override
	public ListModel getOrderTypes() {
		return new DefaultListModel();
	}

	@Override
	public OrderType getOrderType(int tag) {
		return null;
	}


	@Override
	public OrderType getOrderType(String name) {
		return null;
	}


	public int getOrderTypesCount() {
		return 0;
	}


	@Override
	public int getConnectivityStatus() {
		return 0;
	}


	public void addSyntheticOrderType(OrderType syntheticOrderType) {
	}


	/**
	 * Returns null, so callers must check before asking for behaviour.
	 */
	@Override
	public ExchangeBehaviour getExchangeBehaviour() {
		return null;
	}


	public int[] getStrategyByCategory(Strategy.StrategyCategory category,
	                                   boolean rejectLadderSpreadCalendarSpreadDiagonalSpreadStrategies) {
		return null;
	}


	public int[] getPossibleStrategies(List<Tradable> listLegs) {
		return null;
	}


	public int[] getStrategyVariableLegs()
	{
		return null;
	}


	public String getISOCode() {
		return null;
	}


	public List<ExtraOrderField> getExtraOrderFields() {
		return null;
	}

	@Override
	public String toString() {
		return this.name;
	}


	@Override
	public int getMinimumNumberOfDecimalsForAveragePrice() {
		return 0;
	}


	public void subscribe(boolean subscribe) {
	}


	public IMaturityTranslator getMaturityTranslator() {
		return null;
	}

}
