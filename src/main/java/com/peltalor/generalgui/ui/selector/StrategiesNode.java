package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

/**
 * The folder of a commodity's strategies: one tradable node per strategy, built when the folder is first
 * opened and then kept up to date from the commodity's list of strategies.
 */
public class StrategiesNode extends BaseParentTreeNode implements ListDataListener {

	private final String name = TPBaseOptionNode.getName("SelectorStrategies");

	/**
	 * Constructor.
	 *
	 * @param parent The parent tree node (the commodity node).
	 * @param model The selector tree model.
	 * @param commodity The commodity whose strategies are shown.
	 */
	public StrategiesNode(PatsTreeNode parent, SelectorTreeModel model, Commodity commodity) {
		super(parent, model);
		this.commodity = commodity;
	}

	/**
	 * The commodity's strategies: the same list model each time, so the indices of its events match.
	 */
	protected ListModel getStrategies() {
		return commodity.getTradables(Tradable.Type.STRATEGY);
	}

	@Override
	protected void createChildren() {
		if (initialised || model == null) {
			return;
		}
		initialised = true;

		ListModel strategies = getStrategies();
		if (strategies != null) {
			strategies.addListDataListener(this);
			for (int i = 0; i < strategies.getSize(); i++) {
				Tradable strategy = (Tradable) strategies.getElementAt(i);
				if (strategy != null && canAdd(strategy)) {
					insertChildNode(createNodeFor(strategy));
				}
			}
		}
	}

	/**
	 * Adds the node of a strategy. Before the folder was opened there is nothing to do: the folder
	 * builds its children, this strategy with them, when it is opened.
	 *
	 * @param t The strategy.
	 */
	public void createChildNode(Tradable t) {
		if (initialised && canAdd(t)) {
			insertChildNode(t, true);
		}
	}

	@Override
	public TreeNode findTreeNodeForTradable(Tradable tradable) {
		for (int i = 0; i < children.size(); i++) {
			TreeNode node = children.get(i);
			if (node instanceof TradableTreeNode && ((TradableTreeNode) node).getTradable() == tradable) {
				return node;
			}
		}
		return null;
	}

	@Override
	public void load() {
		commodity.loadStrategies();
	}

	@Override
	public int getLoadState() {
		return commodity.getLoadStateStrategies();
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public Comparable getComparable() {
		return name;
	}

	/*
	 * ListDataListener methods: the commodity's strategies changed
	 */
	public void intervalAdded(ListDataEvent e) {
		ListModel strategies = (ListModel) e.getSource();
		for (int i = e.getIndex0(); i <= e.getIndex1() && i < strategies.getSize(); i++) {
			Tradable strategy = (Tradable) strategies.getElementAt(i);
			if (strategy != null && canAdd(strategy)) {
				insertChildNode(strategy, true);
			}
		}
	}

	public void intervalRemoved(ListDataEvent e) {
		removeMissingStrategies((ListModel) e.getSource());
	}

	public void contentsChanged(ListDataEvent e) {
		ListModel strategies = (ListModel) e.getSource();
		removeMissingStrategies(strategies);
		intervalAdded(new ListDataEvent(strategies, ListDataEvent.INTERVAL_ADDED, 0, strategies.getSize() - 1));
	}

	/**
	 * Removes the nodes of strategies that are no longer in the list.
	 */
	private void removeMissingStrategies(ListModel strategies) {
		Map<Object, Object> present = new IdentityHashMap<Object, Object>();
		for (int i = 0; i < strategies.getSize(); i++) {
			present.put(strategies.getElementAt(i), Boolean.TRUE);
		}

		List<Integer> indices = new ArrayList<Integer>();
		List<Object> removed = new ArrayList<Object>();
		synchronized (children) {
			for (int i = 0; i < children.size(); i++) {
				TreeNode node = children.get(i);
				if (node instanceof TradableTreeNode && !present.containsKey(((TradableTreeNode) node).getTradable())) {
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
			SwingUtilities.invokeLater(new ModelRemover(indexArray, model, this, removed.toArray()));
		}
	}
}
