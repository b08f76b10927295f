package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Option;
import com.peltalor.api.SettlementMarket;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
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
 * "Trading pro" style tree node of a commodity. Its children are folders, in this order: the outrights
 * (futures, daily prompts, cash), the calls, the puts, the strategies, the settlement markets and the
 * minute markets; a folder is there only when the commodity holds a tradable for it that this selector
 * shows. The folders build their own children when they are opened; this node follows the commodity's
 * tradables to add the folders (and the tradables of opened folders) as tradables arrive.
 */
public class TPCommodityNode extends BaseParentTreeNode {
	private static Logger logger = Logger.getLogger(TPCommodityNode.class);

	private static final int OUTRIGHT = 0;
	private static final int CALL = 1;
	private static final int PUT = 2;
	private static final int STRATEGIES = 3;
	private static final int SETTLEMENT = 4;
	private static final int MINUTE = 5;
	private static final int GROUP_COUNT = 6;

	/** The folder of each group, by group; null until the group has a tradable. */
	private final AbstractPatsTreeNode[] groupNodes = new AbstractPatsTreeNode[GROUP_COUNT];

	private TradablesListener tradablesListener;

	/**
	 * Constructor.
	 *
	 * @param parent The parent tree node (a futures or options folder of an exchange, an exchange node or
	 * the favourites root).
	 * @param commodity The commodity to represent.
	 * @param model The selector tree model.
	 */
	public TPCommodityNode(PatsTreeNode parent, Commodity commodity, SelectorTreeModel model) {
		super(parent, model);
		this.commodity = commodity;
		commodity.addPropertyChangeListener("shortDisplayName", new CommodityListener());
	}

	@Override
	public boolean isLeaf() {
		return model != null && model.getSelectorType() == SelectorTreeModel.SelectorType.COMMODITIES;
	}

	@Override
	protected void createChildren() {
		if (initialised || model == null) {
			return;
		}
		initialised = true;

		if (model.getSelectorType() == SelectorTreeModel.SelectorType.COMMODITIES) {
			return;
		}

		ListModel tradables = commodity.getTradables();
		if (tradables == null) {
			return;
		}
		tradablesListener = new TradablesListener();
		tradables.addListDataListener(tradablesListener);

		for (int i = 0; i < tradables.getSize(); i++) {
			Tradable tradable = (Tradable) tradables.getElementAt(i);
			if (tradable != null) {
				int group = getGroup(tradable);
				if (group >= 0 && canAdd(tradable)) {
					getGroupNode(group, false);
				}
			}
		}
	}

	/**
	 * Adds the node of a tradable of this commodity, with its folder when the folder is not there yet.
	 * Before this node was opened there is nothing to do: it builds its children when it is opened.
	 *
	 * @param t The tradable.
	 */
	public void createChildNode(Tradable t) {
		if (!initialised || model == null) {
			return;
		}
		int group = getGroup(t);
		if (group < 0 || !canAdd(t)) {
			return;
		}

		boolean isNew = !isChild(groupNodes[group]);
		AbstractPatsTreeNode groupNode = getGroupNode(group, true);

		// a new folder, or one not opened yet, builds its children (this tradable with them) when opened
		if (isNew || !groupNode.initialised) {
			return;
		}
		switch (group) {
			case OUTRIGHT:
				((TPOutrightNode) groupNode).createChildNode(t);
				break;
			case CALL:
			case PUT:
				((BaseDeliveryMonthsNode) groupNode).createChildNode(t);
				break;
			case STRATEGIES:
				((StrategiesNode) groupNode).createChildNode(t);
				break;
			default:
				groupNode.insertChildNode(t, true);
				break;
		}
	}

	/**
	 * Find the node of a tradable of this commodity.
	 *
	 * @param tradable The tradable.
	 * @return the tradable's node, or null when it has none.
	 */
	@Override
	public TreeNode findTreeNodeForTradable(Tradable tradable) {
		int group = getKind(tradable);
		if (group < 0) {
			return null;
		}
		AbstractPatsTreeNode groupNode = groupNodes[group];
		if (!isChild(groupNode)) {
			return null;
		}
		switch (group) {
			case OUTRIGHT:
				return ((TPOutrightNode) groupNode).findTreeNodeForTradable(tradable);
			case CALL:
			case PUT:
				return ((BaseDeliveryMonthsNode) groupNode).findTreeNodeForTradable(tradable);
			case STRATEGIES:
				return ((StrategiesNode) groupNode).findTreeNodeForTradable(tradable);
			default:
				return ((CollectionNode) groupNode).findTreeNodeForTradable(tradable);
		}
	}

	@Override
	public String toString() {
		return commodity.getShortDisplayName();
	}

