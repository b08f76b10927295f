/*
 * Groups a set of commodities under one node labelled with the "SelectorFutures" text from the
 * resource bundle. The constructor stores the list and builds one TPCommodityNode child per
 * commodity at once. createChildNode adds further commodities one by one, and
 * findTreeNodeForCommodity looks them up among the children by identity.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;

import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class TPFuturesNode extends AbstractPatsTreeNode {
	private List<Commodity> commodities;
	private String name;
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	public TPFuturesNode(List<Commodity> commodities, PatsTreeNode parent, SelectorTreeModel model) {
		super(parent, model);
		this.commodities = commodities;
		name = bundle.getString("SelectorFutures");
		createChildren();
	}

	@SuppressWarnings("unchecked")
	protected void createChildren() {
		// The initialised flag makes the child build run once; later calls do nothing.
		if (!initialised) {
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
		// The stored commodities list is not appended to, so getCommodities still returns only the
		// list given to the constructor.
		TPCommodityNode node = new TPCommodityNode(this, commodity, model);
		insertChildNode(node, true);
		return node;
	}
	
	public List<Commodity> getCommodities() {
		return commodities;
	}

	public TPCommodityNode findTreeNodeForCommodity(Commodity commodity) {
		TPCommodityNode node = null;
		// Every child is cast to TPCommodityNode, and the first child whose commodity is the same
		// instance wins; null is returned when none match.
		for (int i = 0; i < children.size(); i++) {
			TPCommodityNode commodityNode = (TPCommodityNode)children.elementAt(i);
			if (commodityNode.getCommodity() == commodity) {
				node = commodityNode;
				break;
			}
		}
		return node;
	}	

	public String toString() {
		return name;
	}
	
	public Comparable getComparable() {
		return name;
	} 
}
