/*
 * Builds the tree branch for a commodity's daily prompt contracts, which holds two kinds of
 * children. Rolling prompts (subtype 1) appear as direct tradable nodes ordered by expiry date,
 * followed by one DailyPromptsCollectionNode per delivery month for dated prompts (subtype 0).
 * createChildren fills the branch from the commodity's daily-prompt list, createChildNode adds
 * later contracts one at a time, and findTreeNodeForTradable locates a contract using the same
 * subtype split.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Contract;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Tradable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.tree.TreeNode;

public class DailyPromptsNode extends BaseParentTreeNode
{
	private String name;

	public DailyPromptsNode(PatsTreeNode parent, Commodity commodity, String name, SelectorTreeModel model)
	{
		super(parent,model);
		this.commodity = commodity;
		this.name = name;
	}
	
	public String toString()
	{
		return name;
	}
	
	/**
	 * Contracts with a subtype other than 0 or 1 are ignored; a subtype-0 contract goes into the
	 * collection node for its delivery month, which is created when none matches.
	 */
	public void createChildNode(Tradable t)
	{
		Contract c = (Contract)t;
		if (c.getSubtype() == 1) insertChildNode(t,true);
		else if (c.getSubtype() == 0)
		{
			DailyPromptsCollectionNode node = findPromptsCollectionNode(c);
			if (node == null)
			{
				node = new DailyPromptsCollectionNode(this,commodity,c.getDeliveryMonth(),model);
			}
			insertChildNode(node,true);
			node.insertChildNode(t,true);
		}
	}
	
	/**
	 * Matches on delivery-month equality and returns the first such collection node, or null.
	 */
	private DailyPromptsCollectionNode findPromptsCollectionNode(Contract contract)
	{
		for (TreeNode treeNode : children)
		{
			if (treeNode instanceof DailyPromptsCollectionNode)
			{
				DailyPromptsCollectionNode dmNode = (DailyPromptsCollectionNode)treeNode;
				if (dmNode.getDeliveryMonth().equals(contract.getDeliveryMonth()))
				{
					return dmNode;
				}
			}
		}
		return null;
	}
	
	protected void createChildren()
	{
		ListModel promptsList = commodity.getTradables(Tradable.Type.DAILY_PROMPTS);
		List<DeliveryMonth> monthsList = new ArrayList<DeliveryMonth>();
		List<TreeNode> rollingPromptList = new ArrayList<TreeNode>();
		for (int i=0; i<promptsList.getSize(); i++)
		{
			Contract contract = (Contract)promptsList.getElementAt(i);
			// Only contracts accepted by canAdd are used; rolling prompts get a node at once,
			// while dated prompts only record their delivery month, each month kept once by
			// equals.
			if (canAdd(contract))
			{
				if (contract.getSubtype() == 1)
				{
					rollingPromptList.add(createNodeFor(contract));
				}
				else if (contract.getSubtype() == 0)
				{
					DeliveryMonth dm = contract.getDeliveryMonth();
					if (!monthsList.contains(dm)) monthsList.add(dm);
				}
			}
		}
		Collections.sort(rollingPromptList,new PromptsComparator());
		for (TreeNode treeNode : rollingPromptList) insertChildNode(treeNode);
		Collections.sort(monthsList);
		// Month collection nodes come after all rolling prompts, in DeliveryMonth's natural order,
		// and are created here without any contracts in them.
		for (DeliveryMonth dm : monthsList) insertChildNode(new DailyPromptsCollectionNode(this,commodity,dm,model));
		initialised = true;
	}
	
	public TreeNode findTreeNodeForTradable(Tradable tradable)
	{
		for (int i=0; i<children.size(); i++)
		{
			TreeNode treeNode = (TreeNode)children.get(i);
			// Rolling prompts are matched by object identity, not by equals.
			if (tradable.getSubtype() == 1)
			{
				if (treeNode instanceof TradableTreeNode)
				{
					TradableTreeNode tradableNode = (TradableTreeNode)treeNode;
					if (tradableNode.getTradable() == tradable) return tradableNode;
				}
			}
			else if (tradable.getSubtype() == 0)
			{
				if (treeNode instanceof DailyPromptsCollectionNode)
				{
					DailyPromptsCollectionNode dmNode = (DailyPromptsCollectionNode)treeNode;
					Contract contract = (Contract)tradable;
					if (dmNode.getDeliveryMonth().equals(contract.getDeliveryMonth()))
					{
						// The first collection with the same delivery month decides the result,
						// even when its search returns null.
						return dmNode.findTreeNodeForTradable(tradable);
					}
				}				
			}
		}
		return null;
	}
	
	/**
	 * Orders two tradable nodes by expiry date; any other pair counts as equal, so the stable sort
	 * leaves such nodes in their original relative order.
	 */
	private class PromptsComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			if (o1 instanceof TradableTreeNode && o2 instanceof TradableTreeNode)
			{
				Tradable tradable1 = ((TradableTreeNode)o1).getTradable();
				Tradable tradable2 = ((TradableTreeNode)o2).getTradable();
				return tradable1.getExpiryDate().compareTo(tradable2.getExpiryDate());
			}
			else return 0;
		}
	}
}
