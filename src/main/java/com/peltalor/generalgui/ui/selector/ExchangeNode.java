package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableSearcher;
import com.peltalor.generalgui.listener.TableRowEntryListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

/**
 * Tree node representing an exchange. Its children are the nodes of the exchange's commodities
 * (sorted by their displayed names), or the tradables themselves for an exchange that does not use
 * commodities. The node follows the exchange's list of commodities: commodities that arrive get a
 * node as soon as they hold a tradable this selector shows, and commodities that go lose theirs.
 */
public class ExchangeNode extends AbstractExchangeNode implements TableRowEntryListener {
	private static Logger logger = Logger.getLogger(ExchangeNode.class);

	private final CommodityListListener commodityListListener = new CommodityListListener();

	/** Commodities without a node yet, waiting for tradables this selector shows. */
	private final Map<Commodity, PendingCommodityListener> pendingCommodities =
		new HashMap<Commodity, PendingCommodityListener>();

	/**
	 * Constructor.
	 *
	 * @param parent The parent tree node (the session node, or the favourites root).
	 * @param exchange The exchange to represent.
	 * @param model The selector tree model.
	 */
	public ExchangeNode(TreeNode parent, Exchange exchange, SelectorTreeModel model) {
		super(parent, exchange, model);
		exchange.addPropertyChangeListener("connectivityStatus", new ExchangeListener());
		if (model != null) {
			createChildren();
		}
	}

	@Override
	protected void createChildren() {
		if (initialised || model == null) {
			return;
		}
		initialised = true;

		if (exchange.usesCommodities()) {
			ListModel commodities = exchange.getCommodities();
			if (commodities != null) {
				commodities.addListDataListener(commodityListListener);
				for (int i = 0; i < commodities.getSize(); i++) {
					Commodity commodity = (Commodity) commodities.getElementAt(i);
					if (commodity != null) {
						addCommodity(commodity, false);
					}
				}
			}
		}
		else {
			// the session node follows the tradables of such an exchange and inserts or removes their nodes
			ListModel tradables = exchange.getTradables();
			for (int i = 0; tradables != null && i < tradables.getSize(); i++) {
				Tradable tradable = (Tradable) tradables.getElementAt(i);
				if (isShown(tradable) && canAdd(tradable)) {
					insertChildNode(createNodeFor(tradable));
				}
			}
		}
	}

	/**
	 * Find the node of a commodity of this exchange.
	 *
	 * @param commodity The commodity.
	 * @return the commodity's node, or null when it has none.
	 */
	public CommodityNode findTreeNodeForCommodity(Commodity commodity) {
		if (!initialised) {
			createChildren();
		}
		for (int i = 0; i < children.size(); i++) {
			TreeNode node = children.get(i);
			if (node instanceof CommodityNode && ((CommodityNode) node).getCommodity() == commodity) {
				return (CommodityNode) node;
			}
		}
		return null;
	}

