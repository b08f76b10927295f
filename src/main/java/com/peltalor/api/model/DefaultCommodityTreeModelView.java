/*
 * Builds a two-level view of the source commodity tree, with exchange nodes under the root and
 * commodity nodes under each exchange, keeping only commodities the filter accepts. loadFromSource
 * rebuilds the whole view from the model and fires one structure event. Adding, removing and
 * finding a single commodity all follow the same exchange-then-commodity path. getInsertionIndex
 * keeps commodity siblings ordered by compareTo.
 */
package com.peltalor.api.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.util.FastList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 *	Default implementation of a commodity tree view
 */
public class DefaultCommodityTreeModelView extends AbstractCommodityTreeModelView {
	
	/**
	 *  Constructor
	 *  @param model the commodity model, which is tree based
	 */
	public DefaultCommodityTreeModelView(CommodityTreeModel model) {
		// A null filter lets every commodity through, since loadFromSource tests filter == null
		// before calling accepts.
		this(model, (CommodityFilter) null);
	}
	
	/**
	 *  Constructor
	 *  @param model the commodity model, which is tree based
	 *  @param filter a commodity filter
	 */
	public DefaultCommodityTreeModelView(CommodityTreeModel model, CommodityFilter filter) {
		super(model, filter);
	}

	protected void addCommodityImpl(Commodity commodity, boolean fireEvent) {
		CommodityTreeModelNode parentNode = (CommodityTreeModelNode) getRoot();

		Exchange exchange = commodity.getExchange();
		// The exchange node is found or created first, so the commodity node is placed beneath its
		// own exchange.
		parentNode = findOrAddNode(parentNode, exchange, false, exchange.getShortDisplayName(), fireEvent);
		parentNode = findOrAddNode(parentNode, commodity, false, commodity.getShortDisplayName(), fireEvent);
	}
	
	protected void removeCommodityImpl(Commodity commodity, CommodityTreeModelNode node, boolean fireEvent) {
		// Climbs upward removing nodes left empty: removing an exchange's last commodity also
		// removes that exchange node. The loop stops when a parent still has children, or when it
		// reaches a node with no parent.
		while(true) {
			CommodityTreeModelNode parentNode = (CommodityTreeModelNode) node.getParent();
			if(parentNode == null) {
				break;
			}

			// The index is read before removal because removal shifts the later siblings, and the
			// event must report the old position.
			int index = parentNode.getIndex(node);
			node.removeFromParent();

			if(fireEvent) {
				nodesWereRemoved(parentNode, new int[] { index }, new Object[] { node });
			}

			if(parentNode.getChildCount() == 0) {
				node = parentNode;
			} else {
				break;
			}
		}
	}
	
	/**
	 * Scratch path reused by findCommodityImpl, holding the exchange at 0 and the commodity at 1.
	 */
	private final static Object[] ARRAY = new Object[2];
	
	protected CommodityTreeModelNode findCommodityImpl(Commodity commodity) {
		ARRAY[0] = commodity.getExchange();
		ARRAY[1] = commodity;
		return findNodeWithPath(ARRAY);
	}

	protected int getInsertionIndex(CommodityTreeModelNode parentNode, CommodityTreeModelNode childNode) {
		Object userObject = childNode.getUserObject();
		
		// Non-commodity nodes, such as exchanges, keep the superclass ordering.
		if(!(userObject instanceof Commodity)) {
			return super.getInsertionIndex(parentNode, childNode);
		}
		
		int count = parentNode.getChildCount();
		
		Commodity commodity = (Commodity) userObject;
		
		int index;
		// Returns the first position whose commodity sorts after the new one, or count if none
		// does. With children A, C, E, inserting D stops at E and returns 2; an equal commodity
		// goes after its equals.
		for(index=0; index < count; index++) {
			CommodityTreeModelNode nextNode = (CommodityTreeModelNode) parentNode.getChildAt(index);
			Commodity otherCommodity = (Commodity) nextNode.getUserObject();
			
			if(commodity.compareTo(otherCommodity) < 0) {
				break;
			}
		}
		
		return index;
	}
	
	protected void loadFromSource() {
		clear();

		CommodityTreeModel model = getModel();
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();
		
		int exchangeCount = rootNode.getChildCount();
		FastList exchangeList = new FastList(exchangeCount + 1);

		for(int i=0; i < exchangeCount; i++) {
			CommodityTreeModel.ExchangeTreeNode exchNode = (CommodityTreeModel.ExchangeTreeNode) rootNode.getChildAt(i);
			Exchange exchange = exchNode.getExchange();

			CommodityTreeModelNode newExchangeNode = null;

			// Exchanges that do not use commodities get no node at all.
			if(exchange.usesCommodities()) {
				int commodityCount = exchNode.getChildCount();
				FastList commodityList = new FastList(commodityCount);

				for(int j=0; j < commodityCount; j++) {
					CommodityTreeModel.CommodityTreeNode commNode = (CommodityTreeModel.CommodityTreeNode) exchNode.getChildAt(j);
					Commodity commodity = commNode.getCommodity();
					CommodityTreeModelNode newCommodityNode = null;
					
					if(filter == null || filter.accepts(commodity)) {
						if(newCommodityNode == null) {
							// The exchange node is created only for its first accepted commodity,
							// so exchanges with no accepted commodities are left out.
							if(newExchangeNode == null) {
								newExchangeNode = createNode(exchange.getShortDisplayName(), exchange, false);
							}
							
							newCommodityNode = createNode(commodity.getShortDisplayName(), commodity, false);
							commodityList.add(newCommodityNode);
						}
					}
				}

				if(commodityList.size() > 0) {
					newExchangeNode.setChildren(commodityList);
				}
			}

			if(newExchangeNode != null) {
				exchangeList.add(newExchangeNode);
			}
		}
			
		if(exchangeList.size() > 0) {
			((CommodityTreeModelNode) getRoot()).setChildren(exchangeList);
		}
		
		// One event after the full rebuild replaces per-node events, and it fires even when the
		// root is left empty.
		nodeStructureChanged((CommodityTreeModelNode) getRoot());
	}
}
