/*
 * Mirrors a list of exchanges as a Swing tree whose nodes stay in step with the list models they
 * were built from. Calling setModel disposes the old node tree and builds a new one from the root
 * down: exchanges, then either commodities with five fixed trading-type groups under each, or
 * tradables directly, ending in leaf tradable nodes. Each inner node listens to its own list model
 * and inserts, replaces or removes child nodes when that list changes, raising the matching tree
 * model events. Property change listeners, registered per property name, are told when items are
 * added at any level.
 */
package com.peltalor.api.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableType;
import com.peltalor.util.FastList;
import com.peltalor.util.FastMutableTreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class TradableTreeModel extends DefaultTreeModel {
	/**
	 * Listener lists keyed by property name; only listeners registered under the exact name passed
	 * to firePropertyChangeListeners are notified.
	 */
	private Map<String, List<PropertyChangeListener>> mapPropertyChangeListeners = Collections.synchronizedMap(new HashMap<String, List<PropertyChangeListener>>());
	private String rootName;
	private ListModel listModel;
	
	/**
	 * Passing true makes the tree ask each node whether it allows children, so an exchange or
	 * commodity with no entries still shows as a folder and only tradable nodes show as leaves.
	 */
	public TradableTreeModel(final String rootName) {
		super(new DefaultMutableTreeNode(rootName), true);
		this.rootName = rootName;
	}

	/**
	 * Each call rebuilds the whole tree, even if the same list model is passed again.
	 */
	public void setModel(final ListModel listModel) {
		this.listModel = listModel;
		removeTreeContent();
		buildTreeContent();
	}
	
	public ListModel getModel() {
		return this.listModel;
	}
	
	/**
     * Adds a listener for the events in this model.
     * @param listener the listener to add.
     */
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
    	List<PropertyChangeListener> listListeners = mapPropertyChangeListeners.get(propertyName);
    	
    	// The first listener for a name creates that name's list; registering the same listener
    	// twice means it is notified twice.
    	if (listListeners == null) {
    		listListeners = Collections.synchronizedList(new ArrayList<PropertyChangeListener>());
    		mapPropertyChangeListeners.put(propertyName, listListeners);
    	}
    		
    	
    	listListeners.add(listener);
    }

    /**
     * Notifies the listeners registered for <CODE>propertyName</CODE>. The event has the source of
     * <CODE>TradableTreeModel.this</CODE> with the specified values.
     * @param propertyName the property name.
     * @param oldValue the old value.
     * @param newValue the new value.
     */
    public void firePropertyChangeListeners(final String propertyName,final String oldValue,final String newValue) {
        final List<PropertyChangeListener> listListeners = mapPropertyChangeListeners.get(propertyName);

        if (listListeners != null)
        	for (PropertyChangeListener listener : listListeners) {
        		// A new event is built for each listener, all with this model as source; with no
        		// listeners for the name, nothing happens.
        		final PropertyChangeEvent pe = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
	            listener.propertyChange(pe);
        	}
    }
    
    /**
     * Walks every node in depth-first order and returns the first tradable whose code equals the
     * argument, or null if none matches.
     */
    public Tradable getTradable(final String code) {
		final DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)getRoot();
		final Enumeration enumeration = rootNode.depthFirstEnumeration();

		while (enumeration.hasMoreElements()) {
			final TradableModelTreeNode node = (TradableModelTreeNode)enumeration.nextElement();
			final Object o = node.getUserObject();

			if (o instanceof Tradable) {
				final Tradable tradable = (Tradable)o;
                
                if (tradable.getCode().equals(code))
                    return tradable;
			}
		}
    
    	return null;
    }
	
	/**
	 * Only a root built by buildTreeContent is disposed; the initial plain root created by the
	 * constructor has no listeners to remove.
	 */
	protected void removeTreeContent() {
		final Object rootNode = getRoot();
		
		if (rootNode instanceof TradableModelTreeNode)
			((TradableModelTreeNode)rootNode).dispose();
	}
	
	protected void buildTreeContent() {
		final TradableModelTreeNode rootNode = new RootTreeNode(rootName, listModel);
		
		// The subtree is loaded before setRoot, so the tree is complete when the root change is
		// announced.
		rootNode.load();
		setRoot(rootNode);
	}
	
	/**
	 * Base for every node built from a list model: it registers itself as that model's listener in
	 * the constructor and keeps its children matched to the model's elements.
	 */
	public abstract class TradableModelTreeNode extends FastMutableTreeNode implements Comparable, ListDataListener {

		protected ListModel listModel;
		protected String name;

		@SuppressWarnings("unchecked")
		TradableModelTreeNode(final String name, final Object userObject, final ListModel listModel, final boolean allowsChildren) {
			super(userObject, allowsChildren);
			this.name = name;
			this.listModel = listModel;
			if (listModel != null)
				listModel.addListDataListener(this);
		}
		
		/**
		 * Orders nodes by display name only.
		 */
		public int compareTo(final Object obj) {
			return name.compareTo(((TradableModelTreeNode)obj).name);
		}
		
		public boolean equals(final Object o) {
			if (this == o)
				return true;
			
			if (o instanceof TradableModelTreeNode) {
				final TradableModelTreeNode node = (TradableModelTreeNode)o;
				
				// Nodes with a user object are equal only when they hold the very same object;
				// name is compared only when both have none.
				return userObject == null ? name.equals(node.name) : userObject == node.userObject;
			}
			else
				return false;
		}
		
		public int hashCode() {
			return userObject == null ? name.hashCode() : userObject.hashCode();
		}
		
		/**
		 * Unhooks from the list model, then detaches each child and disposes it in turn, so every
		 * listener in the subtree is removed.
		 */
		void dispose() {
			if (listModel != null) {
				listModel.removeListDataListener(this);
				listModel = null;
			}
			
			final int count = getChildCount();
			
			// The count is taken first because removing child 0 shifts the others down; with count
			// 3, index 0 is removed three times.
			for (int i = 0; i < count; i++) {
				final TreeNode node = getChildAt(0);
				remove(0);

				if (node instanceof TradableModelTreeNode)
					((TradableModelTreeNode)node).dispose();
			}
			
		}
		
		/**
		 * Builds the child node for one list element; subclasses decide which node type it is and
		 * whether it is loaded further.
		 */
		protected abstract TradableModelTreeNode createNode(final Object object);

		/**
		 * Creates one child per list element, keeping the list order, and sets them all at once;
		 * without a list model the node keeps no children.
		 */
		@SuppressWarnings("unchecked")
		protected void load() {
			if (listModel != null) {
				final int count = listModel.getSize();
				final Object[] childNodes = new Object[count]; 
	
				for (int i = 0; i < count; i++)
					childNodes[i] = createNode(listModel.getElementAt(i));
				
				setChildren(new FastList(childNodes));
			}
		}

		public void contentsChanged(final ListDataEvent evt) {
			final int index0 = evt.getIndex0();
			final int index1 = evt.getIndex1();
			// For an event covering 2 to 4, count is 3 and indices become {2, 3, 4}.
			final int count = index1 - index0 + 1;
			final int[] indices = new int[count];
			
			for (int i = index0; i <= index1; i++) {
				indices[i - index0] = i;
				// Each changed element gets a fresh node in the same position rather than an
				// updated one.
				remove(i);
				insert(createNode(listModel.getElementAt(i)), i);
			}
			
			nodesChanged(this, indices);
		}

		public void intervalAdded(final ListDataEvent evt) {
			final int index0 = evt.getIndex0();
			final int index1 = evt.getIndex1();
			final int count = index1 - index0 + 1;
			final int[] indices = new int[count];
			
			for (int i = index0; i <= index1; i++) {
				insert(createNode(listModel.getElementAt(i)), i);
				indices[i - index0] = i;
			}
			
			nodesWereInserted(this, indices);
			// Only additions raise this property event; removals and content changes do not.
			firePropertyChangeListeners("treeIntervalAdded","","");
		}

		public void intervalRemoved(final ListDataEvent evt) {
			final int index0 = evt.getIndex0();
			final int index1 = evt.getIndex1();
			final int count = index1 - index0 + 1;
			final int[] indices = new int[count];
			final TreeNode[] nodes = new TreeNode[count];
			final int cc = getChildCount(); 
			
			for (int i = index0; i <= index1 && i < cc; i++) {
				indices[i - index0] = i;
				nodes[i - index0] = getChildAt(i);
			}
			
			// Nodes are gathered before any removal, so removing them by reference is not upset by
			// indices shifting.
			for (TreeNode nd : nodes) {		
				remove((DefaultMutableTreeNode)nd);
			}
			
			if (nodes.length > 0)
				nodesWereRemoved(this, indices, nodes);
		}
	}

	/**
	 * Its list holds exchanges, and each exchange node is loaded as soon as it is made, so the
	 * whole tree is built from here down.
	 */
	public class RootTreeNode extends TradableModelTreeNode {

		@SuppressWarnings("unchecked")
		RootTreeNode(final String name, final ListModel listModel) {
			super(name, name, listModel, true);
		}

		protected TradableModelTreeNode createNode(final Object object) {
			final Exchange exchange = (Exchange)object;
			final ExchangeTreeNode node = new ExchangeTreeNode(exchange);
			
			node.load();
			
			return node;
		}
	}
	
	public class ExchangeTreeNode extends TradableModelTreeNode {
		private boolean usesCommodities;
		
		@SuppressWarnings("unchecked")
		ExchangeTreeNode(final Exchange exchange) {
			// Children come from the commodity list when the exchange uses commodities, and from
			// its tradables otherwise.
			super(exchange.getName(), exchange, exchange.usesCommodities() ? exchange.getCommodities() : exchange.getTradables(), true);
			// Assigned only after the superclass constructor has run, so load and createNode must
			// not be called before construction finishes.
			usesCommodities = exchange.usesCommodities();
		}

		public Exchange getExchange() {
			return (Exchange)getUserObject();
		}

		/**
		 * The flag fixed at construction decides how every element, including ones added later, is
		 * cast and wrapped.
		 */
		protected TradableModelTreeNode createNode(final Object object) {
			TradableModelTreeNode node;
			
			if (usesCommodities) {
				final Commodity commodity = (Commodity)object;
				node = new CommodityTreeNode(commodity);
				
			}
			else {
				final Tradable tradable = (Tradable)object;
				node = new TradableTreeNode(tradable);
			}
			
			node.load();
			
			return node;
		}
	}
	
	/**
	 * Gives each commodity exactly five type groups, in this fixed order: cash, daily prompts,
	 * future, option, strategy.
	 */
	private static final ListModel createChildNodes(final Commodity commodity) {
		final DefaultListModel childNodes = new DefaultListModel();
		
		childNodes.addElement(new TradableType(Tradable.Type.CASH, commodity));
		childNodes.addElement(new TradableType(Tradable.Type.DAILY_PROMPTS, commodity));
		childNodes.addElement(new TradableType(Tradable.Type.FUTURE, commodity));
		childNodes.addElement(new TradableType(Tradable.Type.OPTION, commodity));
		childNodes.addElement(new TradableType(Tradable.Type.STRATEGY, commodity));
		
		return childNodes;
	}
	
	public class CommodityTreeNode extends TradableModelTreeNode {

		CommodityTreeNode(final Commodity commodity) {
			super(commodity.getName(), commodity, createChildNodes(commodity), true);
		}

		public Commodity getCommodity() {
			return (Commodity)getUserObject();
		}

		protected TradableModelTreeNode createNode(final Object object) {
			final TradableTypeTreeNode node = new TradableTypeTreeNode((TradableType)object);
			
			node.load();
			
			return node;
		}
	}
	
	public class TradableTypeTreeNode extends TradableModelTreeNode {

		/**
		 * Sorting by name uses the plural form, which replaces the name set by the superclass
		 * constructor.
		 */
		TradableTypeTreeNode(final TradableType tradableType) {
			super(tradableType.getName(), tradableType, tradableType.getTradables(), true);
			name = tradableType.getPluralName();
		}

		/**
		 * Relies on the parent being a commodity node, which holds when the node was built under
		 * CommodityTreeNode.
		 */
		public Commodity getCommodity() {
			return ((CommodityTreeNode)getParent()).getCommodity();
		}

		protected TradableModelTreeNode createNode(final Object object) {
			final Tradable tradable = (Tradable)object;
			
			return new TradableTreeNode(tradable);
		}
	}
	
	public class TradableTreeNode extends TradableModelTreeNode {

		TradableTreeNode(final Tradable tradable) {
			// No list model and no children allowed, so load does nothing and the node shows as a
			// leaf.
			super(tradable.getName(), tradable, null, false);
		}

		public Tradable getTradable() {
			return (Tradable)getUserObject();
		}

		/**
		 * Never called here, since load only calls createNode when a list model is present.
		 */
		protected TradableModelTreeNode createNode(final Object object) {
			return null;
		}
	}
}
