/*
 * Lists the outright tradables of one commodity under a node labelled with the "SelectorOutright"
 * text from the resource bundle. Options, strategies and settlement markets are excluded from it.
 * createChildNode puts each standard daily prompt under a per-delivery-month
 * DailyPromptsCollectionNode and each other outright directly under this node.
 * findTreeNodeForTradable searches along the same two paths.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Contract;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Option;
import com.peltalor.api.SettlementMarket;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListModel;
import javax.swing.tree.TreeNode;

public class TPOutrightNode extends BaseParentTreeNode 
{
	private String name;
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * No children are built here; createChildren fills them later from the commodity's tradables.
	 */
	public TPOutrightNode(Commodity commodity, PatsTreeNode parent, SelectorTreeModel model) {
		super(parent, model);
		this.commodity = commodity;
		name = bundle.getString("SelectorOutright");
	}
	
	/**
	 * One collection node is made per month in the list, so a list of three months gives three
	 * children before any tradable is added.
	 */
	public TPOutrightNode(Commodity commodity, List<DeliveryMonth> monthsList, PatsTreeNode parent, SelectorTreeModel model) {
		super(parent, model);
		this.commodity = commodity;
		name = bundle.getString("SelectorOutright");
		for (DeliveryMonth dm : monthsList) {
			insertChildNode(new DailyPromptsCollectionNode(this, commodity, dm, model));
		}
	}

/**
 * The caller must pass a Contract. A collection matches only when both its delivery month and its
 * commodity are equal to the contract's.
 */
private DailyPromptsCollectionNode getDailyPromptsNode(Tradable t) {
	Contract c = (Contract)t;
	for (TreeNode treeNode : children) {
		if (treeNode instanceof DailyPromptsCollectionNode) {
			DailyPromptsCollectionNode collectionNode = (DailyPromptsCollectionNode)treeNode;
			if (collectionNode.getDeliveryMonth().equals(c.getDeliveryMonth())&&
					c.getCommodity().equals(collectionNode.getCommodity())) {
					return collectionNode;
				}
			}
		}
		return null;
	}

/**
 * A standard prompt whose month has no collection yet gets a new one, and the tradable goes inside
 * it. Options, strategies and settlement markets fall through both branches and are ignored.
 */
public void createChildNode(Tradable t) {
	if (isStandardPrompts(t)) {
		DailyPromptsCollectionNode collectionNode = getDailyPromptsNode(t);
		if (collectionNode == null) {
			collectionNode = 
					new DailyPromptsCollectionNode(this, t.getCommodity(), ((Contract)t).getDeliveryMonth(), model);
		}
		insertChildNode(collectionNode, true);
		collectionNode.insertChildNode(t, true);
	}
	else if (isOutright(t)) {
		insertChildNode(t, true);
	}
}

/**
 * Only DAILY_PROMPTS tradables with subtype 0 count; other subtypes are handled as plain
 * outrights.
 */
private boolean isStandardPrompts(Tradable t) {
	return t.getType() == Tradable.Type.DAILY_PROMPTS &&
		t.getSubtype() == 0;
}


	protected TreeNode findTreeNodeForTradable(Tradable t) {
		boolean isStandardPrompts = isStandardPrompts(t);
		for (TreeNode treeNode : children) {
			if (isStandardPrompts) {
				if (treeNode instanceof DailyPromptsCollectionNode) {
					DailyPromptsCollectionNode collectionNode = (DailyPromptsCollectionNode)treeNode;
					// Only the delivery month is compared here. The search stops at the first
					// collection for that month, even when that collection does not hold the
					// tradable.
					if (collectionNode.getDeliveryMonth().equals(((Contract)t).getDeliveryMonth())) {
						return (TreeNode)collectionNode.findTreeNodeForTradable(t); 
					}
				}
			}
			else if (treeNode instanceof TradableTreeNode) {
				TradableTreeNode tradableTreeNode = (TradableTreeNode)treeNode; 
				if (tradableTreeNode.getTradable() == t) {
					return treeNode;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected void createChildren() {
		if (!initialised) {
			ListModel tradables = getTradables();
			if (tradables != null) {
				for (int i = 0; i < tradables.getSize(); i++) {
					Tradable t = (Tradable)tradables.getElementAt(i);
					// Standard prompts pass isOutright, so here they are inserted directly rather
					// than grouped by month.
					if (canAdd(t) && isOutright(t)) {
						insertChildNode(createNodeFor(t));
					}
				} 
			}
			// The flag is set even when the commodity is null and nothing was added.
			initialised = true;
		}
	}

	/**
	 * Any tradable that is not an Option, Strategy or SettlementMarket counts as outright, daily
	 * prompts included.
	 */
	private boolean isOutright(Tradable t) {
		return !(t instanceof Option) &&
		!(t instanceof Strategy) &&
		!(t instanceof SettlementMarket);
	}
	
	protected ListModel getTradables() {
		return commodity == null ? null : commodity.getTradables();
	}

	public String toString() {
		return name;
	}

	/**
	 * Only the label text is compared, ignoring case, so any two outright nodes are equal whatever
	 * their commodity.
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof TPOutrightNode) {
			TPOutrightNode node = (TPOutrightNode)obj;
			return name.equalsIgnoreCase(node.name);
		}
		return false;
	}

	public Comparable getComparable() {
		return name;
	}
}
