package com.peltalor.api.model;

import com.peltalor.api.Tradable;
import com.peltalor.api.TradableType;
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
 * Base tree model that arranges tradables in a tree, optionally restricted
 * by a TradableFilter. Subclasses define how tradables are added, removed
 * and found.
 */
public abstract class AbstractTradableTree extends DefaultTreeModel {

	protected TradableFilter filter;

	public AbstractTradableTree() {
		this(null);
	}

	public AbstractTradableTree(TradableFilter filter) {
		// The root's name and user object are both "ROOT". Passing true makes leaf status follow
		// each node's allowsChildren flag rather than its child count.
		super(new TradableTreeModelNode("ROOT", "ROOT", false), true); // asksAllowsChildren
		
		// Going through setFilter runs applyFilter on the still-empty tree. A null filter returns
		// early because the field is already null.
		setFilter(filter);
	}

	/**
	 * Sets the text for the root node to the specified value.
	 */
	public void setRootName(String name) {
		TradableTreeModelNode rootNode = (TradableTreeModelNode) getRoot();
		rootNode.setName(name);
		nodeChanged(rootNode);
	}

	/**
	 * Sets the tradable filter to use. If a tradable object already exists in
	 * the model and it is then rejected by the filter, the tradable will be
	 * removed. The same logic will be used if a filter is changed subsequently.
	 * 
	 * Calling setFilter(null) will remove any existing filter.
	 * 
	 * @param filter
	 *            defines the new filter to use - note that the filter can be
	 *            null.
	 */
	public void setFilter(TradableFilter filter) {
		// Identity check: passing the same filter instance again does not re-filter, even if its
		// rules have changed.
		if (filter == this.filter) {
			return;
		}
		this.filter = filter;

		// A structure change is posted only when something was removed. Tradables rejected earlier
		// are never added back when a new filter accepts them.
		if (applyFilter()) {
			nodeStructureChanged((TreeNode) getRoot());
		}
	}

	/**
	 * Returns the tradable filter currently being used - this may be null.
	 * 
	 * @return the filter used, null if no filter is in use.
	 */
	public TradableFilter getFilter() {
		return filter;
	}

	/**
	 * Adds the object to the tree so long as the filter (if any) is satisfied.
	 * 
	 * @param tradable
	 *            defines the object to add.
	 * @param postNotification
	 *            indicates if a notification of the change should be posted as
	 *            an event. If not, events for the batch can be processed later.
	 */
	public void addTradable(Tradable tradable, boolean postNotification) {
		// Do nothing if a filter exists which this instrument doesn't satisfy
		if (filter != null && !filter.accepts(tradable)) {
			return;
		}

		// Already got this one (might have been filtered in/out already)
		if (findTradable(tradable) != null) {
			return;
		}

		addTradableImpl(tradable, postNotification);
	}

	/**
	 * Removes an object from the tree, returns true if an object was removed.
	 * 
	 * @param tradable
	 *            defines the object to remove.
	 * @param postNotification
	 *            indicates if a notification of the change should be posted so
	 *            that an event can be posted to any listeners. If this is
	 *            false, the caller must make sure they add a call to
	 *            <code>nodeStructureChanged()</code>.
	 * @return true if the object was found and removed, otherwise false.
	 */
	public boolean removeTradable(Tradable tradable, boolean postNotification) {
		TradableTreeModelNode node = findTradable(tradable);
		if (node != null) {
			removeTradableImpl(tradable, node, postNotification);
			return true;
		}

		return false;
	}

	/**
	 * Removes a set of tradables in a single shot, firing a single
	 * <code>nodeStructureChanged(TreeNode)</code> on the root afterwards.
	 * 
	 * @param tradables
	 *            the set of Tradables to remove.
	 * @param postNotification
	 *            is ignored; the structure change event is always fired.
	 */
	public void removeTradables(ArrayList tradables, boolean postNotification) {

		int len = tradables.size();
		for (int i = 0; i < len; i++) {
			// No events are posted per removal. One structure change on the root covers the batch,
			// and it is fired even when nothing was removed.
			removeTradable((Tradable) tradables.get(i), false); // No
																// notifications
																// yet
		}
		nodeStructureChanged((TreeNode) getRoot());
	}

