/*
 * A leaf node in the selector tree for one tradable; it never has children. It listens for
 * shortDisplayName changes through the model's shared TradableListener. A Bus ExpiryDelegate
 * listener disposes the node when its tradable expires. dispose detaches the property listener,
 * nulls the tradable and removes the node from its parent.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.interconnect.Bus;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

public class TradableTreeNode extends AbstractPatsTreeNode {
	private Tradable tradable;

	/**
	 * Creates a leaf node for the given tradable. The node disposes itself when the tradable expires.
	 */
	public TradableTreeNode(TreeNode parent, Tradable tradable,
			SelectorTreeModel model) {
		super(parent, model);
		this.tradable = tradable;
		// The node is marked initialised at once, and createChildren is empty here.
		initialised = true;
		tradable.addPropertyChangeListener("shortDisplayName",
				model.getTradableListener());

		Bus.getTypedAccessor().addListener(ExpiryDelegate.class,
				new Bus.Listener() {
					public void grab(Object key, Object value) {
						// This is an identity check against the field. Once dispose has set the
						// field to null, a later expiry only reaches dispose's null guard.
						if (value == TradableTreeNode.this.tradable) {
							dispose();
						}
					}
				});
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof TradableTreeNode) {
			TradableTreeNode node = (TradableTreeNode) obj;
			if (node.tradable == null || tradable == null) {
				return false;
			} else {
				// Equality goes through compareTo, so nodes for distinct tradables that compare as
				// equal are equal. A disposed node equals only itself.
				return node.tradable.compareTo(tradable) == 0;
			}
		} else {
			return false;
		}
	}

	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	public int getChildCount() {
		return 0;
	}

	public int getIndex(TreeNode node) {
		return -1;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	protected void createChildren() {
	}

	public boolean isLeaf() {
		return true;
	}

	public Enumeration children() {
		return null;
	}

	public String toString() {
		return tradable == null ? "[*** disposed ***]" : tradable.getShortDisplayName();
	}

	public Tradable getTradable() {
		return tradable;
	}

	public void addTradablesTo(TradableListTransferable transferable) {
		transferable.addTradable(tradable);
	}

	// prevents expired tradables from leaking
	public void dispose() {
		// The null check makes a repeated call do nothing.
		if (tradable != null) {
			tradable.removePropertyChangeListener("shortDisplayName",
					model.getTradableListener());
			tradable = null;
			super.removeFromParent();
		}
	}

	public Commodity getCommodity() {
		// After dispose, tradable is null, so this throws NullPointerException.
		return tradable.getCommodity();
	}

	public Comparable getComparable() {
		return tradable;
	}
}
