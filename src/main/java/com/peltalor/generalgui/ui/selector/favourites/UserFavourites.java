package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.AbstractPatsTreeNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.tree.TreeNode;

/**
 * Stores the user favourites.
 * 
 */
public class UserFavourites {

	private Set<PatsTreeNode> favourites = new TreeSet<PatsTreeNode>(new FavouritesComparator());
	private List<FavouritesListener> listeners = new ArrayList<FavouritesListener>();

	/**
	 * Add a node to the Favourites list.
	 * 
	 * @param patsTreeNode The node to add.
	 * @param userDefinedName The user defined name for the node.
	 */
	public void addToFavourites(PatsTreeNode patsTreeNode, String userDefinedName) {
		favourites.add(patsTreeNode);
		fireFavouritesAdded(getTreeLocation(patsTreeNode), patsTreeNode, userDefinedName);
	}

	/**
	 * Remove a node from the Favourites list.
	 * 
	 * @param patsTreeNode The node to remove.
	 */
	public void removeFromFavourites(PatsTreeNode patsTreeNode) {
		if (patsTreeNode instanceof FavouritesNode) {
			PatsTreeNode actualNode = ((FavouritesNode) patsTreeNode).getActualNode();
			fireFavouritesRemoved(getTreeLocation(actualNode), actualNode);
			favourites.remove(actualNode);
		}		
	}

	/**
	 * @return Set of favourites.
	 */
	public Set<PatsTreeNode> getFavourites() {
		return favourites;
	}

	/**
	 * Add a listener for Favourites changed events.
	 * 
	 * @param l The listener to add.
	 */
	public void addFavouritesListener(FavouritesListener l) {
		listeners.add(l);
	}

	/**
	 * Remove a listener for Favourites changed events.
	 * 
	 * @param l The listener to remove.
	 */
	public void removeFavouritesListener(FavouritesListener l) {
		listeners.remove(l);
	}

	/**
	 * Check whether a tree node is in the user Favourites Tree.
	 * 
	 * @param node The node to check.
	 * 
	 * @return True if the node is in the Favourites tree. 
	 */
	public boolean isInFavourites(PatsTreeNode node) {
		return favourites.contains(node);
	}
	
	private void fireFavouritesChanged() {
		for (FavouritesListener l : listeners) {
			l.favouritesUpdated();
		}
	}
	
	private void fireFavouritesAdded(int location, PatsTreeNode patsTreeNode, String userDefinedName) {
		for (FavouritesListener l : listeners) {
			l.favouritesAdded(location, patsTreeNode, userDefinedName);
		}
	}

	private void fireFavouritesRemoved(int location, PatsTreeNode patsTreeNode) {
		for (FavouritesListener l : listeners) {
			l.favouritesRemoved(location, patsTreeNode);
		}
	}

	private int getTreeLocation(PatsTreeNode patsTreeNode) {
		int pos = 0;
		for (PatsTreeNode key : favourites) {
			if (key == patsTreeNode) { break; }
			pos++;
		}
		return pos;
	}

	private class FavouritesComparator implements Comparator<PatsTreeNode> {

		@Override
		public int compare(PatsTreeNode o1, PatsTreeNode o2) {
			if (o1 == o2) { return 0; }
			AbstractPatsTreeNode node1 = (AbstractPatsTreeNode) o1;
			AbstractPatsTreeNode node2 = (AbstractPatsTreeNode) o2;
			TreeNode[] path1 = node1.getPath();
			TreeNode[] path2 = node2.getPath();
			for (int i=0; i < path1.length && i < path2.length; i++) {
				String nodeName1 = path1[i].toString();
				String nodeName2 = path2[i].toString();
				if (!nodeName1.equals(nodeName2)) {
					return nodeName1.compareTo(nodeName2);
				}
			}
			return path1.length - path2.length;
		}
	}
}
