/*
 * Wraps an existing strategies node so it can sit in the favourites tree under a new parent, built
 * on that node's commodity. The label shown is the user-defined name when one is set, otherwise a
 * display name built once and cached until reset. Equality and hashing go by the identity of the
 * wrapped node, so a favourite matches the node it was copied from.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.StrategiesNode;

import javax.swing.SwingUtilities;

/**
 * Strategies Node that appears in the Favourites Tree.
 *
 */
public class FavouritesStrategiesNode extends StrategiesNode implements FavouritesNode {

	/**
	 * Cached display name: null until getDisplayName builds it, and null again after
	 * resetDisplayName.
	 */
	private String actualName;
	private String userDefinedName;
	/**
	 * The original node this favourite stands for; equals and hashCode use only this reference.
	 */
	private PatsTreeNode node;

	/**
	 * Constructor.
	 * 
	 * @param parentNode The parent tree node.
	 * @param node The original StrategiesNode.
	 * @param model The SelectorTreeModel for this node.
	 * @param userDefinedName The optional user defined name.
	 */
	public FavouritesStrategiesNode(PatsTreeNode parentNode, PatsTreeNode node, SelectorTreeModel model, String userDefinedName) {
		super(parentNode, model, node.getCommodity());
		this.node = node;
		this.userDefinedName = userDefinedName;
	}

	@Override
	public String toString() {
		// A null user-defined name falls back to the display name, so clearing the name with null
		// restores the built label.
		return (getUserDefinedName() != null ? getUserDefinedName() : getDisplayName());
	}

	@Override
	public String getName() {
		return commodity.getExchange().getName() + "/" + commodity.getName() + "/" + "Strategies";
	}

	@Override
	public String getDisplayName() {
		if (actualName == null) {
			// Built once and kept, so later changes to the commodity or exchange names show only
			// after resetDisplayName clears the cache.
			actualName = super.toString() + "/" + commodity.getShortDisplayName() + "/" 
				+ commodity.getExchange().getShortDisplayName();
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
		// The name is stored at once, but the model is told on the Swing event thread, where the
		// tree redraws the label from toString.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				model.nodeChanged(FavouritesStrategiesNode.this);
			}
		});
	}

	@Override
	public PatsTreeNode getActualNode() {
		return node;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		// The FavouritesNode check runs first, so another favourite matches when both wrap the
		// same node. A plain tree node matches only if it is that very wrapped node, and any other
		// object is unequal.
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
