package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;

import javax.swing.ListModel;

/**
 * The folder of a commodity's futures: one tradable node per future (delivery month), kept up to date
 * from the commodity's list of futures.
 */
public class FuturesCollectionNode extends CollectionNode {

	/**
	 * Constructor.
	 *
	 * @param parent The parent tree node (the commodity node).
	 * @param commodity The commodity whose futures are shown.
	 * @param name The name of the folder.
	 * @param model The selector tree model.
	 */
	public FuturesCollectionNode(PatsTreeNode parent, Commodity commodity, String name, SelectorTreeModel model) {
		super(parent, commodity, name, model);
	}

	/**
	 * The commodity's futures: the same list model each time, so the indices of its events match.
	 */
	@Override
	protected ListModel getTradables() {
		return commodity.getTradables(Tradable.Type.FUTURE);
	}

	@Override
	public void load() {
		commodity.loadFutures();
	}

	@Override
	public int getLoadState() {
		return commodity.getLoadStateFutures();
	}

	@Override
	public Comparable getComparable() {
		return name;
	}
}
