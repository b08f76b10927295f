/*
 * Wraps an existing exchange node for the favourites tree, rebuilt on that node's exchange under a
 * new parent. The shown label is the user-defined name if set, otherwise the exchange's short
 * display name, cached until reset. Equality and hashing go by the identity of the wrapped node.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TPExchangeNode;

import javax.swing.SwingUtilities;

/**
 * Exchange Node that appears in the Favourites Tree.
 *
 */
public class FavouritesTPExchangeNode extends TPExchangeNode implements FavouritesNode {

	/**
	 * Cached short display name; null until first requested and again after resetDisplayName.
	 */
	private String actualName;
	private String userDefinedName;
	/**
	 * The original exchange node; equals and hashCode use only this reference.
	 */
	private PatsTreeNode node;

	/**
	 * Constructor.
	 * 
	 * @param parentNode The parent tree node.
	 * @param node The original TPExchangeNode.
	 * @param model The SelectorTreeModel for this node.
	 * @param userDefinedName The optional user defined name.
	 */
	public FavouritesTPExchangeNode(PatsTreeNode parentNode, TPExchangeNode node, SelectorTreeModel model, String userDefinedName) {
		super(parentNode, node.getExchange(), model);
		this.node = node;
		this.userDefinedName = userDefinedName;
	}

	@Override
	public PatsTreeNode getActualNode() {
		return node;
	}

	@Override
	public String toString() {
		return (getUserDefinedName() != null ? getUserDefinedName() : getDisplayName());
	}

	@Override
	public String getName() {
		// Uses the full exchange name, while the display name uses the short form.
		return exchange.getName();
	}

	@Override
	public String getDisplayName() {
		if (actualName == null) {
			actualName = exchange.getShortDisplayName();
		}
		return actualName;
	}

	@Override
	public void resetDisplayName() {
		actualName = null;
	}

	@Override
	public String getUserDefinedName() {
		return userDefinedName;
	}

	@Override
	public void setUserDefinedName(String name) {
		userDefinedName = name;
		// The name is stored immediately, and the tree model is notified on the Swing event thread
		// so the label redraws.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				model.nodeChanged(FavouritesTPExchangeNode.this);
			}
		});
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		// Favourites compare by wrapped node, and a plain tree node must be the wrapped node
		// itself; any other object is unequal.
		if (obj instanceof FavouritesNode) {
			equals = (node == ((FavouritesNode) obj).getActualNode());
		} else if (obj instanceof PatsTreeNode) {
			equals = (node == obj);
		}
		return equals;
	}

	@Override
	public int hashCode() {
		return node.hashCode();
	}
}
