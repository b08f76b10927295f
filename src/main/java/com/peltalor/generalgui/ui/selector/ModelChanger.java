package com.peltalor.generalgui.ui.selector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tells the tree model that children of a node changed (e.g. moved down by an insertion
 * before them), so the tree repaints them. Run on the Swing thread.
 */
public class ModelChanger implements Runnable {
	private final int[] indices;
	private final DefaultTreeModel model;
	private final TreeNode node;

	/**
	 * @param indices The indices of the changed children.
	 * @param model The tree model to notify.
	 * @param node The parent of the changed children.
	 */
	public ModelChanger(int[] indices, DefaultTreeModel model, TreeNode node) {
		this.indices = indices == null ? new int[0] : (int[]) indices.clone();
		this.model = model;
		this.node = node;
	}

	public void run() {
		if (model == null || node == null) {
			return;
		}
		// only the children that still exist can be repainted
		int[] valid = ModelUpdater.validIndices(indices, node);
		if (valid.length > 0) {
			model.nodesChanged(node, valid);
		}
	}
}