	/**
	 * Sorts the commodity nodes again by their displayed names, e.g. after the commodity naming changed.
	 */
	public void sortCommodities() {
		if (!exchange.usesCommodities()) {
			return;
		}
		synchronized (children) {
			Collections.sort(children, BaseParentTreeNode.COMPARATOR);
		}
		if (SwingUtilities.isEventDispatchThread()) {
			model.nodeStructureChanged(this);
		}
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					model.nodeStructureChanged(ExchangeNode.this);
				}
			});
		}
	}

	@Override
	public String toString() {
		return exchange.getShortDisplayName();
	}

	/*
	 * AbstractExchangeNode methods: a tradable or commodity was taken into, or given back from, a table
	 */
	@Override
	protected void removeFromTree(Tradable tradable) {
		if (!exchange.usesCommodities()) {
			removeNode(findTreeNodeForTradable(tradable));
			return;
		}
		CommodityNode commodityNode = findTreeNodeForCommodity(tradable.getCommodity());
		if (commodityNode != null) {
			removeNode(commodityNode.findTreeNodeForTradable(tradable));
			// the commodity goes when nothing it holds is shown any more
			if (!hasShownTradables(commodityNode.getCommodity())) {
				commodityNode.removeFromParent();
			}
		}
	}

	@Override
	protected void removeFromTree(Commodity commodity) {
		if (exchange.usesCommodities()) {
			removeNode(findTreeNodeForCommodity(commodity));
		}
	}

	/** Takes a node, when there is one, out of the tree. */
	private static void removeNode(TreeNode node) {
		if (node instanceof AbstractPatsTreeNode) {
			((AbstractPatsTreeNode) node).removeFromParent();
		}
	}

	@Override
	protected void addToTree(Tradable tradable, Commodity commodity) {
		if (exchange.usesCommodities()) {
			if (commodity == null) {
				return;
			}
			CommodityNode commodityNode = findTreeNodeForCommodity(commodity);
			if (commodityNode == null) {
				// a new commodity node builds its children from the commodity when it is opened
				addCommodity(commodity, true);
			}
			else if (tradable != null && commodityNode.initialised && isShown(tradable) &&
					commodityNode.findTreeNodeForTradable(tradable) == null) {
				commodityNode.addTradableNode(tradable);
			}
		}
		else if (tradable != null && isShown(tradable) && findTreeNodeForTradable(tradable) == null) {
			insertChildNode(tradable, true);
		}
	}

	/**
	 * Adds the node of a commodity when it passes the commodity search and holds a tradable this selector
	 * shows; otherwise waits for its tradables.
	 */
	private void addCommodity(Commodity commodity, boolean updateModel) {
		if (findCommodityNode(commodity) != null || !matchesCommoditySearch(commodity)) {
			return;
		}
		if (hasShownTradables(commodity)) {
			stopWaitingFor(commodity);
			insertCommodityNode(new CommodityNode(this, commodity, model), updateModel);
		}
		else {
			waitFor(commodity);
		}
	}

	private CommodityNode findCommodityNode(Commodity commodity) {
		for (int i = 0; i < children.size(); i++) {
			TreeNode node = children.get(i);
			if (node instanceof CommodityNode && ((CommodityNode) node).getCommodity() == commodity) {
				return (CommodityNode) node;
			}
		}
		return null;
	}

	private void insertCommodityNode(CommodityNode node, boolean updateModel) {
		int index;
		synchronized (children) {
			index = SelectorUtil.findObjectInsertionIndex(children, node, BaseParentTreeNode.COMPARATOR);
			if (index < 0 || index > children.size()) {
				index = children.size();
			}
			children.add(index, node);
		}
		if (updateModel) {
			ModelUpdater updater = new ModelUpdater(new int[]{index}, model, this);
			if (SwingUtilities.isEventDispatchThread()) {
				updater.run();
			}
			else {
				SwingUtilities.invokeLater(updater);
			}
		}
	}

	private boolean matchesCommoditySearch(Commodity commodity) {
		String criterion = getSearchCriteria()[1];
		return TradableSearcher.matches(commodity.getShortDisplayName(), criterion) ||
			TradableSearcher.matches(commodity.getName(), criterion);
	}

	/**
	 * @return true when the commodity holds a tradable of the kinds this selector shows that is not removed
	 * and passes the contract search.
	 */
	private boolean hasShownTradables(Commodity commodity) {
		ListModel tradables;
		switch (model.getSelectorType()) {
			case STRATEGIES:
				tradables = commodity.getTradables(Tradable.Type.STRATEGY);
				break;
			case OPTIONS:
				tradables = commodity.getTradables(Tradable.Type.OPTION);
				break;
			default:
				tradables = commodity.getTradables();
				break;
		}
		return tradables != null && getTradableCount(tradables) > 0;
	}

	/**
	 * @return true when a tradable of this kind belongs in this selector.
	 */
	private boolean isShown(Tradable tradable) {
		switch (model.getSelectorType()) {
			case STRATEGIES:
				return tradable.getType() == Tradable.Type.STRATEGY;
			case OPTIONS:
				return tradable.getType() == Tradable.Type.OPTION;
			case COMMODITIES:
				// commodity nodes are leaves in this selector
				return !exchange.usesCommodities();
			default:
				return true;
		}
	}

	private void waitFor(Commodity commodity) {
		synchronized (pendingCommodities) {
			if (!pendingCommodities.containsKey(commodity)) {
				PendingCommodityListener listener = new PendingCommodityListener(commodity);
				pendingCommodities.put(commodity, listener);
				commodity.getTradables().addListDataListener(listener);
			}
		}
	}

	private void stopWaitingFor(Commodity commodity) {
		PendingCommodityListener listener;
		synchronized (pendingCommodities) {
			listener = pendingCommodities.remove(commodity);
		}
		if (listener != null) {
			commodity.getTradables().removeListDataListener(listener);
		}
	}

	/**
	 * Removes the nodes of commodities that are no longer in the exchange's list, and stops waiting for them.
	 */
	private void removeMissingCommodities() {
		ListModel commodities = exchange.getCommodities();
		Map<Object, Object> present = new IdentityHashMap<Object, Object>();
		for (int i = 0; i < commodities.getSize(); i++) {
			present.put(commodities.getElementAt(i), Boolean.TRUE);
		}

		List<Commodity> gone = new ArrayList<Commodity>();
		synchronized (pendingCommodities) {
			for (Commodity commodity : pendingCommodities.keySet()) {
				if (!present.containsKey(commodity)) {
					gone.add(commodity);
				}
			}
		}
		for (Commodity commodity : gone) {
			stopWaitingFor(commodity);
		}

		List<Integer> indices = new ArrayList<Integer>();
		List<Object> removed = new ArrayList<Object>();
		synchronized (children) {
			for (int i = 0; i < children.size(); i++) {
				TreeNode node = children.get(i);
				if (node instanceof CommodityNode && !present.containsKey(((CommodityNode) node).getCommodity())) {
					indices.add(Integer.valueOf(i));
					removed.add(node);
				}
			}
			for (int i = indices.size() - 1; i >= 0; i--) {
				children.remove(indices.get(i).intValue());
			}
		}
		if (!indices.isEmpty()) {
			int[] indexArray = new int[indices.size()];
			for (int i = 0; i < indexArray.length; i++) {
				indexArray[i] = indices.get(i).intValue();
			}
			if (logger.isDebugEnabled()) {
				logger.debug(removed.size() + " commodities left exchange " + exchange.getName());
			}
			SwingUtilities.invokeLater(new ModelRemover(indexArray, model, this, removed.toArray()));
		}
	}

	/**
	 * Follows the exchange's commodities.
	 */
	private class CommodityListListener implements ListDataListener {
		public void intervalAdded(ListDataEvent e) {
			ListModel commodities = (ListModel) e.getSource();
			for (int i = e.getIndex0(); i <= e.getIndex1() && i < commodities.getSize(); i++) {
				Commodity commodity = (Commodity) commodities.getElementAt(i);
				if (commodity != null) {
					addCommodity(commodity, true);
				}
			}
		}

		public void intervalRemoved(ListDataEvent e) {
			removeMissingCommodities();
		}

		public void contentsChanged(ListDataEvent e) {
			removeMissingCommodities();
			ListModel commodities = (ListModel) e.getSource();
			for (int i = 0; i < commodities.getSize(); i++) {
				Commodity commodity = (Commodity) commodities.getElementAt(i);
				if (commodity != null) {
					addCommodity(commodity, true);
				}
			}
		}
	}

	/**
	 * Waits for the first tradable of a commodity that this selector shows, then adds the commodity's node.
	 */
	private class PendingCommodityListener implements ListDataListener {
		private final Commodity commodity;

		PendingCommodityListener(Commodity commodity) {
			this.commodity = commodity;
		}

		public void intervalAdded(ListDataEvent e) {
			check();
		}

		public void intervalRemoved(ListDataEvent e) {
		}

		public void contentsChanged(ListDataEvent e) {
			check();
		}

		private void check() {
			if (hasShownTradables(commodity)) {
				addCommodity(commodity, true);
			}
		}
	}
}
