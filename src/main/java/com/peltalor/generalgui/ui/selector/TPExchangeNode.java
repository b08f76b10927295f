package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.listener.TableRowEntryListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.tree.TreeNode;

/**
 * Tree node representing an exchange, grouping its commodities into futures,
 * options and other nodes.
 */
public class TPExchangeNode extends AbstractExchangeNode implements TableRowEntryListener {

	/**
	 * For all commodities on a given exchange (when supported) this controls the 
	 * futures commodities within this particular exchange
	 */
	private TPFuturesNode futuresNode;
	/**
	 * For all commodities on a given exchange (when supported) this controls the 
	 * options commodities within this particular exchange
	 */
	private TPOptionsNode optionsNode;

	/** 
	 * constructor 
	 */
	public TPExchangeNode(TreeNode parent, Exchange exchange, SelectorTreeModel model) {
		super(parent, exchange, model);
		exchange.addPropertyChangeListener("connectivityStatus", new ExchangeListener());
		createChildren();
	}

	/** 
	 * lazy instantiate our sub tree 
	 */
	@SuppressWarnings("unchecked")
	protected void createChildren() {
		// The flag is set before any child is built, so a repeated call returns at once and never
		// adds the groups twice.
		if (initialised) {
			return;
		}
		initialised = true;

		/* to sort out which commodities have futures/options children first we need to look
		 * at all the commodities in this exchange
		 */
		Set<Commodity> futureCommodties = new HashSet<Commodity>();
		Set<Commodity> optionCommodties = new HashSet<Commodity>();
		Set<Commodity> otherCommodties = new HashSet<Commodity>();

		ListModel commodities = exchange.getCommodities();
		// A null commodity list leaves all three sets empty, so no futures, options or other nodes
		// are made.
		for (int i = 0; commodities!= null && i < commodities.getSize(); i++) {
			Commodity commodity = (Commodity)commodities.getElementAt(i);
			// Each commodity lands in exactly one set. The futures test wins over the options
			// test.
			if (SelectorUtil.isFuturesCommodity(commodity, this)) {
				futureCommodties.add(commodity);
			}
			else if (SelectorUtil.isOptionsCommodity(commodity, this)) {
				optionCommodties.add(commodity);
			}
			else {
				otherCommodties.add(commodity);
			}
		}
		// The futures group is left out for the OPTIONS selector. The options group below is made
		// for every selector type.
		if (!futureCommodties.isEmpty() && model.getSelectorType()!= SelectorTreeModel.SelectorType.OPTIONS) {
			futuresNode = new TPFuturesNode(new Vector<Commodity>(futureCommodties), this, model);
			insertChildNode(futuresNode);
		}

		if (!optionCommodties.isEmpty()) {
			optionsNode = new TPOptionsNode(new Vector<Commodity>(optionCommodties), this, model);
			insertChildNode(optionsNode);
		}

		addOtherTypeNodes(otherCommodties);

		// Exchanges without commodities hang their tradables directly under this node. The list
		// listener is added only when getAllTradables returns non-null.
		if (!exchange.usesCommodities()) {
			ListModel trbList = exchange.getTradables();
			Vector<Tradable> tradables = SelectorUtil.getAllTradables(exchange);
			if (tradables != null) {
				trbList.addListDataListener(new SelectorTradableListListener(children, this, model, exchange));
				for (int i = 0; i < trbList.getSize(); i++) {
					Tradable tradable = (Tradable)trbList.getElementAt(i);

					// ALL and FAVOURITES take every tradable. STRATEGIES takes only strategies and
					// OPTIONS only options. Any other selector type adds none here.
					if (((model.getSelectorType() == SelectorTreeModel.SelectorType.ALL||
							model.getSelectorType() == SelectorTreeModel.SelectorType.FAVOURITES) ||
							(model.getSelectorType() == SelectorTreeModel.SelectorType.STRATEGIES && tradable.getType() == Tradable.Type.STRATEGY) ||
							(model.getSelectorType() == SelectorTreeModel.SelectorType.OPTIONS && tradable.getType() == Tradable.Type.OPTION))) {
						if(canAdd(tradable)) {
							// Appended in list order after the group and settlement nodes.
							children.addElement(createNodeFor(tradable));
						}
					}
				}
			}
		}
	}

	/** Whilst the first two groups appear above the outright, options etc. ... All other derivative types appear
	 * at the same level.
	 * @param otherCommodties
	 */
	private void addOtherTypeNodes(Set<Commodity> otherCommodties) {
		if (!otherCommodties.isEmpty()) {
			Iterator<Commodity>iter = otherCommodties.iterator();
			while(iter.hasNext()) {
				Commodity commodity = (Commodity)iter.next();
				// Commodities for which getSettlementNode returns null get no node.
				TPCommodityNode settlementNode = SelectorUtil.getSettlementNode(commodity, this, model); 
				if (settlementNode != null) {
					insertChildNode(settlementNode);
				}
			}
		}
	}

