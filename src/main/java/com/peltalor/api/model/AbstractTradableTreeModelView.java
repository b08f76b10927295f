package com.peltalor.api.model;

import com.peltalor.api.Tradable;

import java.util.Enumeration;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 *	An abstract base class for UI view components
 */
public abstract class AbstractTradableTreeModelView extends AbstractTradableTree implements TreeModelListener
{
	
	// filtered tree to be used as a view on the model, in our case a tradable tree model
	private TradableTreeModel tradableTreeModel;
	private boolean blankLine;

	/**
	 *  Constructor
	 *  @param model the tradable model
	 */
    public AbstractTradableTreeModelView(TradableTreeModel model, boolean blankLine)
	{
		this(model, null, blankLine);
	}

	/**
	 *  Constructor
	 *  @param model the tradable model
	 *  @param filter a tradable filter
	 */
    public AbstractTradableTreeModelView(TradableTreeModel model, TradableFilter filter, boolean blankLine)
	{
        super(filter);
        
        this.tradableTreeModel = model;
        this.blankLine = blankLine;
        
        tradableTreeModel.addTreeModelListener(this);

		loadFromSource();
	}

	/**
	 *  Finds a tradable for a tree path
	 */
    public Tradable getTradableForPath(TreePath path) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		
		if(node != null) {
			Object o = node.getUserObject();
			
			if(o instanceof Tradable) {
				return (Tradable) o;
			}
		}
		
		return null;
	}

	/**
	 *  Gets a tradable instance
	 */
    public Tradable getTradable(String fullName) {
        return getModel().getTradable(fullName);
	}

	// ********************* Implementation of TreeModelListener *******************

	/**
	 *  Called when full tree structure may have changed
	 */
	public void treeStructureChanged(TreeModelEvent evt) {
		loadFromSource();
	}

	/**
	 *  Called when nodes have been added to the model
	 */
	public void treeNodesInserted(TreeModelEvent evt)
	{
		Object[] nodes = evt.getChildren();
		
		for(int i=0; i < nodes.length; i++) {
			Object o = ((DefaultMutableTreeNode) nodes[i]).getUserObject();
			
            if(o instanceof Tradable) {
                addTradable((Tradable) o, true);	// true => fire events
			}
		}
	}

	/**
	 *  Called when nodes have been removed from the model
	 */
	public void treeNodesRemoved(TreeModelEvent evt)
	{
		Object[] nodes = evt.getChildren();
		
		for(int i=0; i < nodes.length; i++) {
			Object o = ((DefaultMutableTreeNode) nodes[i]).getUserObject();
			
            if(o instanceof Tradable) {
                removeTradable((Tradable) o, true);	// true => fire events
			}
		}
	}

	/**
	 *  Called when nodes have been changed in the model
	 */
	public void treeNodesChanged(TreeModelEvent evt)
	{
		// ignored
	}

	//	*********************** Protected Services *********************************

	/**
	 *  Gets the model
	 */
    protected TradableTreeModel getModel() {
		return tradableTreeModel;
	}

	/**
	 *  Applies a new filter by loading the tree again from the model, so tradables that an earlier
	 *  filter took out come back when the new one accepts them
	 */
	protected boolean applyFilter() {
		if (tradableTreeModel == null) {
			return super.applyFilter();
		}
		loadFromSource();
		return false;
	}
	
	/**
	 *  Gets a blank line node
	 */
	protected DefaultMutableTreeNode getBlankLineNode() {
		return blankLine ? createNode("", null, true) : null;
	}
	
	/**
	 *  Loads the tree from the model
	 */
	protected void loadFromSource()
	{
		clear();
		
		DefaultMutableTreeNode blank = getBlankLineNode();
		if(blank != null) {
			((DefaultMutableTreeNode) getRoot()).add(blank);
		}
		
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tradableTreeModel.getRoot();
		Enumeration enumeration = rootNode.depthFirstEnumeration();
		
		while(enumeration.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
			Object userObject = node.getUserObject();
			
            if(userObject instanceof Tradable) {
                Tradable tradable = (Tradable) userObject;
				
                if ((filter == null) || filter.accepts(tradable)) {
                    addTradable((Tradable) userObject, false);
				}
			}
		}
		
		nodeStructureChanged((TradableTreeModelNode) getRoot());
	}
}
