package com.peltalor.generalgui.ui.selector;

import java.util.Arrays;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

/**
 * Tells the tree model that children were inserted into a node. Built where the children
 * were added and run on the Swing thread (SwingUtilities.invokeLater), so the tree
 * learns of the insertion after the node's child list was changed.
 */
public class ModelUpdater implements Runnable {
	private static Logger logger = Logger.getLogger(ModelUpdater.class);

	private final int[] indices;
	private final DefaultTreeModel model;
	private final TreeNode node;

	/**
	 * @param indices The indices of the inserted children.
	 * @param model The tree model to notify.
	 * @param node The node that received the children.
	 */
	public ModelUpdater(int[] indices, DefaultTreeModel model, TreeNode node) {
		this.indices = indices == null ? new int[0] : (int[]) indices.clone();
		this.model = model;
		this.node = node;
	}

	public void run() {
		if (model == null || node == null || indices.length == 0) {
			return;
		}
		int[] valid = validIndices(indices, node);
		if (valid.length == indices.length) {
			model.nodesWereInserted(node, valid);
		}
		else {
			// the children changed again since the insertion: reload the node instead
			if (logger.isDebugEnabled()) {
				logger.debug("Stale insertion indices " + Arrays.toString(indices) + " for node " + node);
			}
			model.nodeStructureChanged(node);
		}
	}

	/**
	 * The indices that still denote a child of the node, in ascending order, each once.
	 *
	 * @param indices The indices to check.
	 * @param node The parent node.
	 * @return the valid indices.
	 */
	static int[] validIndices(int[] indices, TreeNode node) {
		int childCount = node.getChildCount();
		int[] sorted = (int[]) indices.clone();
		Arrays.sort(sorted);
		int[] valid = new int[sorted.length];
		int count = 0;
		for (int i = 0; i < sorted.length; i++) {
			int index = sorted[i];
			if (index >= 0 && index < childCount && (count == 0 || valid[count - 1] != index)) {
				valid[count++] = index;
			}
		}
		int[] result = new int[count];
		System.arraycopy(valid, 0, result, 0, count);
		return result;
	}
}
