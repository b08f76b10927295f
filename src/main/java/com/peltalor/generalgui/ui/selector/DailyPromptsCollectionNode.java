/*
 * Shows one delivery month of a commodity's daily prompts as a node in the selector tree, labelled
 * with the month's short display name. getTradables builds a fresh list from the month's daily
 * prompts each time it is called, keeping only subtype 0 prompts that canAdd accepts, kept in
 * order of expiry date. Load state and loading are passed to the commodity for the daily-prompts
 * type.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Tradable;
import com.peltalor.util.OrderedListModel;

import java.util.Comparator;

import javax.swing.ListModel;

public class DailyPromptsCollectionNode extends CollectionNode
{
	private DeliveryMonth deliveryMonth;
	
	public DailyPromptsCollectionNode(PatsTreeNode parent, Commodity commodity, DeliveryMonth deliveryMonth, SelectorTreeModel model)
	{
		super(parent,commodity,deliveryMonth.getShortDisplayName(),model);
		this.deliveryMonth = deliveryMonth;
	}
	
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o instanceof DailyPromptsCollectionNode)
		{
			DailyPromptsCollectionNode node = (DailyPromptsCollectionNode)o;
			// Parent, label and model play no part, so two nodes for the same commodity and month
			// are equal even under different parents.
			return node.commodity.equals(commodity) && node.deliveryMonth.equals(deliveryMonth);
		}
		else return false;
	}
	
	public Comparable getComparable()
	{
		return getDeliveryMonth();
	}
	
	public DeliveryMonth getDeliveryMonth()
	{
		return deliveryMonth;
	}

	protected ListModel getTradables()
	{
		OrderedListModel trbList = new OrderedListModel(new DPComparator());
		ListModel dailyPrompts = deliveryMonth.getDailyPrompts();
		for (int i=0; i<dailyPrompts.getSize(); i++)
		{
			Tradable dailyPrompt = (Tradable)dailyPrompts.getElementAt(i);
			// A prompt is kept only if both checks pass; any other subtype is skipped before
			// canAdd is consulted.
			if (dailyPrompt.getSubtype() == 0 && canAdd(dailyPrompt)) trbList.add(dailyPrompt);
		}
		return trbList;
	}
	
	public int getLoadState()
	{
		return commodity.getLoadState(Tradable.Type.DAILY_PROMPTS);
	}

	public void load()
	{
		commodity.loadTradables(Tradable.Type.DAILY_PROMPTS);
	}	
	
	private class DPComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			// Anything that is not a Tradable counts as equal to everything, so it keeps no
			// defined place in the order.
			if (o1 instanceof Tradable && o2 instanceof Tradable)
			{
				Tradable tradable1 = (Tradable)o1;
				Tradable tradable2 = (Tradable)o2;
				return tradable1.getExpiryDate().compareTo(tradable2.getExpiryDate());
			}
			else return 0;
		}
	}
}