	/**
	 * Looks in the group matching the tradable's type. Returns null when that group was never
	 * created or holds no node for the commodity.
	 */
	public TPCommodityNode findCommodityNodeForTradable(Tradable t) {
		TPCommodityNode node = null;
		Commodity commodity = t.getCommodity();
		if (SelectorUtil.isFuturesTradable(t)) {
			node = futuresNode == null ? null : futuresNode.findTreeNodeForCommodity(commodity);
		}
		else if (SelectorUtil.isOptionsTradable(t)) {
			node = optionsNode == null ? null : optionsNode.findTreeNodeForCommodity(commodity);
		}
		else {
			// other are at top level like settlement
			node = getCommodityNode(commodity);
		}
		return node;
	}

	public TPCommodityNode findCommodityNode(Commodity commodity) {
		if (SelectorUtil.isFuturesCommodity(commodity, this)) {
			return futuresNode == null ? null : futuresNode.findTreeNodeForCommodity(commodity);
		}
		else if (SelectorUtil.isOptionsCommodity(commodity, this)) {
			return optionsNode == null ? null : optionsNode.findTreeNodeForCommodity(commodity);
		}
		else {
			// other are at top level like settlement
			return getCommodityNode(commodity);
		}
	}

	/**
	 * @param commodity
	 */
	protected TPCommodityNode getCommodityNode(Commodity commodity) {
		// Matches by identity, and only among direct children, so commodities inside the futures
		// or options groups are not found here.
		for (int i = 0; i < children.size(); i++) {
			TreeNode treeNode = children.get(i);
			if (treeNode instanceof TPCommodityNode &&
					((TPCommodityNode)treeNode).getCommodity() == commodity) {
				return (TPCommodityNode)treeNode;
			}
		}
		return null;
	}

	/**
	 * Creates the futures or options group on first need. The group is inserted on every call, so
	 * a group made here is attached before its commodity child is added.
	 */
	private TreeNode addCommodityNode(Commodity commodity) {
		if (SelectorUtil.isFuturesCommodity(commodity, this)) {
			if (futuresNode == null) {
				futuresNode = new TPFuturesNode(new Vector<Commodity>(), this, model);
			}
			insertChildNode(futuresNode, true);
			return futuresNode.createChildNode(commodity);
		}
		else if (SelectorUtil.isOptionsCommodity(commodity, this)) {
			if (optionsNode == null) {
				optionsNode = new TPOptionsNode(new Vector<Commodity>(), this, model);
			}
			insertChildNode(optionsNode, true);
			return optionsNode.createChildNode(commodity);
		}
		else {
			// other are at top level like settlement
			TreeNode treeNode = new TPCommodityNode(this, commodity, model);
			insertChildNode(treeNode, true);
			return treeNode;
		}
	}

	/**
	 * Only futures and options are addressable by type. Either may be null if no such commodities
	 * existed, and every other type gives null.
	 */
	public PatsTreeNode findTreeNodeForType(Tradable.Type type) {
		switch (type) {
		case FUTURE:
			return futuresNode; 
		case OPTION:
			return optionsNode; 
		default:
			return null;	
		}
	}

	public String toString() {
		return exchange.getShortDisplayName();
	}

	@Override
	protected void removeFromTree(Tradable tradable) {
		if (exchange.usesCommodities()) {
			/* commodity level uses a TPCommodityNode */
			TPCommodityNode commodityNode = findCommodityNodeForTradable(tradable);
			// The empty-commodity check below runs only when the tradable node was not found under
			// the commodity.
			if (commodityNode != null) {
				TradableTreeNode treeNode = (TradableTreeNode)commodityNode.findTreeNodeForTradable(tradable);
				if (treeNode != null) {
					treeNode.removeFromParent();
				}
				// if commodity has no children as a result of the tradable removal then we can remove commodity node
				else if (commodityNode.children.size() == 0) {
					commodityNode.removeFromParent();
				}
			}
		}
		else {
			/* need to find the tradable node and remove it */
			TradableTreeNode treeNode = findTreeNodeForTradable(tradable);
			if (treeNode != null) {
				treeNode.removeFromParent();
			}
		}
	}

	@Override
	protected void removeFromTree(Commodity commodity) {
		// This does nothing for exchanges that do not use commodities.
		if (exchange.usesCommodities()) {
			/* commodity level uses a TPCommodityNode */
			TPCommodityNode commodityNode = findCommodityNode(commodity);
			if (commodityNode != null) {
				commodityNode.removeFromParent();
			}
		}
	}

	@Override
	protected void addToTree(Tradable tradable, Commodity commodity) {
		if (exchange.usesCommodities()) {
			/* commodity level uses a TPCommodityNode */
			TPCommodityNode node = findCommodityNode(commodity);
			// A null tradable still ensures the commodity node exists. Only the node is added.
			if (node == null) {
				node = (TPCommodityNode)addCommodityNode(commodity);
			}
			if (tradable != null) {
				node.createChildNode(tradable);
			}
		}
		else {
			if (tradable != null) {
				TreeNode treeNode = findTreeNodeForTradable(tradable);
				// Skips tradables already in the tree, so repeated adds make no duplicates.
				if (treeNode == null) {
					addTradableTreeNode(tradable);
				}
			}
		}
	}

	/**
	 * @param tradable
	 */
	@SuppressWarnings("unchecked")
	private void addTradableTreeNode(Tradable tradable) {
		TreeNode treeNode = createNodeFor(tradable);
		insertChildNode(children, treeNode, true);
	}



}
