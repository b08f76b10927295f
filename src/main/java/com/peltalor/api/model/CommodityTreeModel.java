package com.peltalor.api.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.util.FastList;
import com.peltalor.util.FastMutableTreeNode;

import java.util.Enumeration;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 *	The model for the tree view of commodities, hierarchical model for grouping,
 *	Exchange->Commodity 
 */
public class CommodityTreeModel extends DefaultTreeModel
{
	private String rootName;
	private ListModel listModel;
	
	public CommodityTreeModel(String rootName)
	{
		// The second argument makes the tree ask each node whether it allows children. Until
		// setModel runs, the root is a plain DefaultMutableTreeNode holding only the name.
		super(new DefaultMutableTreeNode(rootName), true);
		
		this.rootName = rootName;
	}
	
	/**
	 *  Sets the underlying list model
	 */
	public void setModel(ListModel listModel) {
		this.listModel = listModel;
		
		// Old nodes are disposed before the new tree is built, so the previous list models stop
		// sending events to nodes that are no longer in the tree.
		removeTreeContent();
		buildTreeContent();
	}
	
	/**
	 *  Gets the underlying list model
	 */
	public ListModel getModel() {
		return listModel;
	}
	
	/**
	 *  Gets the commodity instance corresponding to the fullDisplayName
	 */
	public Commodity getCommodity(String fullDisplayName)
	{
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) getRoot();
		// Walks the whole tree depth first and returns the first commodity whose full display name
		// matches. Returns null when none matches.
		Enumeration enumeration = rootNode.depthFirstEnumeration();
		
		while(enumeration.hasMoreElements()) {
			CommodityModelTreeNode node = (CommodityModelTreeNode) enumeration.nextElement();
			Object o = node.getUserObject();
			
			if(o instanceof Commodity) {
				Commodity commodity = (Commodity) o;
				
				if(commodity.getFullDisplayName().equals(fullDisplayName)) {
					return commodity;
				}
			}
		}
		
