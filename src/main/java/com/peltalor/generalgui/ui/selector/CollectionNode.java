/*
 * Lazily fills a named folder node with child nodes for the tradables of the subclass's list, and
 * keeps them in step by listening to that list. recreateNodes subscribes to the list, inserts each
 * tradable that canAdd accepts, and marks the node initialised; init runs it only once. Until the
 * node is loaded, the tree queries start load() and return empty answers.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

/**
 * This is an abstract class which groups Tradable Tree Nodes together logically. The grouped nodes are placed in a folder
 * which displays the name param passed into the constructor.
 */
public abstract class CollectionNode extends AbstractPatsTreeNode implements ListDataListener {
    protected String name;

    public CollectionNode(PatsTreeNode parent, Commodity commodity, String name, SelectorTreeModel model) {
        super(parent, model);
        this.name = name;
        this.commodity = commodity;
    }

    protected void init() {
        if (!initialised) {
            recreateNodes();
        }
    }

    /**
     * A null tradables list adds no children and no listener, but still marks the node
     * initialised.
     */
    public void recreateNodes() {
        ListModel tradables = getTradables();
        if (tradables != null) {
            tradables.addListDataListener(this);
            for (int i = 0; i < tradables.getSize(); i++) {
                Tradable t = (Tradable) tradables.getElementAt(i);
                if (canAdd(t)) {
                    insertChildNode(t);
                }
            }
        }
        initialised = true;
    }

    protected boolean isUploaded() {
        // Built before the load state is read, so the children exist once the node reports as
        // loaded.
        init();
        // 0 means not loaded
        return getLoadState() != 0;
    }

    /**
     * A list model of tradables to load in to that node.
     *
     * @return the tradables that will be inserted into the tree node.
     */
    protected abstract ListModel getTradables();

    @Override
    public TreeNode getChildAt(int index) {
        if (!isUploaded()) {
            load();
            // While not loaded this starts the load and reports no child; an index past the end
            // also gives null instead of throwing.
            return null;
        }
        return index >= children.size() ? null : children.elementAt(index);
    }

    @Override
    public int getChildCount() {
        if (!isUploaded()) {
            load();
            return 0;
        }
        return children.size();
    }

    @Override
    public int getIndex(TreeNode node) {
        // getIndex matches by identity. Its loop bound calls getChildCount, which reports 0 until
        // loaded, so an initialised but unloaded node returns -1.
        if (!initialised) {
            load();
            return -1;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (children.get(i) == node) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void addTradablesTo(TradableListTransferable transferable) {
        // only when fully loaded
        if (getLoadState() == 2) {
            super.addTradablesTo(transferable);
        }
    }

    @Override
    public TreeNode findTreeNodeForTradable(Tradable tradable) {
        for (int i = 0; i < children.size(); i++) {
            TradableTreeNode node = (TradableTreeNode) children.get(i);
            if (node.getTradable() == tradable) {
                return node;
            }
        }
        return null;
    }

    @Override
    public void intervalAdded(ListDataEvent listDataEvent) {
        // Ensures the node has been built before the new tradables in the inclusive index range
        // are read back from the list and filtered by canAdd.
        init();
        for (int i = listDataEvent.getIndex0(), s = listDataEvent.getIndex1() + 1; i < s; i++) {
            Tradable tradable = (Tradable) getTradables().getElementAt(i);
            if(canAdd(tradable)) {
                insertChildNode(tradable, true);
            }
        }
    }

    @Override
    public void intervalRemoved(ListDataEvent listDataEvent) {
        // The event's indices no longer point at the removed items, so every child is checked
        // instead. A child is removed only if its tradable has left the list and SelectorUtil
        // reports it expired. Scanning backwards keeps removals from shifting unvisited children.
        int index0 = listDataEvent.getIndex0();
        if (index0>=0) {
	        ListModel tradables = getTradables();
	        for (int i = children.size() - 1; i >= 0; i--) {
	            AbstractPatsTreeNode removedChild = (AbstractPatsTreeNode) children.get(i);
	            if (!containsTradable(tradables, ((TradableTreeNode) removedChild).getTradable())
	                    && SelectorUtil.isTradableExpired(removedChild)) {
	                removedChild.removeFromParent();
	            }
	        }
        }
    }

    /**
     * A linear identity scan of the list, run once per child during a removal.
     */
    private boolean containsTradable(ListModel tradables, Tradable tradable) {
        for (int i = 0; i < tradables.getSize(); i++) {
            if (tradables.getElementAt(i) == tradable) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void contentsChanged(ListDataEvent listDataEvent) {
    }

    @Override
    protected void createChildren() {
        // Only starts the load when the node has not been loaded yet.
        if (!isUploaded()) {
            load();
        }
    }
}
