/*
 * Builds the root node of a selector tree for one trading session. The session's exchanges are
 * copied, or replaced by search results, and an exchange child node is created for each exchange
 * that has tradables for the model's selector type. Calling setModel starts all of this, because
 * both set-up steps read the model. Afterwards ExchangeListener follows the session's exchange
 * list, ExchangeTradableListListener follows the tradable list of each exchange without
 * commodities, and table-row entry events are replayed on the Swing event thread.
 * removeListDataListener detaches the list listeners registered here.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.listener.TableRowEntryEvent;
import com.peltalor.generalgui.listener.TableRowEntryListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

/**
 * Serves as the tree root: getParent returns null and removeFromParent does nothing.
 */
public class SessionNode extends AbstractPatsTreeNode implements TableRowEntryListener {
	Session session;

	/**
	 * Raw list of Exchange objects; initialiseNodes and the exchange listener cast each element to
	 * Exchange.
	 */
	List exchanges = new ArrayList();

	// caches per exchange whether it has strategies (or options, depending on the selector type)
	Map<Exchange,Boolean> exchangeStrategyMap = new HashMap<Exchange,Boolean>();

	private ExchangeListener exchangeListener = new ExchangeListener();
	/**
	 * Keyed by exchange name, so a later pass over the same exchange reuses its existing listener
	 * object instead of building another.
	 */
	private Map<String, ExchangeTradableListListener> listListenerMap = new HashMap<String, ExchangeTradableListListener>();

	public SessionNode(Session session) {
		super();

		this.session = session;
		// No children are built here, because creating nodes needs the model that only setModel
		// supplies.
		status = Status.INDETERMINATE;
	}

	/**
	 * Must run before toString, getComparable or any lookup, since they all dereference model;
	 * initialise fills exchanges before initialiseNodes walks it.
	 */
	void setModel(SelectorTreeModel model) {
		this.model = model;
		initialise();
		initialiseNodes();
	}

	private void initialise() {
		ListModel refDataListModel = session.getRefDataManager().getExchanges();

		// With a valid search the exchange list comes from the search, but the listener below is
		// still attached to the full reference-data list.
		if(isValidSearch()) {
			exchanges = getSearchExchanges();
		} else {
			for (int i = 0; i < refDataListModel.getSize(); i++) {
				exchanges.add(refDataListModel.getElementAt(i));
			}
		}
		// Registered in both cases, so exchanges added later are appended and reach
		// findExchangeNode.
		refDataListModel.addListDataListener(exchangeListener);
	}

	public void removeListDataListener() {
		session.getRefDataManager().getExchanges().removeListDataListener(exchangeListener);
		// Only exchanges that passed the filter in initialiseNodes and do not use commodities have
		// an entry here, so only those tradable lists are detached.
		for (ExchangeTradableListListener listener : listListenerMap.values()) {
			listener.exchange.getTradables().removeListDataListener(listener);
		}
	}

	private void initialiseNodes() {
		for (int i = 0; i < exchanges.size(); i++) {
			Exchange exchange = (Exchange) exchanges.get(i);

			// ALL and COMMODITIES accept every exchange; STRATEGIES and OPTIONS accept it only
			// when some commodity has a count above zero. For example, in STRATEGIES mode an
			// exchange whose commodities all report zero strategies gets neither a node nor a
			// tradable listener.
			if (model.getSelectorType() == SelectorTreeModel.SelectorType.ALL ||
				model.getSelectorType() == SelectorTreeModel.SelectorType.COMMODITIES ||
				(model.getSelectorType() == SelectorTreeModel.SelectorType.STRATEGIES && hasStrategies(exchange)) ||
				(model.getSelectorType() == SelectorTreeModel.SelectorType.OPTIONS && hasOptions(exchange))) {
				int count = getTradableCount(exchange, model.getSelectorType());
				// An exchange with zero matching tradables gets no node now; one can still appear
				// later when tradables or row entries arrive.
				if (count>0) {
					createExchangeNode(exchange, false);
				}
				// Exchanges without commodities hold tradables directly, so their tradable list is
				// watched to insert each new tradable under the exchange node.
				if (!exchange.usesCommodities()) {
					ExchangeTradableListListener exchangeTradableListener = listListenerMap.get(exchange.getName());
					if(exchangeTradableListener == null) {
						exchangeTradableListener = new ExchangeTradableListListener(exchange);
						listListenerMap.put(exchange.getName(), exchangeTradableListener);
					}
					exchange.getTradables().addListDataListener(exchangeTradableListener);
				}
			}
		}
	}

	/**
	 * updateModel is passed to insertChildNode: false during the initial build, true when a node
	 * appears later and the tree model must be told.
	 */
	private AbstractPatsTreeNode createExchangeNode(Exchange exchange, boolean updateModel) {
		AbstractPatsTreeNode exchangeNode = null;

		// The branding setting picks the node class, which is why the lookups below test for both
		// ExchangeNode and TPExchangeNode.
		if (Branding.isTradingProStyleEnabled()) {
			exchangeNode = new TPExchangeNode(this, exchange, model);
		} else {
			exchangeNode = new ExchangeNode(this, exchange, model);
		}

		insertChildNode(exchangeNode, updateModel);
		return exchangeNode;
	}

