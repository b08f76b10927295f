package com.peltalor.generalgui.ui.selector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tells the tree model that children were removed from a node. Built where the children
 * were taken out of the node's child list and run on the Swing thread.
 */
public class ModelRemover implements Runnable {
	private final int[] indices;
	private final DefaultTreeModel model;
	private final TreeNode node;
	private final Object[] removedChildren;

	/**
	 * @param indices The indices the removed children had, ascending.
	 * @param model The tree model to notify.
	 * @param node The node the children were removed from.
	 * @param removedChildren The removed children, in the order of the indices.
	 */
	public ModelRemover(int[] indices, DefaultTreeModel model, TreeNode node, Object[] removedChildren) {
		this.indices = indices == null ? new int[0] : (int[]) indices.clone();
		this.model = model;
		this.node = node;
		this.removedChildren = removedChildren == null ? new Object[0] : (Object[]) removedChildren.clone();
	}

	public void run() {
		if (model == null || node == null || indices.length == 0) {
			return;
		}
		if (indices.length == removedChildren.length && indicesPossible()) {
			model.nodesWereRemoved(node, indices, removedChildren);
		}
		else {
			// without a plausible index for each child the tree can only reload the node
			model.nodeStructureChanged(node);
		}
	}

	/**
	 * The removed children were at most indices.length positions past the current end of the
	 * child list, in ascending order.
	 */
	private boolean indicesPossible() {
		int limit = node.getChildCount() + indices.length;
		for (int i = 0; i < indices.length; i++) {
			if (indices[i] < 0 || indices[i] >= limit || (i > 0 && indices[i] <= indices[i - 1])) {
				return false;
			}
		}
		return true;
	}
}