		return null;
	}
	
	/**
	 *  Removes any listeners on all the objects that may be currently referenced
	 *  by the tree
	 */
	protected void removeTreeContent() {
		Object rootNode = getRoot();
		// The first root from the constructor is not a CommodityModelTreeNode, so on the first
		// setModel there is nothing to dispose.
		if(rootNode instanceof CommodityModelTreeNode) {
			((CommodityModelTreeNode) rootNode).dispose();
		}
	}
	
	/**
	 *  Rebuilds the tree on the current model
	 */
	protected void buildTreeContent() {
		// The whole tree is loaded before setRoot, so listeners told about the new root see it
		// complete.
		CommodityModelTreeNode rootNode = new RootTreeNode(rootName, listModel);
		rootNode.load();
		
		setRoot(rootNode);
	}
	
	/**
	 *  Base abstract class for the node in the tree
	 */
	public abstract class CommodityModelTreeNode extends FastMutableTreeNode
		implements Comparable, ListDataListener
	{
		protected ListModel listModel;
		protected String name;

		/**
		 *  Constructor
		 */
		CommodityModelTreeNode(String name, Object userObject, ListModel listModel, boolean allowsChildren) {
			super(userObject, allowsChildren);
			
			this.name = name;
			this.listModel = listModel;
		}
		
		public int compareTo(Object obj) {
			return this.name.compareTo(((CommodityModelTreeNode) obj).name);
		}
		
		public boolean equals(Object o)
		{
			if(this == o) {
				return true;
			}
	
			if(o instanceof CommodityModelTreeNode)
			{
				CommodityModelTreeNode node = (CommodityModelTreeNode) o;
				
				// With a user object, two nodes are equal only when they hold the same instance.
				// Without one, the names decide. hashCode follows the same split.
				return this.userObject==null ? this.name.equals(node.name)
										  : this.userObject == node.userObject;
			}
			
			return false;
		}

		public int hashCode() {
			return userObject == null ? name.hashCode() : userObject.hashCode();
		}
	
		/**
		 *  Disposes of all its children
		 */
		void dispose()
		{
			// Detaching first stops list events reaching a node being torn down. Setting the model
			// to null makes a second dispose skip this step.
			if(listModel != null) {
				listModel.removeListDataListener(this);

				listModel = null;
			}

			// The count is taken once. Index 0 is always removed because the remaining children
			// shift down after each removal.
			int count = getChildCount();

			for(int i=0; i < count; i++) {
				TreeNode node = getChildAt(0);
				remove(0);

				if(node instanceof CommodityModelTreeNode) {
					((CommodityModelTreeNode) node).dispose();
				}
			}
		}

		/**
		 *  Creates a node instance
		 */
		protected abstract CommodityModelTreeNode createNode(Object userObject);

		/**
		 *  Loads the model into the tree
		 */
		protected void load()
		{
			// Nodes without a list model get no children and no listener, but the structure change
			// is still fired.
			if(listModel != null) 
			{
				int count = listModel.getSize();
				Object[] children = new Object[count];
				
				for(int i=0; i < count; i++) {
					// Children are built into an array and set in one call, rather than inserted
					// one by one.
					children[i] = createNode(listModel.getElementAt(i));
				}
				
				setChildren(new FastList(children));
				// The listener is added only after the children match the list, so event indices
				// line up with child indices.
				listModel.addListDataListener(this);
			}

			nodeStructureChanged(this);
		}
		
		//	***************** Implementation of ListDataListener *******************

		/**
		 *  Called when the list data changes
		 */
		public void contentsChanged(ListDataEvent evt)
		{
			int i0 = evt.getIndex0();
			int i1 = evt.getIndex1();
			// The event range is inclusive. For example, index0 2 and index1 4 give 3 rows.
			int count = (i1 - i0) + 1;
			int changed[] = new int[count];

			for(int i=i0; i <= i1; i++) {
				changed[i - i0] = i;
				// Each child is replaced at the same index with a node built from the current
				// element, so sibling positions do not move.
				remove(i);

				insert(createNode(listModel.getElementAt(i)), i);
			}

			CommodityTreeModel.this.nodesChanged(this, changed);
		}

		/**
		 *  Called when a list item is added
		 */
		public void intervalAdded(ListDataEvent evt)
		{
			int i0 = evt.getIndex0();
			int i1 = evt.getIndex1();
			int count = (i1 - i0) + 1;
			int inserted[] = new int[count];

			for(int i=i0; i <= i1; i++) {
				inserted[i - i0] = i;

				// Insertion is in ascending order, so each new child lands at its list index.
				insert(createNode(listModel.getElementAt(i)), i);
			}

			CommodityTreeModel.this.nodesWereInserted(this, inserted);
		}

		/**
		 *  Called when a list item is removed
		 */
		public void intervalRemoved(ListDataEvent evt)
		{
			int i0 = evt.getIndex0();
			int i1 = evt.getIndex1();
			int count = (i1 - i0) + 1;
			int removed[] = new int[count];
			TreeNode childArray[] = new TreeNode[count];

			for(int i=i0; i <= i1; i++) {
				removed[i - i0] = i;
				// Each removal shifts later children down, so index i0 is taken every time. For
				// example, removing 2..4 takes child 2 three times, while removed still records 2,
				// 3 and 4 as the tree event expects.
				childArray[i - i0] = getChildAt(i0);

				remove(i0);
			}

			CommodityTreeModel.this.nodesWereRemoved(this, removed, childArray);
		}
	}
	
	
	/**
	 *  The root tree node. Its children are exchange objects.
	 */
	public class RootTreeNode extends CommodityModelTreeNode
	{
		/**
		 * Constructor
		 */
		RootTreeNode(String name, ListModel listModel) {
			// The name is also the user object, so equality for the root goes by that string
			// instance.
			super(name, name, listModel, true);
		}
		
		/**
		 *  Creates an exchange node
		 */
		protected CommodityModelTreeNode createNode(Object userObject)
		{
			Exchange exchange = (Exchange) userObject;
			ExchangeTreeNode node = new ExchangeTreeNode(exchange);
			node.load();
			
			return node;
		}
	}
	
	
	/**
	 *  Tree node for exchanges, their children are commodities.
	 */
	public class ExchangeTreeNode extends CommodityModelTreeNode
	{
		private boolean usesCommodities;
		
		/**
		 *  Constructor
		 */
		ExchangeTreeNode(Exchange exchange) {
			// Only exchanges that use commodities listen to a commodity list. The others stay
			// without children.
			super(exchange.getName(), exchange,
				  exchange.usesCommodities() ? exchange.getCommodities() : null, true);
			
			usesCommodities = exchange.usesCommodities();
		}
		
		/**
		 * Gets the exchange
		 */
		public Exchange getExchange() {
			return (Exchange) getUserObject();
		}
		
		/**
		 *  Create commodity child node
		 */
		protected CommodityModelTreeNode createNode(Object userObject) {
			Commodity commodity = (Commodity) userObject;
			CommodityModelTreeNode node = new CommodityTreeNode(commodity);
			node.load();
			
			return node;
		}
	}
	
	/**
	 *  Tree node for commodities, they do not have any children
	 */
	public class CommodityTreeNode extends CommodityModelTreeNode
	{
		/**
		 *  Constructor
		 */
		CommodityTreeNode(Commodity commodity) {
			// A leaf has no list model and does not allow children, so load never calls createNode
			// on it.
			super(commodity.getName(), commodity, null, false);
		}
		
		public Commodity getCommodity() {
			return (Commodity) getUserObject();
		}
		
		protected CommodityModelTreeNode createNode(Object userObject) {
			return null;
		}
	}
}
