package com.peltalor.api.model;

import com.peltalor.api.Commodity;

import java.util.Enumeration;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A Commodity tree that is backed by a Commodity tree model, additional objects may be added to the tree.  The
 * tree will add any Commoditys listed in the model, changes in the model are reflected in the tree
 */
public abstract class AbstractCommodityTreeModelView
		extends AbstractCommodityTree
		implements TreeModelListener
{
	private CommodityTreeModel commodityTreeModel;

	/**
	 * Constructs a instance with the specified model and no filter
	 *
	 * @param model
	 */
	public AbstractCommodityTreeModelView( CommodityTreeModel model )
	{
		this( model, null );
	}

	/**
	 * Constructs a instance with the specified model and filter
	 *
	 * @param model
	 * @param filter
	 */
	public AbstractCommodityTreeModelView( CommodityTreeModel model, CommodityFilter filter )
	{
		super( filter );
		this.commodityTreeModel = model;
		this.commodityTreeModel.addTreeModelListener( this );
		loadFromSource();
	}

	/*
	 * Returns the Commodity held by the last node of the given path, or null if it holds none
	 */
	public Commodity getCommodityForPath( TreePath path )
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		if ( node != null )
		{
			Object o = node.getUserObject();
			if ( o instanceof Commodity )
				return (Commodity)o;
		}
		return null;
	}

	/*
	 * Gets the Commodity from the specified name
	 */
	public Commodity getCommodity( String commodityName )
	{
		return getModel().getCommodity( commodityName );
	}

	/*
	 * When the underlying tree structure is changed the tree is repopulated with the currently defined filter
	 */
	public void treeStructureChanged( TreeModelEvent evt )
	{
		loadFromSource();
	}

	/*
	 * Any Commoditys inserted into the source tree model are added to this tree if they aren't there already
	 */
	public void treeNodesInserted( TreeModelEvent evt )
	{
		Object[] changed = evt.getChildren();
		for( int i=0; i<changed.length; i++ )
		{
			Object o = ((DefaultMutableTreeNode)changed[ i ]).getUserObject();
			if ( o instanceof Commodity )
				addCommodity( (Commodity)o, true );
		}
	}

	/*
	 * Any Commoditys removed from the source tree model are removed from this tree if they are there
	 */
	public void treeNodesRemoved( TreeModelEvent evt )
	{
		Object[] changed = evt.getChildren();
		for( int i=0; i<changed.length; i++ )
		{
			Object o = ((DefaultMutableTreeNode)changed[ i ]).getUserObject();
			if ( o instanceof Commodity )
				removeCommodity( (Commodity)o, true );
		}
	}

	/*
	 * Changes to existing nodes in the source tree model are ignored
	 */
	public void treeNodesChanged( TreeModelEvent evt )
	{
	}

	protected CommodityTreeModel getModel()
	{
		return commodityTreeModel;
	}

	/*
	 * A new filter is applied by loading the tree again from the source model, so Commoditys that an earlier
	 * filter took out come back when the new one accepts them
	 */
	protected boolean applyFilter()
	{
		if ( commodityTreeModel == null )
			return super.applyFilter();
		loadFromSource();
		return false;
	}

	protected void loadFromSource()
	{
		clear();
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)commodityTreeModel.getRoot();
		for( Enumeration enumeration = rootNode.depthFirstEnumeration();enumeration.hasMoreElements(); )
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumeration.nextElement();
			Object o = node.getUserObject();
			if ( o instanceof Commodity )
			{
				Commodity Commodity = (Commodity)o;
				if( filter == null || filter.accepts( Commodity ) )
					addCommodity( (Commodity)o, false );
			}
		}
		nodeStructureChanged( (CommodityTreeModelNode)getRoot() );
	}

}
