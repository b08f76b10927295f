/*
 * Keeps a vector of TradableTreeNodes under one parent in step with an exchange's tradable list
 * and reports each change to the tree model straight away. Added ranges get new nodes at the same
 * indices, removed ranges drop the nodes at those indices, and content changes only mark the
 * parent as changed. Child positions are assumed to equal list positions.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;

import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

class SelectorTradableListListener implements ListDataListener {

    private Vector<TreeNode> tradableNodes;
    private TreeNode parent;
    private SelectorTreeModel model;
    private Exchange exchange;

    public SelectorTradableListListener(Vector<TreeNode> tradableNodes, TreeNode parent, SelectorTreeModel model, Exchange exchange)
    {
        this.tradableNodes = tradableNodes;
        this.parent = parent;
        this.model = model;
        this.exchange = exchange;
    }

    public void intervalAdded(ListDataEvent listDataEvent) {
        int first = listDataEvent.getIndex0();
        int last = listDataEvent.getIndex1();
        // The range is inclusive, so 2..4 gives three slots.
        int[] indices = new int[last - first + 1];
        for (int i = first; i <= last; i++) {
            // Inserting in ascending order at index i keeps each node at its list index.
            tradableNodes.insertElementAt(
                    new TradableTreeNode(parent, (Tradable)exchange.getTradables().getElementAt(i), model), i);
            indices[i - first] = i;
        }
        model.nodesWereInserted(parent, indices);
    }

    public void intervalRemoved(ListDataEvent listDataEvent) {
        int index = listDataEvent.getIndex0();
        int last = listDataEvent.getIndex1();
        int[] indices = new int[last - index + 1];
        Object[] nodes = new Object[last - index + 1];
        for (int i = index; i <= last; i++) {
            indices[i - index] = i;
            // Removed nodes are collected first because nodesWereRemoved needs them after they
            // leave the vector.
            nodes[i - index] = tradableNodes.elementAt(i);
        }
        for (int i = index; i <= last; i++) {
            // Removes at the same index repeatedly because each removal shifts later nodes down.
            // For a range of 2..4, index 2 is removed three times.
            tradableNodes.remove(index);
        }
        model.nodesWereRemoved(parent, indices, nodes);
    }

    public void contentsChanged(ListDataEvent e) {
        model.nodeChanged(parent);
    }
}
