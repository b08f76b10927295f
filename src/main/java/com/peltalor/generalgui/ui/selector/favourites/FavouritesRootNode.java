/*
 * Mirrors the user's favourites as the root of the favourites tree, with one wrapper child per
 * favourite. On construction it fills its children from the session's UserFavourites and then
 * registers as a listener. Later additions and removals arrive as events carrying an index, which
 * it applies to its child list before telling the tree model. A full update rebuilds every child.
 * setModel must be called before tree events or getComparable can reach the model.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.AbstractPatsTreeNode;
import com.peltalor.generalgui.ui.selector.CommodityNode;
import com.peltalor.generalgui.ui.selector.DailyPromptsNode;
import com.peltalor.generalgui.ui.selector.DeliveryMonthsNode;
import com.peltalor.generalgui.ui.selector.ExchangeNode;
import com.peltalor.generalgui.ui.selector.FuturesCollectionNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.StrategiesNode;
import com.peltalor.generalgui.ui.selector.TPCommodityNode;
import com.peltalor.generalgui.ui.selector.TPExchangeNode;
import com.peltalor.generalgui.ui.selector.TPFuturesNode;
import com.peltalor.generalgui.ui.selector.TPOptionsNode;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;

/**
 * Handles the Favourites tree.
 *
 */
public class FavouritesRootNode extends AbstractPatsTreeNode implements
		FavouritesListener {

	/**
	 * Default constructor.
	 */
	public FavouritesRootNode() {
		// This runs while model is still null, so the rebuild skips the structure-changed event.
		initialiseNodes();
		SessionContext.getSessionContext().getUserFavourites().addFavouritesListener(this);
	}

	/**
	 * Sets the selector tree model.
	 * 
	 * @param model The selector tree model.
	 */
	public void setModel(FavouritesTreeModel model) {
		this.model = model;
	}
	
	@Override
	public int getLoadState() {
		return 0;
	}

	@Override
	protected void createChildren() {
		// NA
	}

	@Override
	public Comparable getComparable() {
		// With no model set yet, this line throws a NullPointerException.
		return model.getRootName();
	}

	@Override
	public void addTradablesTo(TradableListTransferable transferable) {


	}

	@Override
	public void favouritesUpdated() {
		// Discards and rebuilds every child from the current favourites set instead of patching
		// single entries.
		initialiseNodes();
	}

	@Override
	public void favouritesAdded(int location, PatsTreeNode patsTreeNode, String userDefinedName) {
		// Inserts at the index the event carries, so children keep the favourites' order; the list
		// changes before the model is told, so the tree sees the new child.
		addTreeNode(location, patsTreeNode, userDefinedName);
		model.nodesWereInserted(this, new int[] { location });
	}

	@Override
	public void favouritesRemoved(int location, PatsTreeNode patsTreeNode) {
		// Removes by index, so location must match the child's current position in this list.
		children.remove(location);
		model.nodesWereRemoved(this, new int[] { location }, new PatsTreeNode[] { patsTreeNode });
	}

	private void initialiseNodes() {
		UserFavourites uf = SessionContext.getSessionContext().getUserFavourites();
		children.clear();
		int i = 0;
		// Children take the iteration order of the favourites set, numbered from 0.
		for (PatsTreeNode node : uf.getFavourites()) {
			addTreeNode(i++, node, null);
		}
		if (model != null) {
			model.nodeStructureChanged(this);
		}
	}

	private void addTreeNode(int location, PatsTreeNode node, String userDefinedName) {
		// The first matching type picks the wrapper, so the order of these checks matters if a
		// node matches more than one type.
		if (node instanceof CommodityNode) {
			children.add(location, new FavouritesCommodityNode(this, node, model, userDefinedName));
		} else if (node instanceof TPCommodityNode) {
			children.add(location, new FavouritesTPCommodityNode(this, node, model, userDefinedName));
		} else if (node instanceof ExchangeNode) {
			children.add(location, new FavouritesExchangeNode(this, (ExchangeNode) node, model, userDefinedName));
		} else if (node instanceof TPExchangeNode) {
			children.add(location, new FavouritesTPExchangeNode(this, (TPExchangeNode) node, model, userDefinedName));
		} else if (node instanceof FuturesCollectionNode) {
			children.add(location, new FavouritesFuturesCollectionNode(this, node, model, userDefinedName));
		} else if (node instanceof TPFuturesNode) {
			children.add(location, new FavouritesTPFuturesNode(this, (TPFuturesNode) node, model, userDefinedName));
		} else if (node instanceof StrategiesNode) {
			children.add(location, new FavouritesStrategiesNode(this, node, model, userDefinedName));
		} else if (node instanceof DeliveryMonthsNode) {
			children.add(location, new FavouritesDeliveryMonthsNode(this, node, model, userDefinedName));
		} else if (node instanceof TPOptionsNode) {
			children.add(location, new FavouritesTPOptionsNode(this, (TPOptionsNode) node, model, userDefinedName));
		} else if (node instanceof DailyPromptsNode) {
			children.add(location, new FavouritesDailyPromptsNode(this, node, model, userDefinedName));
		}
	}
}
