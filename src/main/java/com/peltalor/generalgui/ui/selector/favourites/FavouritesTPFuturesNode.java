/*
 * Wraps an existing futures node for the favourites tree, built from the same commodity list under
 * a new parent. The exchange is taken from the first commodity in the wrapped node's list, and
 * both names are built from it, with the display name cached until reset. toString prefers the
 * user-defined name. Equality and hashing follow the wrapped node's identity.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TPFuturesNode;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * TP Futures Node that appears in the Favourites Tree.
 *
 */
public class FavouritesTPFuturesNode extends TPFuturesNode implements FavouritesNode {

	private String actualName;
	private String userDefinedName;
	/**
	 * Kept as a PatsTreeNode but always set from a TPFuturesNode, which getExchange relies on when
	 * it casts.
	 */
	private PatsTreeNode node;

	/**
	 * Constructor.
	 * 
	 * @param parentNode The parent tree node.
	 * @param node The original TPFuturesNode.
	 * @param model The SelectorTreeModel for this node.
	 * @param userDefinedName The optional user defined name.
	 */
	public FavouritesTPFuturesNode(PatsTreeNode parentNode, TPFuturesNode node, SelectorTreeModel model, String userDefinedName) {
		// Builds on the wrapped node's commodity list, so this node's futures come from the same
		// commodities.
		super(node.getCommodities(), parentNode, model);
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
		Exchange e = getExchange();
		// With an exchange named E the name is E/Futures. With an empty commodity list there is no
		// exchange, and the name is just Futures.
		return (e != null ? e.getName() + "/" + "Futures" : "Futures");
	}

	@Override
	public String getDisplayName() {
		if (actualName == null) {
			Exchange e = getExchange();
			// The base label is suffixed with the exchange's short display name only when an
			// exchange exists; the result is kept until resetDisplayName.
			actualName = (e != null ? super.toString() + "/" + e.getShortDisplayName() : super.toString());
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
		// The model is notified on the Swing event thread, where the tree redraws the label from
		// toString.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				model.nodeChanged(FavouritesTPFuturesNode.this);
			}
		});
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		// A favourite matches when it wraps the same node, and a plain tree node matches only if
		// it is the wrapped node itself.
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

	/**
	 * Reads the first commodity's exchange from the wrapped node on each call. It returns null for
	 * an empty list, which both name methods handle.
	 */
	private Exchange getExchange() {
		Exchange e = null;
		List<Commodity> comms = ((TPFuturesNode) node).getCommodities();
		if (comms.size() > 0) {
			e = comms.get(0).getExchange();
		}
		return e;
	}
}
