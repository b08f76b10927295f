package com.peltalor.api.model;

import com.peltalor.api.EmptyObject;
import com.peltalor.api.Exchange;
import com.peltalor.api.Expirable;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.StatusEvent;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.common.MarketStatus;
import com.peltalor.generalgui.listener.TableRowEntryEvent;
import com.peltalor.generalgui.listener.TableRowEntryListener;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.models.AbstractTradingTableModel;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.swingext.grid.GridModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundObject;
import com.peltalor.util.interconnect.Bus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * This class is an extension of AbstractTradingTableModel that provides
 * support for listening to tradable prices and market state changes from a
 * table view.
 * 
 * When a row entry is added, a row listener is added to the tradable in that
 * row. When a row entry is removed the listener is also removed.
 * 
 * All row entries are expected to be of type Tradable. If a row does not
 * contain one, the results are undefined.
 * 
 */
public abstract class AbstractTradableTableModel extends AbstractTradingTableModel
	implements GridModel, StatusListener, TableRowEntrySource {

	private static final Logger logger = Logger.getLogger(AbstractTradableTableModel.class);

	/** The state of whether implied prices are to be used */
	private boolean impliedPrices;

	/** The state of whether aggregated level 2 depth is to be used */
	private boolean aggregatedOrderDepth = true;

	/** Keep track of global toggle for flashing in grid */
	private boolean flashToggle;

	/** Keep track of any tradables that need a flash on state change. */
	private final MarketStateTimer marketStateTimer = new MarketStateTimer();

	/**
	 * Notified only for entries that are not drilled down. This is a plain list, so a listener
	 * added twice is also notified twice.
	 */
	private final List<TableRowEntryListener> tableRowEntryListeners = new ArrayList<TableRowEntryListener>();

	/**
	 * Holds one expiry listener per entry passed to registerTableRowEntryListeners. dispose
	 * removes each of them from the bus.
	 */
	private final List<TableRowEntryExpirationListener> tableRowEntryExpirationListenerList = new ArrayList<TableRowEntryExpirationListener>();

	/**
	 * Constructor.
	 * 
	 * @param container
	 *            defines the container for the rows that are held by this
	 *            model.
	 * @param two_line
	 *            indicates if the table model requires two lines of text for
	 *            each row.
	 */
	public AbstractTradableTableModel(ListModel container,
			AbstractCompoundObjectTableModel.ColumnInfo[] columnInfo, boolean two_line) {
		super(container, columnInfo, two_line);
	}

	/**
	 * Returns a String that represents the object: the code for a tradable,
	 * otherwise String.valueOf(object).
	 */
	public String getUniqueName(Object object) {
		// Objects that are not tradables fall back to String.valueOf, so a null object yields
		// "null".
		return object instanceof Tradable ? ((Tradable) object).getCode()
				: String.valueOf(object);
	}

	/**
	 * Returns the Tradable that is in the requested row. Note that this method
	 * is equivalent to AbstractCompoundObjectTableModel.getCompoundObject(int
	 * row) - with each element cast to a Tradable.
	 * 
	 * @param rowIndex
	 *            indicates the row that the tradable is wanted for
	 * @return the Tradable - or its subclass
	 */
	public Tradable getTradable(int rowIndex) {
		// Throws ClassCastException if the row's object is not a Tradable.
		return (Tradable) getCompoundObject(rowIndex);
	}

	/**
	 * Returns the Tradable that is in the requested row. This is simply a
	 * convenience variant of getTradable(int) so colIndex is ignored.
	 * 
	 * @param rowIndex
	 *            indicates the row that the tradable is wanted for
	 * @param colIndex
	 *            is ignored
	 * @return the Tradable - or its subclass
	 */
	public Tradable getTradable(int rowIndex, int colIndex) {
		return getTradable(rowIndex);
	}
	
	public void addTableRowEntryListener(TableRowEntryListener listener) {
		tableRowEntryListeners.add(listener);
	}

	public void removeTableRowEntryListener(TableRowEntryListener listener) {
		tableRowEntryListeners.remove(listener);
	}

	public Set<Object> getTradables() {
		 // Because this is a set, a tradable shown on several rows appears only once, and
		 // iteration order is not row order.
		 Set<Object> tradables = new HashSet<Object>();
		 for (int i = 0; i < getRowCount(); i++) {
			 tradables.add(getTradable(i));
		 }
		 return tradables;
	}

	private void fireTableRowEntryListener(Object row, boolean added) {
		for (TableRowEntryListener listener : tableRowEntryListeners) {
			// The cast only runs when at least one listener is registered. With no listeners, a
			// row that is not a Tradable passes silently; with any listener, it throws
			// ClassCastException.
			Exchange ex = ((Tradable)row).getExchange();
			if (added) {
				listener.tableRowEntryAdded(new TableRowEntryEvent(this, row, ex));
			} else {
				listener.tableRowEntryRemoved(new TableRowEntryEvent(this, row,ex));
			}
		}
	}

	/**
	 * Returns the top level tradable object of the given row: the tradable of
	 * the row itself, or for a drilled-down row the tradable of the nearest
	 * row above it that is not drilled down.
	 * <p>
	 * <strong>Note:</strong> for blank lines this method returns null.
	 * 
	 * @param row
	 *            indicates the row to return.
	 * @return The tradable of the given row.
	 */
	public Tradable getTopLevelTradable(int row) {
		TableRowEntry tableRowEntry = getTableRowEntry(row);
		// Blank rows are answered before the walk. Otherwise their object would be cast to
		// Tradable and returned.
		if (tableRowEntry.getEntryType() == 3) {
			return null; // Blank line - this isn't a 'top level tradable'.
		}

		// Step up past drilled-down rows
		while (row > 0 && tableRowEntry.getEntryType() == 2) {
			tableRowEntry = getTableRowEntry(--row);
		}
		return (Tradable) tableRowEntry.getObject();
	}

	/**
	 * Returns the index of the first row at or after the given one that is not
	 * a drilled-down row. If the search reaches the end of the table, it goes
	 * back up from the row before that instead.
	 * 
	 * @param row
	 *            indicates the row index to start searching for the next
	 *            tradable.
	 * @return the index of the row found, or -1 if none is found.
	 */
	public int getNextTopLevelRow(int row) {

		int i = row;
		TableRowEntry tableRowEntry = getTableRowEntry(i);
		// A null entry, as past the end of the table, also ends the forward walk.
		while ((tableRowEntry != null) && (tableRowEntry.getEntryType() == 2)) {
			// Drilled down - go to next row
			i++;
			tableRowEntry = getTableRowEntry(i);
		}

		// Reached end of list - so back up to last tradable (not drilled down
		// trade)
		if (i >= rowMap.size() - 1) {
			i--;
			tableRowEntry = getTableRowEntry(i);
			while ((tableRowEntry != null) && (tableRowEntry.getEntryType() == 2)) {
				// Drilled down - go to previous row
				i--;
				tableRowEntry = getTableRowEntry(i);
			}
		}

		// Returns -1 only when the last entry looked at is null.
		if (tableRowEntry == null) {
			return -1;
		}
		return i;
	}

	/**
	 * Update the displays to use implied prices or not.
	 * 
	 * @param value
	 *            if true then use implied, else don't.
	 */
	public void setImpliedPrices(boolean value) {

		// The full-table update below is fired even when the value is unchanged.
		if (value != impliedPrices) {
			impliedPrices = value;
		}
		fireTableRowsUpdated(0, getRowCount() - 1);
	}

	/**
	 * Returns whether implied prices are used.
	 */
	public boolean getImpliedPrices() {
		return impliedPrices;
	}

	/**
	 * Update the displays to use aggregated order depth or not.
	 * 
	 * @param value
	 *            if true then use aggregated order depth, else don't.
	 */
	public void setAggregatedOrderDepth(boolean value) {
		if (value != aggregatedOrderDepth) {
			aggregatedOrderDepth = value;
		}
		fireTableRowsUpdated(0, getRowCount() - 1);
	}

	/**
	 * Returns whether aggregated order depth is used.
	 */
	public boolean isAggregatedOrderDepth() {
		return aggregatedOrderDepth;
	}

	/**
	 * Method called when an entry is added to the underlying list container.
	 * The default implementation does nothing; subclasses may override it.
	 * 
	 * @param o
	 *            defines the object that has just been added.
	 */
	protected void entryAdded(Object o) {
		// do nothing here.
	}

	/**
	 * Dispose of the table model by ensuring that any listeners are
	 * deregistered. Calls superclass's dispose at the beginning of the method
	 * and then stops price listening.
	 */
	public void dispose() {
		// Superclass first, then the price listeners, then each row's expiry listener is taken off
		// the bus. Clearing the map before that loop would lose the references needed to remove
		// them.
		super.dispose();
		stopPriceListening();
		for (TableRowListener l : tableRowListeners.values()) {
			Bus.getTypedAccessor().removeListener(l.listener);
		}
		tableRowListeners.clear();

		for (TableRowEntryExpirationListener l : tableRowEntryExpirationListenerList) {
			Bus.getTypedAccessor().removeListener(l);
		}
	}

	/**
	 * Starts listening to prices and market state changes for each table row.
	 */
	public void startPriceListening() {
		// A tradable purged by an expiry event is null here, and register skips it.
		Iterator i = tableRowListeners.values().iterator();
		while (i.hasNext()) {
			TableRowListener l = (TableRowListener) i.next();
			l.register(l.tradable);
		}
	}

	/**
	 * Stops listening to prices and market state changes for each table row.
	 */
	public void stopPriceListening() {
		Iterator i = tableRowListeners.values().iterator();
		while (i.hasNext()) {
			TableRowListener l = (TableRowListener) i.next();
			l.deregister(l.tradable);
		}
	}

	/**
	 * Has <b>no</b> default implementation. Subclasses wishing to support
	 * position listening should override both this method and
	 * stopPositionListening().
	 */
	public void startPositionListening() {
	}

	/**
	 * Has <b>no</b> default implementation. Subclasses wishing to support
	 * position listening should override both this method and
	 * startPositionListening().
	 */
	public void stopPositionListening() {
	}

	/**
	 * Creates a table row listener for the tradable given in the tableRowEntry
	 * parameter.
	 */
	protected void tableRowEntryAdded(TableRowEntry tre) {
		// Every entry, drilled down or not, gets a row listener, and that listener starts price
		// listening in its constructor. Only entries that are not drilled down are announced to
		// row-entry listeners.
		TableRowListener t = new TableRowListener(tre);
		tableRowListeners.put(tre, t);
		if (tre.getEntryType() != 2) {
			fireTableRowEntryListener(tre.getObject(), true);
		}
	}

	/**
	 * Removes a table row listener as specified in the tableRowEntry
	 * parameter.
	 */
	protected void tableRowEntryRemoved(TableRowEntry tre) {
		// Uses the same condition as tableRowEntryAdded so that added and removed announcements
		// pair up. The announcement is made even when no row listener is held for the entry.
		if (tre.getEntryType() != 2) {
			fireTableRowEntryListener(tre.getObject(), false);
		}

		TableRowListener t = (TableRowListener) tableRowListeners.get(tre);
		if (t == null) {
			return;
		}
		// Disposing stops listening on both the tradable and the bus before the map entry is
		// dropped.
		t.dispose();
		tableRowListeners.remove(tre);
	}

	/**
	 * Implements a price listener and a status listener for each object
	 * represented in the table. When the market state changes the row (i.e. the
	 * row just for that listener) is updated. When a price change occurs, the
	 * row is updated.
	 */
	protected class TableRowListener implements PriceListener, StatusListener {
		private final TableRowExpirationListener listener;

		protected Tradable tradable;

		private final TableRowEntry tableRowEntry;

		/**
		 * Constructor - defines which row the instance refers to and the
		 * tradable that its row represents.
		 * 
		 * @param tableRowEntry
		 *            defines the row entry that this listener refers to.
		 */
		public TableRowListener(TableRowEntry tableRowEntry) {
			// Captured once. Afterwards it only ever changes to null, when an expiry event carries
			// this same instance.
			tradable = (Tradable) tableRowEntry.getObject();
			this.tableRowEntry = tableRowEntry;
			// Registration happens here, so creating a listener is enough to start receiving
			// events.
			register(tradable);

			listener = new TableRowExpirationListener();
			Bus.getTypedAccessor().addListener(ExpiryDelegate.class, listener);
		}

		/**
		 * Register for price and status changes.
		 * 
		 * @param security
		 *            defines the security that the listener is to register for
		 *            events for.
		 */
		protected void register(Tradable security) {
			if (security != null) {
				security.addPriceListener(this);
				security.addStatusListener(this);
				security.addSettlementPriceListener(this);
			}
		}

		/**
		 * Deregister for price and status changes.
		 * 
		 * @param security
		 *            defines the security that the listener is to deregister
		 *            from events for.
		 */
		protected void deregister(Tradable security) {
			if (security != null) {
				security.removePriceListener(this);
				security.removeStatusListener(this);
				security.removeSettlementPriceListener(this);
				// Removes the DOM price listener only if listenToDOM turned it on.
				if (isListeningToDOM)
					security.removeDOMPriceListener(this);
			}
		}

		/**
		 * Dispose of the listener; i.e. stop listening to the tradable and
		 * to expiry events.
		 */
		public void dispose() {
			deregister(tradable);
			Bus.getTypedAccessor().removeListener(listener);
		}

		/**
		 * Invoked when the security price changes.
		 */
		public void priceChange(PriceEvent evt) {
			// A drilled-down row spans its own line(s) plus its DOM children. For example, with
			// two lines and 5 DOM children, dd = 2 * 5 = 10, so rows r to r+10 are refreshed. A
			// row that is not drilled down refreshes r, or r to r+1 when two-line.
			if (tableRowEntry.isDrilledDown) {
				int dd = 1;
				if (isTwoLine()) {
					dd++;
				}
				dd *= getDomChildCount();
				fireTableRowsUpdated(tableRowEntry.rowIndex, tableRowEntry.rowIndex + dd);
			} else {
				fireTableRowsUpdated(tableRowEntry.rowIndex, tableRowEntry.rowIndex + (isTwoLine() ? 1 : 0));
			}
		}

		/**
		 * Invoked when the security market status changes.
		 */
		public void statusChange(StatusEvent statusEvent) {

			int index = tableRowEntry.rowIndex;
			Object obj = statusEvent.getSource();
			if (obj instanceof Tradable) {
				// Need this code here to flash work up.
				Tradable tr = (Tradable) obj;
				// A work-up state hands the row to the flash timer and returns, because the timer
				// refreshes the row from then on. Leaving work-up deregisters, which refreshes the
				// row once itself, so it also returns.
				MarketStatus marketStatus = MarketStatus.getMarketStatus(tr.getMarketStatusCode());
				// A status code with no MarketStatus gives null and falls through to the plain
				// refresh.
				if (marketStatus != null
						&& (marketStatus == MarketStatus.PUBLIC_WORK_UP || marketStatus == MarketStatus.PRIVATE_WORK_UP)) {
					// Register for flash
					marketStateTimer.register(tr, index);
					return;
				} else if (marketStateTimer.isRegistered(tr)) {
					// Deregister for flash
					marketStateTimer.deregister(tr, index);
					return;
				}
			}
			// Refresh the row with the new status
			fireTableRowsUpdated(index, isTwoLine() ? index + 1 : index);
		}

		/**
		 * Just here so can remove listeners after changes to DOM.
		 */
		private boolean isListeningToDOM = false;

		public void listenToDOM(boolean flag) {
			// The flag only changes while the tradable is non-null. After a purge it stays as it
			// was, and later calls do nothing.
			if (flag != isListeningToDOM) {
				if (tradable != null) {
					isListeningToDOM = flag;
					if (flag) {
						tradable.addDOMPriceListener(this);
					} else {
						tradable.removeDOMPriceListener(this);
					}
				}
			}
		}

		private class TableRowExpirationListener implements Bus.Listener {

			@Override
			public void grab(Object key, Object value) {
				// Identity match: only this exact instance purges the row's tradable. From then on
				// register and deregister skip it.
				if (value == tradable) {
					tradable = null;
					logger.debug("Purged tradable from TableRowListener: " + value);
				}
			}
		}

	}

	/**
	 * Returns true only if the object is Expirable and has been purged.
	 */
	protected boolean isObjectStillValid(CompoundObject object) {
		if (!(object instanceof Expirable)) {
			return false;
		} else if (((Expirable) object).getExpiryStatus() == ExpiryStatus.PURGED) {
			return true;
		} else {
			return false;
		}
	}

	protected void registerTableRowEntryListeners(TableRowEntry newEntry) {

		TableRowEntryExpirationListener l = new TableRowEntryExpirationListener(newEntry);
		tableRowEntryExpirationListenerList.add(l);
		Bus.getTypedAccessor().addListener(ExpiryDelegate.class, l);

	}

	private static class TableRowEntryExpirationListener implements Bus.Listener {

		private final TableRowEntry newEntry;

		public TableRowEntryExpirationListener(TableRowEntry newEntry) {
			this.newEntry = newEntry;
		}

		@Override
		public void grab(Object key, Object value) {
			// Identity match: the entry is cleared only when its own object is the one on the bus.
			if (newEntry.getObject() == value) {
				newEntry.clear();
			}
		}

	}

	/**
	 * Periodically refreshes the rows of tradables in a work-up state so that
	 * they flash.
	 */
	private class MarketStateTimer {
		/** Maps each registered tradable code to its row index. */
		private final HashMap<String, Integer> tradableMap = new HashMap<String, Integer>();

		/** Timer driving the flash. */
		private Timer timer = null;

		/** Create a timer */
		public MarketStateTimer() {
			// The delay set below changes only the repeat delay. The initial delay stays 0, so the
			// first tick fires as soon as the timer starts and then every 200 ms. Ticks run on the
			// Swing event dispatch thread.
			timer = new Timer(0, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// One shared toggle per model, so all flashing rows change phase together.
					setFlashToggle(!isFlashToggle());
					for (Integer i : tradableMap.values()) {
						fireTableRowsUpdated(i, isTwoLine() ? i + 1 : i);
					}

				}
			});
			timer.setDelay(200); // 5 times a second
		}

		/**
		 * Add the given tradable to those registered for.
		 * 
		 * @param tradable
		 *            defines the object to add to the list of registered state
		 *            listeners.
		 */
		public synchronized void register(Tradable tradable, int rowIndex) {
			if (tradable == null || rowIndex < 0) {
				return;
			}
			// Keyed by code. The first row index registered for a code is kept, even if a later
			// call gives another row.
			if (!tradableMap.containsKey(tradable.getCode())) {
				tradableMap.put(tradable.getCode(), rowIndex);
			}
			// Started on the first registration. deregister stops it once no code is left.
			if (!timer.isRunning()) {
				timer.start();
			}
		}

		/**
		 * Remove the given tradable from those registered for.
		 * 
		 * @param tradable
		 *            defines the object to remove from the list of registered
		 *            state listeners.
		 */
		public synchronized void deregister(Tradable tradable, int rowIndex) {
			// Refresh the row one last time.
			fireTableRowsUpdated(rowIndex, isTwoLine() ? rowIndex + 1 : rowIndex);
			// Removing by code drops the entry whichever row registered it.
			tradableMap.remove(tradable.getCode());
			if (tradableMap.isEmpty()) {
				timer.stop();
			}
		}

		/**
		 * Returns true if the tradable is registered for flash on market state
		 * change.
		 */
		public boolean isRegistered(Tradable tradable) {
			return tradableMap.containsKey(tradable.getCode());
		}
	}

	/**
	 * Provide support for Empty rows and title lines.
	 */
	@Override
	protected synchronized TableRowEntry addEntry(int rowIndex, boolean containsChildren, boolean postNotification) {

		// For EmptyObject rows, the title defaults to the object's toString.
		TableRowEntry rowEntry = super.addEntry(rowIndex, containsChildren, postNotification);

		// Check and see if this is an EmptyObject.
		Object obj = rowEntry.getObject();

		if (obj instanceof EmptyObject) {
			EmptyObject emptyObj = (EmptyObject) obj;
			rowEntry.title = emptyObj.toString();
		}
		return rowEntry;
	}

	/**
	 * Populates the user data of this object with a title as defined in the
	 * <code>Preferences</code> node.
	 */
	protected void populateTitles(Preferences prefs, String tableName, TableRowEntry entry) {

		if (entry != null) {
			// A missing key gives a null title, which also clears the display name of an
			// EmptyObject.
			String text = prefs.node("titles").get(tableName, null);
			entry.title = text;
			CompoundObject compObj = entry.getObject();
			if (compObj instanceof EmptyObject) {
				((EmptyObject) compObj).setFullDisplayName(text);
			}
		}
	}

	/**
	 * Get the title set for this row if available.
	 * 
	 * @return null if there is no row or it hasn't been given a value.
	 */
	public String getBlankLineTitle(int rowIndex) {

		TableRowEntry tre = getTableRowEntry(rowIndex);
		String returnValue = null;
		if (tre != null) {
			returnValue = tre.title;
			// For EmptyObject rows, the full display name takes precedence over the stored title.
			if (tre.getObject() instanceof EmptyObject) returnValue =  ((EmptyObject)tre.getObject()).getFullDisplayName();
		}
		return returnValue;
	}

	/**
	 * Set the title for the given row. The title can be fetched at a later time
	 * by calling getBlankLineTitle(int).
	 */
	public void setBlankLineTitle(int rowIndex, String text) {
		TableRowEntry tre = getTableRowEntry(rowIndex);
		if (tre != null) {
			if ( tre.getObject() instanceof EmptyObject ) {
				EmptyObject emptyObject = (EmptyObject)tre.getObject();
				emptyObject.setFullDisplayName(text);
			}
			tre.title = text;
		}
	}

	/** Sets the flash toggle state. */
	private void setFlashToggle(boolean b) {
		flashToggle = b;
	}

	public boolean isFlashToggle() {
		return flashToggle;
	}

	public abstract TradeInitiator getLeftClickTradeInitiator(int rowIndex, int colIndex);

	public abstract TradeInitiator getRightClickTradeInitiator(int rowIndex, int colIndex);

	/** Checks if the row is a blank row */
	@Override
	public boolean isBlankLine(int rowIndex) {
		TableRowEntry trEntry = getTableRowEntry(rowIndex);
		return trEntry != null && trEntry.getEntryType() == 3;
	}

	@Override
	public void setDrilledDown(int rowIndex, boolean flag) {
		TableRowEntry tableRowEntry = getTableRowEntry(rowIndex);

		// The entry is looked up before the superclass call and is then used as the map key for
		// the listener.
		super.setDrilledDown(rowIndex, flag);

		if (tableRowEntry != null) {
			// Now stick into Listener.
			TableRowListener tableRowListener = tableRowListeners.get(tableRowEntry);
			if (tableRowListener != null) {
				tableRowListener.listenToDOM(flag);
			}
		}
	}

	protected final HashMap<TableRowEntry, TableRowListener> tableRowListeners = new HashMap<TableRowEntry, TableRowListener>();

	/**
	 * Method called when a given entry is removed from the underlying list
	 * container. The default implementation does nothing; subclasses may
	 * override it.
	 * 
	 * @param o
	 *            defines the object that has just been removed.
	 */
	protected void entryRemoved(Object o) {
		// subclasses can override if necessary
	}

	/**
	 * Provides a status change handler for all tracked objects. If the object
	 * that is listened to isn't a Tradable, then the event is ignored.
	 * <p/>
	 * This method cycles through all rows and updates those holding the
	 * tradable.
	 */
	public void statusChange(StatusEvent evt) {

		Object obj = evt.getSource();
		if (obj instanceof Tradable) {
			logger.debug("Status update: " + evt.getSource() + " - " + ((Tradable) evt.getSource()).getMarketStatus());

			int count = getRowCount();
			for (int i = 0; i < count; i++) {
				TableRowEntry tre = getTableRowEntry(i);
				// Identity match. Every row holding the object is refreshed, plus its second line
				// when two-line.
				if (tre.getObject() == obj) {
					fireTableRowsUpdated(i, isTwoLine() ? i + 1 : i);
				}
			}
		}
	}
}
