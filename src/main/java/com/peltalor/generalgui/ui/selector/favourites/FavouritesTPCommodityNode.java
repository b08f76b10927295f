/*
 * Wraps an existing commodity node for the favourites tree, built on that node's commodity under a
 * new parent. Two names are built from exchange, type and commodity. The first is a fixed-word
 * internal name, and the second is a cached display name using short names and localised type
 * labels. toString prefers the user-defined name. Equality and hashing follow the wrapped node's
 * identity, as in the other favourites nodes.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.SelectorUtil;
import com.peltalor.generalgui.ui.selector.TPCommodityNode;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * TP Commodity Node that appears in the Favourites Tree.
 *
 */
public class FavouritesTPCommodityNode extends TPCommodityNode implements FavouritesNode {

	/**
	 * Supplies localised type labels for the display name only; getName uses fixed English words
	 * instead.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");	
	
	/**
	 * Cached display name, cleared by resetDisplayName so the next getDisplayName call rebuilds
	 * it.
	 */
	private String actualName;
	private String userDefinedName;
	/**
	 * The original node this favourite stands for; equals and hashCode compare and hash only this
	 * reference.
	 */
	private PatsTreeNode node;

	/**
	 * Constructor.
	 * 
	 * @param parentNode The parent tree node.
	 * @param node The original TPCommodityNode.
	 * @param model The SelectorTreeModel for this node.
	 * @param userDefinedName The optional user defined name.
	 */
	public FavouritesTPCommodityNode(PatsTreeNode parentNode, PatsTreeNode node, SelectorTreeModel model, String userDefinedName) {
		super(parentNode, node.getCommodity(), model);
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
		// For exchange name E and commodity name C, a futures commodity gives E/Futures/C. A
		// commodity that is neither futures nor options gives E//C, because getType returns an
		// empty string.
		return commodity.getExchange().getName() + "/" + getType(false) + "/" + commodity.getName();
	}

	@Override
	public String getDisplayName() {
		if (actualName == null) {
			// The order is reversed from getName: short commodity name, type label, then short
			// exchange name.
			actualName = commodity.getShortDisplayName() + "/" + getType(true) + "/" + commodity.getExchange().getShortDisplayName();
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
		// The model is notified later on the Swing event thread, so the tree picks up the new
		// toString label there.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				model.nodeChanged(FavouritesTPCommodityNode.this);
			}
		});
	}

	/**
	 * Futures is tested before options, so a commodity matching both is labelled futures. When
	 * isDisplay is true the label comes from the resource bundle; otherwise a fixed word is used.
	 */
	private String getType(boolean isDisplay) {
		String type = "";
		if (SelectorUtil.isFuturesCommodity(commodity, this)) {
			if (isDisplay) {
				type = bundle.getString("SelectorFutures");
			} else {
				type = "Futures";
			}
		} else if (SelectorUtil.isOptionsCommodity(commodity, this)) {
			if (isDisplay) {
				type = bundle.getString("SelectorOptions");
			} else {
				type = "Options";
			}
		}
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof FavouritesNode) {
			// Another favourite matches when both wrap the same node; a plain tree node matches
			// only if it is the wrapped node itself.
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
