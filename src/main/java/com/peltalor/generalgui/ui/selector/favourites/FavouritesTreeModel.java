/*
 * Tree model for the favourites tree, rooted at a fresh FavouritesRootNode linked back to this
 * model. Refreshing commodity sorting here only clears cached display names of the root's direct
 * children. Any tradable maps to the root node.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;

import java.util.Set;

import javax.swing.tree.TreeNode;

/**
 * Provides the tree model for favourites.
 *
 */
public class FavouritesTreeModel extends SelectorTreeModel {

	/**
	 * Constructor.
	 * 
	 * @param removedObjects Set of removed objects.
	 */
	public FavouritesTreeModel(Set<Object> removedObjects) {
		super(removedObjects, new FavouritesRootNode());

		// The root is linked to the model only after super returns, because the constructor cannot
		// pass this into its own super call.
		FavouritesRootNode favouritesNode = (FavouritesRootNode) getRoot();
		favouritesNode.setModel(this);
	}
	
	@Override
	public void resortCommodities() {
		FavouritesRootNode favouritesNode = (FavouritesRootNode) getRoot();
		// Visits only the root's direct children and assumes each one is a FavouritesNode; nodes
		// are not reordered here.
		for (int i = 0; i < favouritesNode.getChildCount(); i++) {
			((FavouritesNode) favouritesNode.getChildAt(i)).resetDisplayName();
		}
	}

	@Override
	protected TreeNode findTreeNodeForTradable(Tradable tradable) {
		// Favourites have no per-tradable position, so lookups for any tradable resolve to the
		// root.
		return (TreeNode) getRoot();
	}
}
