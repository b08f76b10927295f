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
        tradableNodes.insertElementAt(
                new TradableTreeNode(parent, (Tradable)exchange.getTradables().getElementAt(listDataEvent.getIndex0()), model), listDataEvent.getIndex0());
        model.nodesWereInserted(parent, new int[] {listDataEvent.getIndex0()});
    }

    public void intervalRemoved(ListDataEvent listDataEvent) {
        int index = listDataEvent.getIndex0();
        Object node = tradableNodes.elementAt(index);
        tradableNodes.remove(index);
        model.nodesWereRemoved(parent, new int[] {listDataEvent.getIndex0()}, new Object[]{node});
    }

    public void contentsChanged(ListDataEvent e) {
        model.nodeChanged(parent);
    }
}
