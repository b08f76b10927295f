package com.peltalor.generalgui.ui.ticker.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.Price;
import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.ticker.CommodityMassSubscription;
import com.peltalor.generalgui.ui.ticker.SubscriptionItem;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.TickerFilter;
import com.peltalor.generalgui.ui.ticker.ValueSubmittedListener;
import com.peltalor.util.AbstractListTableModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.OrderedListModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * The ticker model is the main UI side aggregating class , grouping together,
 * the list of commodities for which a subscription has been requested , the
 * storage for the ticker grid view and the querying functionality.
 * 
 * 
 * Notes on the data storage:
 * 
 * The order of the items in the grid is the reverse chronological order, the
 * latest item occupies the first index.
 */
public class TickerModel extends AbstractListTableModel implements Disposable {
	private static final long serialVersionUID = 3017242726608948262L;
	public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2006";

	/**
	 * The subscriptions this ticker uses (commodity related)
	 */

	private final OrderedListModel subscriptions = new OrderedListModel(
			new CommodityComparator());

	private static final String FUTURE_NAME = "FUTURE";
	private static final String OPTION_NAME = "OPTION";
	private static final String STRATEGY_NAME = "STRATEGY";
	private static final String CASH_NAME = "CASH";
	private static final String PRISM_STRATEGY_NAME = "PRISM_STRATEGY";
	private static final String DAILY_PROMPTS_NAME = "DAILY_PROMPTS";
	private static final String SETTLEMENT_NAME = "SETTLEMENT";
	private static final String STOCK_NAME = "STOCK";
	private static final String SPOT_FX_NAME = "SPOT_FX";
	private static final String CFD_NAME = "CFD";

	/** market column */
	public static final int MARKET_COLUMN = 0;
	/** volume column */
	public static final int VOLUME_COLUMN = 1;
	/** price column */
	public static final int PRICE_COLUMN = 2;
	/** the underlying commodity */
	public static final int UNDERLYING_COLUMN = 3;
	/** time of receiving */
	public static final int TIME_COLUMN = 4;
	/** ticket association */
	public static final int TICKET_COLUMN = 5;

	/**
	 * The maximum number of rows visible through the filter.
	 */
	public static final int MAX_SIZE = 10000;

	private final List<ValueSubmittedListener> listeners = new ArrayList<ValueSubmittedListener>();

	/**
	 * Volume threshold
	 */

	protected int volumeValue = 1;

	/**
	 * The filter for the scrollTicker
	 */

	private TickerFilter filter;

	/** log ref */
	protected static final Logger logger = Logger.getLogger(TickerModel.class);

