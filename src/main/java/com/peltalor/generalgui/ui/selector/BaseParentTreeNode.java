package com.peltalor.generalgui.ui.selector;

import java.util.Comparator;

import javax.swing.tree.TreeNode;

/**
 * This is the base class for any parent nodes who want to maintain the sorted order of their children.
 */
public abstract class BaseParentTreeNode extends AbstractPatsTreeNode {

    static final Comparator<TreeNode> COMPARATOR = new TreeNodeComparator();

    protected BaseParentTreeNode(PatsTreeNode parent, SelectorTreeModel model) {
        super(parent, model);
    }

    protected void insertNode(Comparable treeNode) {
        children.remove(treeNode);
        insertChildNode((TreeNode) treeNode);
    }

    /**
     * A comparator to sort the child nodes into alphabetical order.
     */
    private static class TreeNodeComparator implements Comparator<TreeNode> {
        @Override
        public int compare(TreeNode o1, TreeNode o2) {
            return o1.toString().compareToIgnoreCase(o2.toString());
        }
    }

    @Override
    protected void createChildren() {
        //Do Nothing
    }

    @Override
    public void addTradablesTo(TradableListTransferable transferable) {
        // only when fully loaded
        if (getLoadState() == 2) {
            super.addTradablesTo(transferable);
        }
    }
}
