package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.SettlementMarket;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import javax.swing.ListModel;

/**
 * The folder of a commodity's minute markets: the settlement markets of subtype 0 (the settlement
 * markets proper, subtype 1, are under the {@link SettlementMarketCollectionNode}).
 */
public class MinuteMarketCollectionNode extends CollectionNode {

	/** The minute markets of the commodity; built once so that the indices of its events stay valid. */
	private MappedListModel minuteMarkets;

	/**
	 * Constructor.
	 *
	 * @param parent The parent tree node (the commodity node).
	 * @param commodity The commodity whose minute markets are shown.
	 * @param name The name of the folder.
	 * @param model The selector tree model.
	 */
	public MinuteMarketCollectionNode(PatsTreeNode parent, Commodity commodity, String name, SelectorTreeModel model) {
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
	protected synchronized ListModel getTradables() {
		if (minuteMarkets == null) {
			minuteMarkets = new MappedListModel(commodity.getSettlementMarkets());
			minuteMarkets.setFilter(new Filter() {
				public boolean accepts(Object obj) {
					// removed markets and the search criteria are checked by canAdd as the nodes are made
					return obj instanceof SettlementMarket && ((SettlementMarket) obj).getSubtype() == 0;
				}
			});
		}
		return minuteMarkets;
	}

	@Override
	public Comparable getComparable() {
		return name;
	}
}
