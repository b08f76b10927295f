/*
 * Represents a commodity by a display name, its owning exchange and one caller-supplied list
 * model, so a GUI list can show a placeholder entry beside real commodities. Almost every list
 * getter hands back that same model; getOptions and the typed getTradables are the exceptions.
 * Counts, tick sizes, rates and load states report zero, and other lookups report null. Listener
 * registration keeps nothing, so no property, strategy or price events ever arrive. No call order
 * is needed: the constructor sets all three fields and nothing changes them later.
 */
package com.peltalor.generalgui.ui.any;

import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.MarketPriceListener;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class AnyCommodity implements Commodity {


	private String name;
	private ListModel tradableModel;
	private Exchange exchange;

	/**
	 * All three arguments are stored as given; getExternalName later calls exchange.getName(), so
	 * it needs a non-null exchange.
	 */
	public AnyCommodity ( Exchange exchange, String aName, ListModel tradableModel ) {
		this.exchange = exchange;
		this.name = aName;
		this.tradableModel = tradableModel;
	}

	/**
	 * Every pair compares equal, so a stable sort such as Collections.sort keeps these entries in
	 * their original order, and a TreeSet holding only these would keep just one.
	 */
	@Override
	public int compareTo(Object o) {
		return 0;
	}

	/**
	 * Display names cannot be changed afterwards; both display getters keep returning the
	 * constructor name.
	 */
	public void setShortDisplayName(String sdn) {
	}

	public void setFullDisplayName(String fdn) {
	}

	@Override
	public String getShortDisplayName() {
		return name;
	}

	@Override
	public String getFullDisplayName() {
		return name;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	/**
	 * Listeners are discarded, so callers receive no change events.
	 */
	@Override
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
	 * The external name comes from the exchange rather than this commodity, so every commodity
	 * built with the same exchange reports the same value.
	 */
	public String getExternalName() {
		return exchange.getName();
	}

	@Override
	public Exchange getExchange() {
		return exchange;
	}

	public String getSubexchange() {
		return null;
	}

	public String getCurrency() {
		return null;
	}

	public double getExchangeRate() {
		return 0;
	}

	/**
	 * Futures, delivery months, stocks, strategies, related strategies, cash tradables, settlement
	 * markets and the untyped tradable list all return this one shared model, so a change to it
	 * shows up in every one of those views at once.
	 */
	@Override
	public ListModel getFutures() {
		return tradableModel;
	}

	@Override
	public ListModel getDeliveryMonths() {
		return tradableModel;
	}

	public DeliveryMonth getDeliveryMonth(int y, int n, int w) {
		return null;
	}

	/**
	 * Counts stay zero even when the shared model holds items; the model's getSize gives the
	 * actual number.
	 */
	@Override
	public int getFutureCount() {
		return 0;
	}

	/**
	 * Unlike most list getters this returns null, so callers must check before using it.
	 */
	public ListModel getOptions() {
		return null;
	}

	@Override
	public int getOptionCount() {
		return 0;
	}

	public ListModel getStocks() {
		return tradableModel;
	}

	public int getStockCount() {
		return 0;
	}

	@Override
	public ListModel getStrategies() {
		return tradableModel;
	}

	@Override
	public ListModel getRelatedStrategies() {
		return tradableModel;
	}

	@Override
	public void addRelatedStrategyListener(ListDataListener l) {
	}

	@Override
	public void removeRelatedStrategyListener(ListDataListener l) {
	}

	public ListModel getCashTradables() {
		return tradableModel;
	}

	@Override
	public ListModel getSettlementMarkets() {
		return tradableModel;
	}

	@Override
	public int getStrategyCount() {
		return 0;
	}

	@Override
	public ListModel getTradables() {
		return tradableModel;
	}

	/**
	 * Returns null for every type, while the untyped getTradables returns the shared model.
	 */
	@Override
	public ListModel getTradables(com.peltalor.api.Tradable.Type type) {
		return null;
	}

	public int getTicksPerPointFutures() {
		return 0;
	}

	public double getTickSizeFutures() {
		return 0;
	}

	public int getTicksPerPointOptions() {
		return 0;
	}

	public double getTickSizeOptions() {
		return 0;
	}

	public int getTicksPerPointStrategies() {
		return 0;
	}

	public int getTicksPerPointCashTradables() {
		return 0;
	}

	public double getTickSizeStrategies() {
		return 0;
	}

	public double getTickSizeCashTradables() {
		return 0;
	}

	public int getTicksPerPoint(Tradable.Type type) {
		return 0;
	}

	public double getTickSize(Tradable.Type type) {
		return 0;
	}

	public Price getZeroPrice(Tradable.Type type) {
		return null;
	}

	public int getPricingModel() {
		return 0;
	}

	/**
	 * Declared to throw IOException, yet it returns zero without doing any I/O.
	 */
	public double getPercentChangeVolatility() throws IOException {
		return 0;
	}

	public double getPercentChangeInterestRate() throws IOException {
		return 0;
	}

	public double getLocalInterestRate() throws IOException {
		return 0;
	}

	public double getForeignInterestRate() throws IOException {
		return 0;
	}

	public int getCalculationDepth() throws IOException {
		return 0;
	}

	public double getOnePoint() {
		return 0;
	}

	/**
	 * Loading does nothing, and every load-state getter reports 0 whether or not a load was
	 * requested.
	 */
	@Override
	public void loadFutures() {
	}

	@Override
	public int getLoadStateFutures() {
		return 0;
	}

	@Override
	public void loadOptions() {
	}

	@Override
	public int getLoadStateOptions() {
		return 0;
	}

	@Override
	public void loadStrategies() {
	}

	@Override
	public int getLoadStateStrategies() {
		return 0;
	}

	public int getLoadStateCashTradables() {
		return 0;
	}

	@Override
	public void loadSettlementMarkets() {
	}

	@Override
	public int getLoadStateSettlementMarkets() {
		return 0;
	}

	@Override
	public void loadTradables(com.peltalor.api.Tradable.Type type) {
	}

	@Override
	public int getLoadState(com.peltalor.api.Tradable.Type type) {
		return 0;
	}

	@Override
	public void addMarketPriceListener(MarketPriceListener l) {
	}

	@Override
	public void removeMarketPriceListener(MarketPriceListener listener) {
	}

	public boolean isActiveMarketPriceListenerExist(Tradable tradable) {
		return false;
	}

	@Override
	public String getCode() {
		return null;
	}

	public String getCommodityCode() {
		return null;
	}
	
	/**
	 * Returns the name so Swing list and combo renderers, which call toString, show it as the
	 * label.
	 */
	@Override
	public String toString() {
		return this.name;
	}

}