	@Override
	public void addTradablesTo(TradableListTransferable transferable) {
		if (model != null && model.getSelectorType() == SelectorTreeModel.SelectorType.COMMODITIES) {
			transferable.getTradables().clear();
			transferable.getCommodities().add(commodity);
		}
		else {
			super.addTradablesTo(transferable);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof TPCommodityNode) {
			return ((TPCommodityNode) o).commodity == commodity;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return commodity.hashCode();
	}

	/**
	 * The group of a tradable in this selector: its kind when this selector shows that kind, else -1.
	 */
	private int getGroup(Tradable tradable) {
		int kind = getKind(tradable);
		if (kind < 0) {
			return -1;
		}
		switch (model.getSelectorType()) {
			case OPTIONS:
				return (kind == CALL || kind == PUT) ? kind : -1;
			case STRATEGIES:
				return kind == STRATEGIES ? kind : -1;
			case COMMODITIES:
				return -1;
			default:
				return kind;
		}
	}

	/**
	 * The folder a tradable belongs in, by the same tests the folders make; -1 for none.
	 */
	private static int getKind(Tradable tradable) {
		if (tradable instanceof Option) {
			return tradable.getSubtype() == TPBaseOptionNode.PUT ? PUT : CALL;
		}
		else if (tradable instanceof Strategy) {
			return STRATEGIES;
		}
		else if (tradable instanceof SettlementMarket) {
			if (tradable.getSubtype() == 1) {
				return SETTLEMENT;
			}
			else if (tradable.getSubtype() == 0) {
				return MINUTE;
			}
			return -1;
		}
		return OUTRIGHT;
	}

	private boolean isChild(TreeNode node) {
		if (node == null) {
			return false;
		}
		synchronized (children) {
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i) == node) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The folder of a group, created and inserted at its place when it is not a child (any more).
	 */
	private AbstractPatsTreeNode getGroupNode(int group, boolean updateModel) {
		AbstractPatsTreeNode node = groupNodes[group];
		if (isChild(node)) {
			return node;
		}
		node = createGroupNode(group);
		groupNodes[group] = node;

		int index = 0;
		synchronized (children) {
			while (index < children.size() && getGroupIndex(children.get(index)) < group) {
				index++;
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
		return node;
	}

	private int getGroupIndex(TreeNode node) {
		for (int i = 0; i < GROUP_COUNT; i++) {
			if (groupNodes[i] == node) {
				return i;
			}
		}
		return GROUP_COUNT;
	}

	private AbstractPatsTreeNode createGroupNode(int group) {
		switch (group) {
			case OUTRIGHT:
				return new TPOutrightNode(commodity, this, model);
			case CALL:
				return new TPBaseOptionNode(commodity, this, model, "SelectorCall", TPBaseOptionNode.CALL);
			case PUT:
				return new TPPutNode(commodity, this, model);
			case STRATEGIES:
				return new StrategiesNode(this, model, commodity);
			case SETTLEMENT:
				return new SettlementMarketCollectionNode(this, commodity,
					TPBaseOptionNode.getName("SelectorSettlement"), model);
			default:
				return new MinuteMarketCollectionNode(this, commodity,
					TPBaseOptionNode.getName("SelectorMinute"), model);
		}
	}

	/**
	 * Removes the outright nodes whose tradables the commodity no longer holds (the other folders follow
	 * their own lists).
	 */
	private void removeMissingOutrights() {
		AbstractPatsTreeNode outrights = groupNodes[OUTRIGHT];
		if (!isChild(outrights) || !outrights.initialised) {
			return;
		}
		ListModel tradables = commodity.getTradables();
		Map<Object, Object> present = new IdentityHashMap<Object, Object>();
		for (int i = 0; i < tradables.getSize(); i++) {
			present.put(tradables.getElementAt(i), Boolean.TRUE);
		}

		List<AbstractPatsTreeNode> gone = new ArrayList<AbstractPatsTreeNode>();
		collectMissing(outrights, present, gone);
		for (AbstractPatsTreeNode node : gone) {
			node.removeFromParent();
		}
		if (!gone.isEmpty() && logger.isDebugEnabled()) {
			logger.debug(gone.size() + " tradables left commodity " + commodity.getName());
		}
	}

	private void collectMissing(AbstractPatsTreeNode parentNode, Map<Object, Object> present,
			List<AbstractPatsTreeNode> gone) {
		List<TreeNode> nodes;
		synchronized (parentNode.children) {
			nodes = new ArrayList<TreeNode>(parentNode.children);
		}
		for (TreeNode node : nodes) {
			if (node instanceof TradableTreeNode) {
				Tradable tradable = ((TradableTreeNode) node).getTradable();
				if (tradable != null && !present.containsKey(tradable)) {
					gone.add((TradableTreeNode) node);
				}
			}
			else if (node instanceof AbstractPatsTreeNode) {
				collectMissing((AbstractPatsTreeNode) node, present, gone);
			}
		}
	}

	/**
	 * Follows the commodity's tradables.
	 */
	private class TradablesListener implements ListDataListener {
		public void intervalAdded(ListDataEvent e) {
			ListModel tradables = (ListModel) e.getSource();
			for (int i = e.getIndex0(); i <= e.getIndex1() && i < tradables.getSize(); i++) {
				Tradable tradable = (Tradable) tradables.getElementAt(i);
				if (tradable != null) {
					createChildNode(tradable);
				}
			}
		}

		public void intervalRemoved(ListDataEvent e) {
			removeMissingOutrights();
		}

		public void contentsChanged(ListDataEvent e) {
			removeMissingOutrights();
			ListModel tradables = (ListModel) e.getSource();
			for (int i = 0; i < tradables.getSize(); i++) {
				Tradable tradable = (Tradable) tradables.getElementAt(i);
				if (tradable != null) {
					createChildNode(tradable);
				}
			}
		}
	}

	/**
	 * Repaints the node when the commodity's name changes.
	 */
	private class CommodityListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			if ("shortDisplayName".equals(propertyChangeEvent.getPropertyName()) && model != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						model.nodeChanged(TPCommodityNode.this);
					}
				});
			}
		}
	}
}