	public TreeNode getParent() {
		return null;
	}

	public String toString() {
		return model.getRootName();
	}

	/**
	 * Only an ExchangeNode answers commodity lookups here; a TPExchangeNode or a missing exchange
	 * node gives null.
	 */
	public PatsTreeNode findTreeNodeForCommodity(Commodity commodity) {
		PatsTreeNode exchangeNode = findTreeNodeForExchange(commodity.getExchange());
		if (exchangeNode instanceof ExchangeNode) {
			return ((ExchangeNode) exchangeNode).findTreeNodeForCommodity(commodity);
		}
		return null;
	}

	public PatsTreeNode findCommodityNodeForTradable(Tradable t) {
		PatsTreeNode exchangeNode = findTreeNodeForExchange(t.getCommodity().getExchange());
		if (exchangeNode instanceof ExchangeNode) {
			return ((ExchangeNode) exchangeNode).findTreeNodeForCommodity(t.getCommodity());
		} else if (exchangeNode instanceof TPExchangeNode) {
			return ((TPExchangeNode) exchangeNode).findCommodityNodeForTradable(t);
		}
		return null;
	}

	/**
	 * Matches the Exchange object by identity (==), not equals, and returns the first matching
	 * child.
	 */
	public PatsTreeNode findTreeNodeForExchange(Exchange exchange) {
		for (int i = 0; i < children.size(); i++) {
			Object node = children.elementAt(i);
			if (node instanceof ExchangeNode) {
				ExchangeNode exchangeNode = (ExchangeNode) node;
				if (exchangeNode.getExchange() == exchange) {
					return exchangeNode;
				}
			} else if(node instanceof TPExchangeNode) {
				TPExchangeNode exchangeNode = ((TPExchangeNode) node);
				if (exchangeNode.getExchange() == exchange) {
					return exchangeNode;
				}
			}
		}
		return null;
	}

	public TreeNode findTreeNodeForTradable(Tradable tradable) {
		// The cast expects the commodity lookup to return a CommodityNode; a null at any level
		// yields null.
		CommodityNode node = (CommodityNode) findTreeNodeForCommodity(tradable.getCommodity());
		if (node != null) {
			return node.findTreeNodeForTradable(tradable);
		}
		return null;
	}

	public void resortCommodities() {
		// Only ExchangeNode children whose exchange uses commodities are re-sorted; TPExchangeNode
		// children are left as they are.
		for (TreeNode n : children) {
			if (n instanceof ExchangeNode) {
				ExchangeNode exchangeNode = (ExchangeNode) n;
				if (exchangeNode.getExchange().usesCommodities()) {
					exchangeNode.sortCommodities();
				}
			}
		}
	}

	@Override
	public Comparable getComparable() {
		return model.getRootName();
	}

	private boolean hasStrategies(Exchange exchange) {
		boolean hasStrategies = false;

		// The answer is cached on the first call for each exchange, so commodities that gain
		// strategies later do not change it.
		if (exchangeStrategyMap.get(exchange) == null) {
			ListModel cml = exchange.getCommodities();

			if (cml != null) {
				for (int i = 0; i < cml.getSize(); i++) {
					Commodity c = (Commodity) cml.getElementAt(i);
					if (c != null && c.getStrategyCount() > 0 ) {
						hasStrategies = true;
						break;
					}
				}
			}

			exchangeStrategyMap.put(exchange, hasStrategies);
		} else {
			hasStrategies = exchangeStrategyMap.get(exchange);
		}

		return hasStrategies;
	}

	private boolean hasOptions(Exchange exchange) {
		boolean hasOptions = false;

		// Uses the same cache as hasStrategies; because of the short-circuit in initialiseNodes
		// only the check matching the selector type runs, so an entry holds that type's answer.
		if (exchangeStrategyMap.get(exchange) == null) {
			ListModel cml = exchange.getCommodities();

			if (cml != null) {
				for (int i = 0; i < cml.getSize(); i++) {
					Commodity c = (Commodity) cml.getElementAt(i);
					if (c != null && c.getOptionCount() > 0 ) {
						hasOptions = true;
						break;
					}
				}
			}

			exchangeStrategyMap.put(exchange, hasOptions);
		} else {
			hasOptions = exchangeStrategyMap.get(exchange);
		}

		return hasOptions;
	}

	@Override
	public int getLoadState() {
		return 0;
	}
	@Override
	protected void createChildren() {}
	@Override
	public void addTradablesTo(TradableListTransferable transferable) {}
	@Override
	public void removeFromParent() {}

