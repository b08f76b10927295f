/*
 * Represents the options group in the selector tree, labelled with a localized string and holding
 * one commodity child node per commodity in the given list. The constructor builds the children at
 * once, guarded by the inherited initialised flag. Later commodities can be appended with
 * createChildNode, and an existing child is found by commodity identity.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;

import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Node type in a tree which encapsulates the Options functionality.
 */
public class TPOptionsNode extends AbstractPatsTreeNode {

	private List<Commodity> commodities;
	private String name;

	/**
	 * Loaded once per class and shared by every instance to supply the localized node label.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	public TPOptionsNode(List<Commodity> commodities, PatsTreeNode parent, SelectorTreeModel model) {
		super(parent, model);
		this.commodities = commodities;
		name = bundle.getString("SelectorOptions");
		// Runs after the superclass has set the model, which the new commodity nodes receive.
		createChildren();
	}

	@SuppressWarnings("unchecked")
	protected void createChildren() {
		// Prevents a second call from adding duplicate commodity children.
		if (!initialised) {
			/* build a commodity node for each commodity of this group */
			Vector<TPCommodityNode> commodityNodes = SelectorUtil.getCommodityNodes(commodities, this, model);
			for (TPCommodityNode commodityNode : commodityNodes) {
				insertChildNode(commodityNode);
			}
			initialised = true;
		}
	}

	/** create a child for given commodity */
	@SuppressWarnings("unchecked")
	public TreeNode createChildNode(Commodity commodity) {
		TPCommodityNode node = new TPCommodityNode(this, commodity, model);
		insertChildNode(node, true);
		return node;
	}
	
	/** get the commodities.
	 * @return commodities
	 */
	public List<Commodity> getCommodities() {
		return commodities;
	}

	public TPCommodityNode findTreeNodeForCommodity(Commodity commodity) {
		TPCommodityNode node = null;
		// Compares by reference, so an equal but distinct Commodity is not matched; keeps the last
		// match and returns null when none or no children.
		for (int i = 0; i < children.size(); i++) {
			// Assumes every child is a TPCommodityNode, otherwise this throws ClassCastException.
			TPCommodityNode commodityNode = (TPCommodityNode)children.elementAt(i);
			if (commodityNode.getCommodity() == commodity) {
				node = commodityNode;
			}
		}
		return node;
	}	

	public String toString() {
		return name;
	}

	/**
	 * Sorting uses the same localized label shown by toString.
	 */
	public Comparable getComparable() {
		return name;
	} 
}
