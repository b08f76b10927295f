package com.peltalor.api.model;

import com.peltalor.api.Commodity;
import com.peltalor.util.DisplayableObject;
import com.peltalor.util.FastList;
import com.peltalor.util.FastMutableTreeNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Base class implementing the common functionality required for to build a Commodity tree.  Can be used as a base for
 * a tree model or any other way a Commodity tree representation is required.
 */
public abstract class AbstractCommodityTree
		extends DefaultTreeModel
{
	protected CommodityFilter filter;

	/**
	 * Constructs an instance with no filter.
	 */
	public AbstractCommodityTree()
	{
		this( null );
	}

	/**
	 * Constructs an instance with the specified filter.
	 *
	 * @param filter the filter
	 */
	public AbstractCommodityTree( CommodityFilter filter )
	{
		super( new CommodityTreeModelNode( "ROOT", "ROOT", false ), true );
		setFilter( filter );
	}

	public void setRootName( String name )
	{
		CommodityTreeModelNode rootNode = (CommodityTreeModelNode)getRoot();
		rootNode.setName( name );
		nodeChanged( rootNode );
	}

	/**
	 * Sets the filter to be applied to the model.
	 *
	 * @param filter the filter
	 */
	public void setFilter( CommodityFilter filter )
	{
		if( filter != this.filter )
		{
			this.filter = filter;
			if ( applyFilter() )
				nodeStructureChanged( (TreeNode)getRoot() );
		}
	}

	/**
	 * Gets the filter
	 *
	 * @return the filter
	 */
	public CommodityFilter getFilter()
	{
		return filter;
	}

	/**
	 * Adds a Commodity if it passes the filter and is not already in the tree, optionally firing a
	 * treeNodesInserted event for the nodes added to the tree.
	 *
	 * @param Commodity the tradable to add
	 * @param fireEvent true to fire a treeNodesInserted event
	 * @see #nodesWereInserted
	 */
	public void addCommodity( Commodity Commodity, boolean fireEvent )
	{
		if ( filter == null || filter.accepts( Commodity ) )
			if ( findCommodity( Commodity ) == null )
				addCommodityImpl( Commodity, fireEvent );
	}

	/**
	 * Removes the specified Commodity, optionally firing an event for the removal
	 *
	 * @param Commodity the tradable to remove
	 * @param fireEvent true to fire an event
	 * @return true if the Commodity was found and removed
	 */
	public boolean removeCommodity( Commodity Commodity, boolean fireEvent )
	{
		CommodityTreeModelNode node = findCommodity( Commodity );
		if ( node != null )
		{
			removeCommodityImpl( Commodity, node, fireEvent );
			return true;
		}
		return false;

	}

	/**
	 * Removes the specified Commoditys all at once, firing a treeStructureChanged event for the whole structure
	 *
	 * @param Commoditys the Commoditys to remove
	 * @param fireEvent unused, the structure change event is always fired
	 * @see #nodeStructureChanged
	 */
	public void removeCommoditys( ArrayList Commoditys, boolean fireEvent )
	{
		int count = Commoditys.size();
		for ( int i = 0; i < count; i++ )
			removeCommodity( (Commodity)Commoditys.get( i ), false );
		nodeStructureChanged( (TreeNode)getRoot() );
	}

	/**
	 * Clears the tree, firing a treeStructureChanged event for the root node to notify listeners that the whole
	 * tree has been removed.
	 */
	public void clear()
	{
		CommodityTreeModelNode rootNode = (CommodityTreeModelNode)getRoot();
		rootNode.removeDescendents();
		nodeStructureChanged( rootNode );
	}

	public CommodityTreeModelNode findChildWithUserObject( CommodityTreeModelNode parentNode, Object userObject )
	{
		Object[] nodes = parentNode.getChildrenAsArray();
		int count = nodes.length;
		for( int i=0; i<count; i++ )
		{
			CommodityTreeModelNode node = (CommodityTreeModelNode)nodes[ i ];
			if( userObject == node.getUserObject() )
				return node;
		}
		return null;
	}
	
	public CommodityTreeModelNode findNodeWithPath( Object[] path )
	{
		CommodityTreeModelNode node = (CommodityTreeModelNode)getRoot();
		for( int i=0; node != null && i < path.length && path[i] != null; i++ )
			node = findChildWithUserObject( node, path[ i ] );
		return node;
	}
	
	/**
	 * Finds a Commodity in the tree
	 *
	 * @param Commodity the tradable to find
	 * @return the CommodityTreeModelNode holding the Commodity or null if not found
	 */
	public CommodityTreeModelNode findCommodity( Commodity Commodity )
	{
		return findCommodityImpl( Commodity );
	}

	protected abstract void addCommodityImpl( Commodity Commodity, boolean fireEvent );
	
	protected abstract void removeCommodityImpl( Commodity Commodity, CommodityTreeModelNode node, boolean fireEvent );
	
	protected abstract CommodityTreeModelNode findCommodityImpl( Commodity Commodity );

	/**
	 * Apply a filter to the model and removes any Commodity data that doesnt pass the filter
	 *
	 * @return true if nodes were filtered from the model
	 */
	protected boolean applyFilter()
	{
		ArrayList tradablesToRemove = new ArrayList();
		
			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)getRoot();
			int count = 0;
			for( Enumeration enumeration = rootNode.depthFirstEnumeration();enumeration.hasMoreElements(); )
			{
				Object userObject = ((DefaultMutableTreeNode)enumeration.nextElement()).getUserObject();
				if ( !( userObject instanceof Commodity ) )
					continue;
				Commodity Commodity = (Commodity)userObject;
				if ( filter != null && !filter.accepts( Commodity ) )
				{
					tradablesToRemove.add( Commodity );
					count++;
				}
			}

			if ( count > 0 )
			{
				for( int i=0; i<count; i++ )
					removeCommodity( (Commodity)tradablesToRemove.get( i ), false );
				tradablesToRemove.clear();
				return true;
			}
			else
				return false;
	}

	protected CommodityTreeModelNode findOrAddNode( CommodityTreeModelNode parentNode, Object userObject, boolean isLeaf, String name, boolean fireEvent )
	{
		CommodityTreeModelNode node = findChildWithUserObject( parentNode, userObject );
		if( node == null )
		{
			node = createNode( name, userObject, isLeaf );
			int insertionIndex = getInsertionIndex( parentNode, node );
			parentNode.insert( node, insertionIndex );
			if ( fireEvent )
				nodesWereInserted( parentNode, new int[]{ insertionIndex } );
		}
		return node;
	}

	protected CommodityTreeModelNode createNode( String name, Object userObject, boolean isLeaf )
	{
		return new CommodityTreeModelNode( name, userObject, isLeaf );
	}
	
	protected int getInsertionIndex(CommodityTreeModelNode parentNode, CommodityTreeModelNode childNode)
	{
		int childCount = parentNode.getChildCount();
		int insertionIndex = 0;
		String childNodeName = childNode.name;
		while( insertionIndex < childCount &&
			childNodeName.compareTo( ((CommodityTreeModelNode)parentNode.getChildAt( insertionIndex )).name ) >= 0 )
			insertionIndex++;
		return insertionIndex;
	}
	
	protected static class CommodityTreeModelNode
			extends FastMutableTreeNode
	{
		private String name;
		private FastList lazyChildren;
		private AbstractCommodityTree model;

		protected CommodityTreeModelNode( String name, Object userObject, boolean isLeaf )
		{
			super( userObject, !isLeaf );
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		void setName( String name )
		{
			this.name = name;
		}

		public void removeDescendents()
		{
			int count = getChildCount();
			for( int i=0; i<count; i++ )
			{
				CommodityTreeModelNode node = (CommodityTreeModelNode)getChildAt( 0 );
				remove( 0 );
				node.setUserObject( null );
				node.removeDescendents();
			}
		}

		public String toString()
		{
			return name;
		}

		public void setLazyChildren( FastList lazyChildren, AbstractCommodityTree model )
		{
			if ( this.lazyChildren != null )
				throw new IllegalStateException( "Already got lazy children" );
			this.lazyChildren = lazyChildren;
			this.model = model;
		}

		public int getChildCount()
		{
			return lazyChildren == null ? super.getChildCount() : lazyChildren.size();
		}

		public TreeNode getChildAt( int index )
		{
			if ( lazyChildren != null )
				createChildren();
			return super.getChildAt( index );
		}

		public Vector getChildren()
		{
			if ( lazyChildren != null )
				createChildren();
			return children;
		}

		public Object[] getChildrenAsArray()
		{
			if ( lazyChildren != null )
				createChildren();
			return children == null ? new TreeNode[0] : children.toArray();
		}

		private void createChildren()
		{
			int children = lazyChildren.size();
			for( int i=0; i<children; i++ )
			{
				Object o = lazyChildren.get( i );
				String name = (o instanceof DisplayableObject) ? ((DisplayableObject)o).getShortDisplayName() : o.toString();
				lazyChildren.set( i, model.createNode( name, o, true ) );
			}
			setChildren( lazyChildren );
			lazyChildren = null;
			model = null;
		}

	}

}
