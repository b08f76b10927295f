/*
 * Collects the tradables and commodities picked in the selector into a drag-and-drop payload that
 * a drop target reads by flavour. Tree nodes add tradables through addTradable. There is no adder
 * for commodities, but getCommodities returns the list field itself, so callers can fill it. A Bus
 * listener registered in the constructor takes tradables out of the list as they expire, so the
 * payload can shrink between the drag and the drop. getTransferData is synchronized on the
 * instance; the listener and addTradable are not.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.interconnect.Bus;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a list of tradables and commodities that can be transferred by drag and drop. The data is
 * available as {@link #PATS_TRADABLE_FLAVOUR}, as {@link #PATS_COMMODITY_FLAVOUR} when commodities are present, as
 * {@link #PATS_STRATEGIES_FLAVOUR} (the strategy tradables only) and as a string of commodity names and tradable codes.
 */
public class TradableListTransferable implements Transferable {
	private ArrayList<Tradable> tradableList = new ArrayList<Tradable>();
	private ArrayList<Commodity> commodityList = new ArrayList<Commodity>();
	public static final DataFlavor PATS_TRADABLE_FLAVOUR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType, "Pats");
	public static final DataFlavor PATS_COMMODITY_FLAVOUR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType, "PatsCommodity");
	public static final DataFlavor PATS_STRATEGIES_FLAVOUR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType, "PatsStrategy");
	/**
	 * These are the only flavours that getTransferDataFlavors reports, and the commodity flavour
	 * is not among them.
	 */
	private static DataFlavor[] flavors = new DataFlavor[] {
			DataFlavor.stringFlavor, PATS_TRADABLE_FLAVOUR, };
	private static DataFlavor[] flavorsWhenPopulatedWithCommodity = new DataFlavor[] {
			DataFlavor.stringFlavor, PATS_TRADABLE_FLAVOUR,
			PATS_COMMODITY_FLAVOUR, };
	private OrderHandler orderHandler;

	/**
	 * Each instance registers its own ExpiryDelegate listener. The anonymous listener keeps a
	 * reference to this instance through its enclosing-instance link.
	 */
	public TradableListTransferable() {
		// as tradables are unregistered they must be removed from their
		// persistent list
		Bus.getTypedAccessor().addListener(ExpiryDelegate.class,
				new Bus.Listener() {
					public void grab(Object key, Object value) {
						if (value instanceof Tradable) {
							Tradable t = (Tradable) value;
							// Values that are not a Tradable are ignored. remove uses equals and
							// drops only the first matching element.
							tradableList.remove(t);
						}
					}
				});
	}

	public void addTradable(Tradable t) {
		tradableList.add(t);
	}

	/**
	 * This is a case-insensitive prefix test, and a null name counts as empty. The name is trimmed
	 * but searchValue is not, so "abc" matches " ABCD" but not "xabc". An empty searchValue
	 * matches every name, and a null searchValue throws NullPointerException.
	 */
	protected boolean matches(String searchValue, String nameToMatch) {
		nameToMatch = nameToMatch == null ? "" : nameToMatch.trim();
		return nameToMatch.toLowerCase().startsWith(searchValue.toLowerCase());
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * Flavours are compared by identity, so only these exact DataFlavor instances match. The
	 * commodity flavour is supported only while commodityList is non-empty, and the strategies
	 * flavour answers false here.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor == PATS_COMMODITY_FLAVOUR && commodityList.size() > 0) {
			return true;
		} else {
			return flavor == PATS_TRADABLE_FLAVOUR
					|| flavor == DataFlavor.stringFlavor;
		}
	}

	public synchronized Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException {
		if (flavor == DataFlavor.stringFlavor) {
			return getString();
		} else if (flavor == PATS_TRADABLE_FLAVOUR) {
			// The field itself is returned, so later expiry removals show through it.
			return tradableList;
		} else if (flavor == PATS_COMMODITY_FLAVOUR) {
			return commodityList;
		} else if (flavor == PATS_STRATEGIES_FLAVOUR) {
			// A new list is built that holds only the STRATEGY-type tradables, in their original
			// order.
			ArrayList<Tradable> result = new ArrayList<Tradable>();
			for (Tradable t : tradableList) {
				if (t.getType() == Tradable.Type.STRATEGY) {
					result.add(t);
				}
			}
			return result;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	public List<Tradable> getTradables() {
		return tradableList;
	}

	public List<Commodity> getCommodities() {
		return commodityList;
	}

	/**
	 * Each item gets one newline-terminated line, commodities first and then tradables. One
	 * commodity and two tradables give three lines, and empty lists give an empty string.
	 */
	private String getString() {
		StringBuilder buffer = new StringBuilder();
		for (Commodity commodity : commodityList) {
			buffer.append(commodity.getFullDisplayName());
			buffer.append("\n");
		}
		for (Tradable t : tradableList) {
			buffer.append(t.getCode());
			buffer.append("\n");
		}
		return buffer.toString();
	}

	public OrderHandler getOrderHandler() {
		return orderHandler;
	}

	public void setOrderHandler(OrderHandler orderHandler) {
		this.orderHandler = orderHandler;
	}
}
