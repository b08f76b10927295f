/*
 * Callbacks for favourites changes: additions report index, node and name, removals index and
 * node, updates nothing.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.PatsTreeNode;

/**
 * Listener for favourites events.
 * 
 */
public interface FavouritesListener {
	public void favouritesAdded(int index, PatsTreeNode favouritesNode, String name);
	public void favouritesRemoved(int index, PatsTreeNode favouritesNode);
	public void favouritesUpdated();
}