	/** date format for the tickers */
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"HH:mm:ss");

	/**
	 * Storage - queueing the items if the ticker table is frozen
	 */

	private ArrayList<TickerDisplayObject> toSend = new ArrayList<TickerDisplayObject>();

	private boolean tickerGridIsFrozen = false;

	/**
	 * Auxiliary data structures
	 */

	protected final HashMap<Commodity, CommodityMassSubscription> massSubscriptions = new HashMap<Commodity, CommodityMassSubscription>();

	/**
	 * The RFQ Listener
	 */
	private final RfqListener rfqListener = new RfqListener();

	/** tickerNames */
	public static final String[] COL_NAMES = { "Market", "Volume", "Price",
			"Underlying", "Time", "Ticket" };

	/** tickerClasses */
	public static final Class[] COL_CLASSES = { String.class, Price.class,
			Price.class, Price.class, String.class, String.class };

	/**
	 * The raw data store
	 */
	private final DefaultListModel unFilteredData = new DefaultListModel();

	/** The filtered data */
	protected final MappedListModel filteredData = new MappedListModel(
			unFilteredData);

	/**
	 * Last traded price map
	 */
	private final HashMap<Tradable, Price> lastTradedPrices = new HashMap<Tradable, Price>();

	private final HashMap<Tradable, Integer> totalTradedVolumeMap = new HashMap<Tradable, Integer>();

	private DefaultListModel RFQMonitor;

	protected String monitorName;

	public TickerModel() {
		// The filtered view must back the table before RFQ events can arrive through the listener
		// registered next.
		super.setModel(filteredData);
		getRFQMonitor().addListDataListener(rfqListener);
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return filteredData.getSize();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return COL_NAMES.length;
	}

	public TickerDisplayObject getDisplayObject(final int row) {
		return (TickerDisplayObject) filteredData.getElementAt(row);
	}

	/**
	 * Get the appropriate value at an r/c
	 */

	public Object getValueAt(final int row, final int column) {

		TickerDisplayObject ltdo = getDisplayObject(row);

		switch (column) {

		case MARKET_COLUMN:
			return getDescription(ltdo);

		case VOLUME_COLUMN:
			// EFP and EFS rows carry their kind beside the volume; type 2
			// rows show no volume
			if (ltdo.type == TickerDisplayObject.EFP_TYPE)
				return "" + ltdo.getVolume() + " EFP";
			if (ltdo.type == TickerDisplayObject.EFS_TYPE)
				return "" + ltdo.getVolume() + " EFS";
			if (ltdo.type == TickerDisplayObject.STRATEGY_CREATED_TYPE)
				return "";
			return ltdo.getVolume();
		case PRICE_COLUMN:
			// no price on RFQs
			if (isRFQType(ltdo)) {
				return null;
			}

			return ltdo.price;
		case UNDERLYING_COLUMN:
			// this column shows the market type
			return getMarketType(ltdo);
		case TIME_COLUMN:
			return dateFormat.format(ltdo.date);

		}
		// The ticket column and any unknown index yield null.
		return null;
	}

	protected String getDescription(final TickerDisplayObject ltdo) {
		return isRFQType(ltdo) ? ltdo.getDescription() + " (RFQ)" : ltdo
				.getDescription();
	}

	public String getMarketType(final TickerDisplayObject ltdo) {
		String result = "";
		Tradable market = ltdo.market;
		if (market.getType() == Tradable.Type.FUTURE)
			result = FUTURE_NAME;
		else if (market.getType() == Tradable.Type.OPTION)
			result = OPTION_NAME;
		else if (market.getType() == Tradable.Type.STRATEGY)
			result = STRATEGY_NAME;
		else if (market.getType() == Tradable.Type.CASH)
			result = CASH_NAME;
		else if (market.getType() == Tradable.Type.PRISM_STRATEGY)
			result = PRISM_STRATEGY_NAME;
		else if (market.getType() == Tradable.Type.DAILY_PROMPTS)
			result = DAILY_PROMPTS_NAME;
		else if (market.getType() == Tradable.Type.SETTLEMENT)
			result = SETTLEMENT_NAME;
		else if (market.getType() == Tradable.Type.STOCK)
			result = STOCK_NAME;
		else if (market.getType() == Tradable.Type.SPOT_FX)
			result = SPOT_FX_NAME;
		else if (market.getType() == Tradable.Type.CFD)
			result = CFD_NAME;
		// Types not listed above give an empty string.
		return result;
	}

	// the RFQ display types, as produced by getDisplayType
	protected boolean isRFQType(final TickerDisplayObject ltdo) {
		return ltdo.type == TickerDisplayObject.RFQ_TYPE || ltdo.type == TickerDisplayObject.RFQT_TYPE
				|| ltdo.type == TickerDisplayObject.RFQI_BUY_TYPE || ltdo.type == TickerDisplayObject.RFQI_SELL_TYPE
				|| ltdo.type == TickerDisplayObject.RFQI_BOTH_TYPE;

	}

	/**
	 * This method is super critical - we may not alter the table structure
	 * 
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(final int columnIndex) {
		// The index must be 0 to 5, otherwise the array access throws.
		return COL_NAMES[columnIndex];
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(final int columnIndex) {
		return COL_CLASSES[columnIndex];
	}

	public void addElements(final List<TickerDisplayObject> elements) {
		int i = 0;
		for (TickerDisplayObject dispObj : elements) {
			if (addObjectToGrid(dispObj)) {
				i++;
			}
		}

		if (i > 0) {
			// Every insert goes to index 0, so the new rows are the top ones. For example, 3 added
			// objects are reported as rows 0 to 2.
			fireTableRowsInserted(0, i - 1);
		}

	}

	public void addElement(final TickerDisplayObject ltdo) {
		if (ltdo == null)
			return;
		if (canProcessObject(ltdo)) {
			if (!tickerGridIsFrozen) {
				addObjectToGrid(ltdo);
				notifyListeners(ltdo);
				fireTableRowsInserted(0, 0);
			} else {
				// While frozen, accepted objects wait in toSend until freeze(false) is called.
				toSend.add(ltdo);
			}
		}
	}

	// trades (type 0) pass only at or above the volume threshold
	protected boolean canProcessObject(final TickerDisplayObject ltdo) {
		if (ltdo.type == TickerDisplayObject.LAST_TRADE_TYPE && ltdo.getVolume().intValue() >= volumeValue) {
			return true;
		} else if (isRFQType(ltdo)) {
			return true;
		} else if (ltdo.type == TickerDisplayObject.STRATEGY_CREATED_TYPE) {

			return true;
		} else {
			// Every other type is dropped, including trades below the volume threshold.
			return false;
		}

	}

	/**
	 * Key utility -always when an element is added to the table, a check is
	 * made to be sure that only the MAX_SIZE of items is visible the rest are
	 * to be removed
	 */

	private void removeFromLastFromStoreIfNecessary() {
		filteredData.getSize();

		// The store is newest-first, so trimming from the end drops the oldest rows. Raw items are
		// removed until at most MAX_SIZE remain visible through the filter.
		while (filteredData.getSize() > MAX_SIZE)
			unFilteredData.remove(unFilteredData.getSize() - 1);

		// Rows hidden by the filter still count here. Each call follows a single insert at index
		// 0, so one removal brings the raw store back to at most MAX_SIZE.
		if (unFilteredData.getSize() > MAX_SIZE)
			unFilteredData.remove(unFilteredData.getSize() - 1);

	}

	private synchronized void removeAllItemFromSubscription(
			final SubscriptionItem subscr) {
		for (int i = 0; i < unFilteredData.getSize(); i++) {
			final TickerDisplayObject ltdo = (TickerDisplayObject) unFilteredData
					.get(i);
			if (ltdo.getSubscription() == subscr) {
				unFilteredData.remove(i);
				// Step back so that the item shifted into index i is checked as well. Rows are
				// matched to the subscription by identity.
				i--;
			}
		}

		fireTableDataChanged();
	}

	/**
	 * Puts a display object with a date at the top of the store.
	 * 
	 * @param toGoIn
	 *            a display object
	 * @return true if the item was added
	 */

	private synchronized boolean addObjectToGrid(
			final TickerDisplayObject toGoIn) {
		int beforeSize = filteredData.getSize();

		if (toGoIn.date != null) {
			unFilteredData.add(0, toGoIn);
			removeFromLastFromStoreIfNecessary();
			return true;
		}

		// An object without a date is never stored. The result then only reports whether the
		// visible count changed, so it does not add to the count of inserted rows.
		return beforeSize != filteredData.getSize();
	}

	/**
	 * @see com.peltalor.util.Disposable#dispose()
	 */
	public void dispose() {

		// Clearing runs under the same lock as the synchronized insert and remove methods.
		synchronized (this) {
			unFilteredData.clear();
			filteredData.dispose();
		}

		fireTableDataChanged();

		toSend.clear();
		toSend = null;

		/* Free the mass subscriptions if any */

		synchronized (massSubscriptions) {
			for (Disposable d : massSubscriptions.values()) {
				d.dispose();
			}

			massSubscriptions.clear();
		}

		if (monitorName != null) {
			Session session = SessionContext.getSessionContext().getSession();
			session.releaseRfqMonitor(monitorName);
		}
	}

	public void freeze(final boolean b) {
		tickerGridIsFrozen = b;
		if (!tickerGridIsFrozen) {
			// Queued items are flushed in arrival order, and each is inserted at the top, so the
			// last one queued ends up first. They skip canProcessObject, which they already passed
			// when queued, and notifyListeners.
			addElements(toSend);
			toSend.clear();
		}
	}

	public void addCommodity(final com.peltalor.api.Commodity commodity,
			final boolean displayCommodityInFilter) {
		if (commodity == null)
			return;

		// The first commodity shown in the filter ends default mode. All hidden subscriptions are
		// disposed together with their rows before it is added.
		if (displayCommodityInFilter && isDefaultSubscriptionMode()) {
			clearDefaultSubscriptions();
		}

		synchronized (massSubscriptions) {
			CommodityMassSubscription subscr = massSubscriptions.get(commodity);
			// An existing subscription is reused as is. Only a newly created one can be added to
			// the displayed list.
			if (subscr == null) {
				subscr = new CommodityMassSubscription(commodity, this);
				massSubscriptions.put(commodity, subscr);

				if (displayCommodityInFilter)
					subscriptions.addElement(subscr);
			}
		}

		if (filter != null)
			filter.setDeliveryMonths(commodity, true);

	}

	public boolean isDefaultSubscriptionMode() {
		// True while no commodity is displayed in the filter list.
		return subscriptions.size() == 0 ? true : false;
	}

	/**
	 * Removes default subscriptions if any
	 * This method is called when user selects a specific commodity
	 * displayCommodityInFilter == true
	 */
	private void clearDefaultSubscriptions() {
		synchronized (massSubscriptions) {
			Iterator<Commodity> iter = massSubscriptions.keySet().iterator();
			while (iter.hasNext()) {
				Commodity commodity = iter.next();
				CommodityMassSubscription subscr = massSubscriptions
						.get(commodity);
				if (subscr != null) {
					subscr.dispose();
				}
				removeAllItemFromSubscription(subscr);

				/* Remove the subscription from the filter tree */
				if (filter != null)
					filter.removeCommodity(commodity);

				// Removing through the iterator keeps iteration over the key set valid. A direct
				// map remove here would throw ConcurrentModificationException.
				iter.remove();
			}
		}
	}

	/**
	 * Removes a commodity from the subscriptions
	 * 
	 * @param commodity
	 */
	public void removeCommodity(final Commodity commodity) {
		synchronized (massSubscriptions) {

			/* Remove the subscription */
			CommodityMassSubscription subscr = massSubscriptions
					.remove(commodity);
			if (subscr != null) {
				subscr.dispose();
			}

			subscriptions.removeElement(subscr);

			removeAllItemFromSubscription(subscr);

		}

		/* Remove the subscription from the filter tree */
		if (filter != null)
			filter.removeCommodity(commodity);
	}

	// the subscriptions which are displayed for commodities
	public ListModel getSubscriptions() {
		return subscriptions;
	}

	/**
	 * Saves the commodities present once existing as nodes within the supplied
	 * object
	 * 
	 * @param subscribedCommoditiesNode
	 */
	public void saveCommodities(final Preferences subscribedCommoditiesNode) {
		int commodityCount = 0;
		for (final Iterator iter = subscriptions.iterator(); iter.hasNext();) {
			CommodityMassSubscription sub = (CommodityMassSubscription) iter
					.next();
			final Commodity c = sub.getCommodity();

			// Keys run commodity0, commodity1 and so on, in the order of the subscriptions list,
			// which is sorted by toString. Each value is exchange name, slash, commodity name.
			subscribedCommoditiesNode.put("commodity" + (commodityCount++), c
					.getExchange().getName()
					+ "/" + c.getName());
		}
	}

	/**
	 * @return Returns the volumeValue.
	 */
	public int getVolumeThreshold() {
		return volumeValue;
	}

	/**
	 * @param volumeValue
	 *            The volumeValue to set.
	 */
	public void setVolumeThreshold(final int volumeValue) {
		this.volumeValue = volumeValue;
	}

	/**
	 * Saves the settings of this model into the configuration
	 * 
	 * @param node
	 */
	public void saveSettings(final Preferences node) {
		node.putInt("volume", volumeValue);

	}

	public void loadSettings(final Preferences node) {
		volumeValue = node.getInt("volume", 1);
	}

	private static int monitorInt = 0;

	public DefaultListModel getRFQMonitor() {

		final Session session = SessionContext.getSessionContext().getSession();

		// A static counter gives each model its own monitor name, for example SCROLLTICKER0 and
		// then SCROLLTICKER1. dispose releases the monitor under this name.
		if (monitorName == null)
			monitorName = "SCROLLTICKER" + (monitorInt++);

		if (RFQMonitor == null) {
			RFQMonitor = session.getRfqMonitor(monitorName);
		}

		return RFQMonitor;
	}

	public boolean hadProperPriceFeed() {
		final Session session = SessionContext.getSessionContext().getSession();

		return session.isFeatureSupported(20);
	}

	private class CommodityComparator implements
			Comparator<SubscriptionItem> {
		public int compare(SubscriptionItem o1, SubscriptionItem o2) {
			// Subscriptions are sorted by their toString text.
			return o1.toString().compareTo(o2.toString());
		}

	}

	/**
	 * The RFQ Monitoring class
	 */
	private class RfqListener implements ListDataListener {
		public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2006";

		/**
		 * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
		 */
		public void contentsChanged(final ListDataEvent e) {
		}

		/**
		 * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
		 */
		public void intervalAdded(final ListDataEvent e) {

			int i = e.getIndex0();

			final int s = e.getIndex1();

			// The index range of the event is inclusive at both ends.
			for (; i <= s; i++) {

				final RFQ rfq = (RFQ) getRFQMonitor().getElementAt(i);

				final Commodity commodity = rfq.getTradable().getCommodity();

				if (commodity != null) {

					// RFQs for commodities with no mass subscription are not shown.
					final SubscriptionItem subscr = (SubscriptionItem) massSubscriptions
							.get(commodity);

					if (subscr != null) {

						Integer vol = null;
						Price price = rfq.getPrice();

						// A null price leaves both the price and the volume null. Otherwise the
						// row gets a clone, and the volume is read from it.
						if (price != null) {
							price = price.getClone();
							vol = price.getVolume();

						}

						int type = getDisplayType(rfq);
						final TickerDisplayObject ltdo = new TickerDisplayObject(
								rfq.getTradable(), price, vol, rfq.getTime(),
								type, subscr);

						addElement(ltdo);
					}

				}

			}
		}

		/**
		 * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
		 */
		public void intervalRemoved(final ListDataEvent e) {
		}
	}

	// maps an RFQ's type and side to the ticker display type
	private int getDisplayType(RFQ rfq) {
		// Unhandled RFQ types and sides keep LAST_TRADE_TYPE. canProcessObject then treats them as
		// trades and applies the volume threshold instead of the RFQ rule.
		int type = TickerDisplayObject.LAST_TRADE_TYPE;
		if (rfq.getType() == RFQ.Type.NORMAL)
			type = TickerDisplayObject.RFQ_TYPE;
		else if (rfq.getType() == RFQ.Type.TRADABLE)
			type = TickerDisplayObject.RFQT_TYPE;
		else if (rfq.getType() == RFQ.Type.INDICATIVE) {

			if (rfq.getSide() == RFQ.Side.TWOSIDED) {
				type = TickerDisplayObject.RFQI_BOTH_TYPE;
			} else if (rfq.getSide() == RFQ.Side.BID) {
				type = TickerDisplayObject.RFQI_BUY_TYPE;
			} else if (rfq.getSide() == RFQ.Side.OFFER) {
				type = TickerDisplayObject.RFQI_SELL_TYPE;
			} else {
				logger
						.warn("Got a RFQI we cannot handle in the scrollticker window - RFQI side is "
								+ rfq.getSide());
			}
		} else {
			logger
					.warn("Got a type we cannot handle in the scrollticker window - value is "
							+ rfq.getType());
		}
		return type;
	}

	private final HashMap<Tradable, Integer> totalVolumes = new HashMap<Tradable, Integer>();

	public int getTotalVolume(final Tradable market) {
		final Integer result = totalVolumes.get(market);

		// An unknown market gives -1 here, while getTotalTradedVolume gives 0.
		return result == null ? -1 : result.intValue();
	}

	public void setTotalVolume(final Tradable market, final int volume) {
		totalVolumes.put(market, volume);
	}

	public Price getLastTradedPrice(final Tradable key) {

		return lastTradedPrices.get(key);
	}

	public void setLastTradedPrice(final Tradable key, final Price value) {

		// A null price is ignored, and the previous price for the market is kept.
		if (value != null)
			lastTradedPrices.put(key, value.getClone());
	}

	public HashMap<Tradable, Price> getLastTradesPricesMap() {
		// The live map is returned, so callers' changes affect this model.
		return lastTradedPrices;
	}

	public void setFilter(final TickerFilter filter) {

		this.filter = filter;
		// The filter is kept for updates to the commodity tree and also drives the filtered view.
		filteredData.setFilter(filter);
	}

	public void addListener(final ValueSubmittedListener val) {
		listeners.add(val);
	}

	// tells the listeners that a ticker object was added to the grid
	private void notifyListeners(final TickerDisplayObject value) {

		for (ValueSubmittedListener listener : listeners) {

			listener.updateTickerPanel(value);
		}
	}

	public int getTotalTradedVolume(Tradable key) {
		Integer val = totalTradedVolumeMap.get(key);
		if (val == null) {
			return 0;
		}
		return val;
	}

	public void setTotalTradedVolume(Tradable key, int vol) {
		totalTradedVolumeMap.put(key, vol);
	}

}