	/*
	 * TableRowEntryListener methods
	 */
	@Override
	public void tableRowEntryAdded(final TableRowEntryEvent event) {
		// Work is moved onto the Swing event thread because it changes tree nodes; the model is
		// updated before the exchange node sees the event.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				updateModel(event, false);

			    AbstractExchangeNode exchangeNode = findExchangeNode(event.getExchange());

			    if (exchangeNode != null) {
			    	exchangeNode.tableRowEntryAdded(event);
			    }
			}
		});
	}

	@Override
	public void tableRowEntryRemoved(final TableRowEntryEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				updateModel(event, true);

			    AbstractExchangeNode exchangeNode = findExchangeNode(event.getExchange());

				if (exchangeNode != null) {
					exchangeNode.tableRowEntryRemoved(event);
				}
			}
		});
	}

	/**
	 * For a tradable row, adding the row puts the entry into the model's removed-objects
	 * collection and removing the row takes it out again; a commodity row instead adds or removes
	 * that commodity's tradables.
	 */
	protected void updateModel(TableRowEntryEvent event, boolean remove) {
		Object entry = event.getRowEntry();
		if (event.isTradable()) {
			if (remove) {
				model.getRemovedObjects().remove(entry);
			} else {
				model.getRemovedObjects().add(entry);
			}
		} else {
			Commodity commodity = (Commodity)entry;
			if (remove) {
				removeTradables(commodity);
			} else {
				addTradables(commodity);
			}
		}
	}

	/**
	 * When no node exists yet, one is created with model notification if the exchange has
	 * tradables for the selector type, but the value returned is the one found before creation, so
	 * the caller receives null in that case.
	 */
	protected AbstractExchangeNode findExchangeNode(Exchange exchange) {
		AbstractExchangeNode exchangeNode = null;
		if (exchange != null) {
			exchangeNode = (AbstractExchangeNode)findTreeNodeForExchange(exchange);

			if (exchangeNode == null) {
				int count = getTradableCount(exchange, model.getSelectorType());
				if (count > 0) {
					createExchangeNode(exchange, true);
				}
			}
		}
		return exchangeNode;
	}


	class ExchangeListener implements ListDataListener {

		@Override
		public void intervalAdded(ListDataEvent listDataEvent) {
			int index0 = listDataEvent.getIndex0();
			int index1 = listDataEvent.getIndex1();
			// the new exchanges are listed, and get a node (the model told) when they have tradables to show
			ListModel refDataListModel = session.getRefDataManager().getExchanges();
			// index1 is inclusive, so an event covering indices 3 to 4 appends two exchanges.
			for (int i = index0; i <= index1; i++) {
				Exchange exchange = (Exchange) refDataListModel.getElementAt(i);
				exchanges.add(exchange);
				findExchangeNode(exchange);
			}
		}

		@Override
		public void intervalRemoved(ListDataEvent listDataEvent) {
			int index0 = listDataEvent.getIndex0();
			int index1 = listDataEvent.getIndex1();

			// Event indices are used as child indices; any index at or beyond the child count is
			// skipped.
			if(getChildCount() > 0) {
				List<Object> list = new LinkedList<Object>();
				for (int i = index0; i <= index1; i++) {

					if(i < getChildCount()) {
						list.add(getChildAt(i));
					}
				}

				if(list.size() > 0) {
					// The tree model is given index0 together with every collected child.
					model.nodesWereRemoved(SessionNode.this, new int[] {listDataEvent.getIndex0()}, list.toArray(new Object[0]));
				}
			}
		}

		@Override
		public void contentsChanged(ListDataEvent listDataEvent) {
			// Any change inside the exchange list only repaints this root node.
			model.nodeChanged(SessionNode.this);
		}
	}

	private class ExchangeTradableListListener implements ListDataListener {
		private final Exchange exchange;

		private ExchangeTradableListListener(Exchange exchange) {
			this.exchange = exchange;
		}

		@Override
		public void intervalAdded(ListDataEvent listDataEvent) {
			// Events from any list other than this exchange's current tradable list are ignored.
			if (listDataEvent.getSource() == exchange.getTradables()) {
				for (int i = listDataEvent.getIndex0(); i <= listDataEvent.getIndex1(); i++) {
					Tradable tradable = (Tradable) exchange.getTradables().getElementAt(i);
					// The node is looked up by the tradable's own exchange and created with model
					// notification when missing, for example when that exchange had zero tradables
					// at startup.
					AbstractPatsTreeNode exchangeNode = (AbstractPatsTreeNode) findTreeNodeForExchange(tradable.getExchange());
					if(exchangeNode == null) {
						exchangeNode = createExchangeNode(tradable.getExchange(), true);
					}
					exchangeNode.insertChildNode(tradable, true);
				}
			}
		}

		@Override
		public void intervalRemoved(ListDataEvent listDataEvent) {
			if (listDataEvent.getSource() == exchange.getTradables()) {
				AbstractPatsTreeNode exchangeNode = (AbstractPatsTreeNode) findTreeNodeForExchange(exchange);
				if (exchangeNode != null) {
					// Takes the exchange node's child at index0 and asks it to detach itself.
					AbstractPatsTreeNode treeNode = (AbstractPatsTreeNode) exchangeNode.children.get(listDataEvent.getIndex0());
					if(treeNode != null) {
						treeNode.removeFromParent();
					}
				}
			}
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
			// A change inside a tradable list only repaints this root node.
			model.nodeChanged(SessionNode.this);
		}
	}
}