	/**
	 * Clears the tree model and notifies listeners of the structure change.
	 */
	public void clear() {
		TradableTreeModelNode rootNode = (TradableTreeModelNode) getRoot();
		rootNode.removeDescendents();
		nodeStructureChanged(rootNode);
	}

	public TradableTreeModelNode findChildWithUserObject(TradableTreeModelNode node, Object userObject) {
		Object[] nodeA = node.getChildrenAsArray();
		int len = nodeA.length;
		for (int i = 0; i < len; i++) {
			TradableTreeModelNode child = (TradableTreeModelNode) nodeA[i];
			// TradableType user objects match by name, and a null name never matches. All other
			// user objects match by identity only.
			if (userObject instanceof TradableType && child.getUserObject() instanceof TradableType) {
				String name = ((TradableType) userObject).getName();
				if (name != null && name.equals(((TradableType) child.getUserObject()).getName())) {
					return child;
				}
			} else if (userObject == child.getUserObject()) {
				return child;
			}

		}
		return null;
	}

	/**
	 * Traverses from the root node out to find the last node in the given list.
	 * For any userobject a node can have only one child with that user object.
	 */
	public TradableTreeModelNode findNodeWithPath(Object[] userObjects) {
		TradableTreeModelNode result = (TradableTreeModelNode) getRoot();
		int i = 0;
		// Stops at the first null element, so a path can sit in a longer array. Returns null if
		// any step is missing, and the root for an empty path.
		while (result != null && i < userObjects.length && userObjects[i] != null) {
			result = findChildWithUserObject(result, userObjects[i]);
			i++;
		}
		return result;
	}

	/** Returns the tree element representing the given tradable object */
	public TradableTreeModelNode findTradable(Tradable tradable) {
		return findTradableImpl(tradable);
	}

	/** Override to add tradable to the tree or group */
	protected abstract void addTradableImpl(Tradable tradable, boolean postNotification);

	/** Override to remove tradable from the tree or group */
	protected abstract void removeTradableImpl(Tradable tradable, TradableTreeModelNode modelNode, boolean postNotification);

	/** Traverse the tree to find the node that represents the given object */
	protected abstract TradableTreeModelNode findTradableImpl(Tradable tradable);

	/** Tests if filter still applies to existing tradables - return true if the tree changed */
	protected boolean applyFilter() {
		// Apply filter to existing instruments
		boolean treeChanged = false;
		ArrayList tradablesToGo = new ArrayList();
		DefaultMutableTreeNode current = (DefaultMutableTreeNode) getRoot();

		// Collect the existing tradables that are filtered out
		int purgeCount = 0;
		Enumeration e = current.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			Object userObject = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			if (!(userObject instanceof Tradable)) {
				continue;
			}
			Tradable tradable = (Tradable) userObject;
			// With a null filter nothing is collected and false is returned.
			if (filter != null && !filter.accepts(tradable)) {
				tradablesToGo.add(tradable);
				purgeCount++;
			}
		}

		if (purgeCount > 0) {
			// Can't remove while iterating over the enumeration, so do it now
			for (int i = 0; i < purgeCount; i++) {
				removeTradable((Tradable) tradablesToGo.get(i), false);
			}
			tradablesToGo.clear();
			treeChanged = true;
		}

