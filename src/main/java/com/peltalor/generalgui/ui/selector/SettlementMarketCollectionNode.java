/*
 * Tree node for a commodity's settlement markets. Loading and load state are delegated to the
 * commodity. The node's tradables are those markets seen through a filtering MappedListModel, and
 * the node sorts by its name.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.SettlementMarket;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import javax.swing.ListModel;

public class SettlementMarketCollectionNode extends CollectionNode {

	public SettlementMarketCollectionNode(PatsTreeNode parent, Commodity commodity, String name, SelectorTreeModel model) {
		super(parent, commodity, name, model);
	}

	@Override
	public void load() {
		commodity.loadSettlementMarkets();
	}

	@Override
	public int getLoadState() {
		return commodity.getLoadStateSettlementMarkets();
	}

	@Override
	protected ListModel getTradables() {
		final MappedListModel model = new MappedListModel(commodity.getSettlementMarkets());

		// Rejects anything in the tree model's removed objects, keeps only SettlementMarket
		// entries of subtype 1, then requires their short display name to match search criteria
		// element 2.
		model.setFilter(new Filter() {
			@Override
			public boolean accepts(Object obj) {
				if (SettlementMarketCollectionNode.this.model.getRemovedObjects().contains(obj)) {
					return false;
				}
				if (obj instanceof SettlementMarket) {
					SettlementMarket settlementMarket = (SettlementMarket) obj;
					boolean accept = settlementMarket.getSubtype() == 1;
					return accept && matches(getSearchCriteria()[2], settlementMarket.getShortDisplayName());
				}
				return false;
			}
		});
		return model;
	}

	public Comparable getComparable() {
		return name;
	}
}
