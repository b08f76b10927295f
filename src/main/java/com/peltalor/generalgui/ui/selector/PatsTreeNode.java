package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;

import javax.swing.tree.MutableTreeNode;

/**
 * An interface for all objects that can live in a Tradable Selector tree.
 * This provides a list of methods and functionality that any and all tree nodes must
 * implement and/or support.
 */
public interface PatsTreeNode extends MutableTreeNode {

    /**
     * The selection states of a node.
     */
    public static enum Status {
        SELECTED, DESELECTED, INDETERMINATE
    }

    /**
     * Requests to load all data children of this object.
     */
    public void load();

    /**
     * This inspector reports on the load status.
     * @return a constant which is recognizable by Commodity.
     * @see Commodity
     */
    public int getLoadState();

    /**
     * This method adds all child 'Tradable' nodes to the passed in TradableListTransferable.
     * @param tt the TradableListTransferable to populate.
     */
    public void addTradablesTo(TradableListTransferable tt);

    /**
     * This sets the status on this object.
     * @see com.peltalor.generalgui.ui.selector.PatsTreeNode.Status
     */
    public void setStatus(Status status);

    /**
     * This reports our current status.
     * @see com.peltalor.generalgui.ui.selector.PatsTreeNode.Status
     */
    public Status getStatus();

    /**
     * This reports the commodity associated with this node and its children.
     * @return the Commodity this node represents.
     */
    public Commodity getCommodity();

    /**
     * Returns a value that is suitable for use in comparing each
     * node to each other. This is the toString() output
     * in most cases.
     */
    public Comparable getComparable();
}