		return treeChanged;
	}

	/**
	 * Searches <b>immediate</b> children of parent for a node with the given
	 * user object, adding a new node if none is found.
	 */
	protected TradableTreeModelNode findOrAddNode(TradableTreeModelNode parentNode, Object userObject, boolean parentCanHaveChildren, String nodeDescription, boolean postNotification) {
		TradableTreeModelNode node = findChildWithUserObject(parentNode, userObject);
		if (node == null) {
			// Not found -- add it
			node = createNode(nodeDescription, userObject, parentCanHaveChildren);
			int insertionIndex = getInsertionIndex(parentNode, node);
			parentNode.insert(node, insertionIndex);
			// Without notification, the caller must post a structure change later.
			if (postNotification) {
				int[] childIndices = new int[1];
				childIndices[0] = insertionIndex;
				nodesWereInserted(parentNode, childIndices);
			}
		}

		return node;
	}

	protected TradableTreeModelNode createNode(String description, Object userObject, boolean parentCanHaveChildren) {
		return new TradableTreeModelNode(description, userObject, parentCanHaveChildren);
	}

	/**
	 * Returns the index to insert the specified childNode amongst the specified
	 * parentNode's children. Here we attempt to have children alphabetically
	 * sorted for user friendliness. Can override if special sorting is
	 * required.
	 */
	protected int getInsertionIndex(TradableTreeModelNode parentNode, TradableTreeModelNode childNode) {
		int childCount = parentNode.getChildCount();
		String childNodeName = childNode.name;
		int i;

		for (i = 0; i < childCount; i++) {
			TradableTreeModelNode nextNode = (TradableTreeModelNode) parentNode.getChildAt(i);
			// The node goes before the first sibling whose name sorts after it, and equal names go
			// after existing ones. compareTo is case-sensitive, so "Zeta" sorts before "alpha". A
			// null name throws NullPointerException.
			if (childNodeName.compareTo(nextNode.name) < 0) {
				break;
			}
		}

		return i;
	}

	protected static class TradableTreeModelNode extends FastMutableTreeNode {

		private String name;
		private FastList lazyChildren;
		/**
		 * Set only while lazy children are pending, and cleared once they are created.
		 */
		private AbstractTradableTree model; // Only needed if lazyChildren != null

		protected TradableTreeModelNode(String name, Object userObject, boolean parentCanHaveChildren) {
			super(userObject, !parentCanHaveChildren);
			this.name = name;
		}

		public String getName() {
			return name;
		}

		void setName(String name) {
			this.name = name;
		}

		public void removeDescendents() {
			int length = getChildCount();
			for (int i = 0; i < length; ++i) {
				// Always takes index 0 because each removal shifts the rest down. The count is
				// read once beforehand. User objects are nulled and each subtree is cleared
				// recursively.
				TradableTreeModelNode node = (TradableTreeModelNode) getChildAt(0);
				this.remove(0);
				node.setUserObject(null);
				node.removeDescendents();
			}
		}

		public String toString() {
			return name;
		}

		public void setLazyChildren(FastList children, AbstractTradableTree model) {
			// Only one pending list at a time. Once createChildren has run, a new list may be set.
			if (this.lazyChildren != null) {
				throw new IllegalStateException("Already got lazy children");
			}
			this.lazyChildren = children;
			this.model = model;
		}

		public int getChildCount() {
			// Reports the pending count without building nodes, so asking for the count never
			// triggers createChildren.
			return lazyChildren == null ? super.getChildCount() : lazyChildren.size();
		}

		public TreeNode getChildAt(int i) {
			if (lazyChildren != null) {
				createChildren();
			}
			return super.getChildAt(i);
		}

		public Vector getChildren() {
			if (lazyChildren != null) {
				createChildren();
			}
			return children;
		}

		/**
		 * Returns the children of the receiver as an array. An empty array is
		 * returned if there aren't any children to return.
		 */
		public Object[] getChildrenAsArray() {
			if (lazyChildren != null) {
				createChildren();
			}
			return children == null ? new TreeNode[0] : children.toArray();
		}

		/**
		 * Replaces each raw object in place with a node built by model.createNode, so subclass
		 * overrides apply. Nodes are named by short display name or toString, which throws for a
		 * null element.
		 */
		private void createChildren() {
			int i = 0;
			for (int size = lazyChildren.size(); i < size; ++i) {
				Object o = lazyChildren.get(i);
				String name = o instanceof DisplayableObject ? ((DisplayableObject) o).getShortDisplayName() : o.toString();
				lazyChildren.set(i, model.createNode(name, o, true));
			}

			setChildren(lazyChildren);
			// Cleared only after setChildren so that later calls use the built nodes.
			lazyChildren = null;
			model = null;
		}

	}

}
