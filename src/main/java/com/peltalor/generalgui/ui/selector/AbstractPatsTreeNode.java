/*
 * Abstract base for the nodes of a Swing selector tree whose leaves are tradables. Each node
 * builds its children lazily: the first call to any child accessor runs the subclass's
 * createChildren, and insertChildNode then keeps the children sorted by compareTo. All nodes share
 * the tree model's removed-objects set and its search criteria array. canAdd, the counting helpers
 * and the option checks use these to hide removed tradables and tradables whose display name fails
 * the search. Removing a node can cascade up to emptied ancestors, and tree-model notifications
 * are sent on the event dispatch thread.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.Option;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableSearcher;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.CompoundListModel;

import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public abstract class AbstractPatsTreeNode
		implements PatsTreeNode, Comparable<AbstractPatsTreeNode> {
	/**
	 * Fetched from the session context at construction, so a session must already be available
	 * when any node is created.
	 */
	private Session session;
	private TradableSearcher searcher;

	protected Status status;

	protected Commodity commodity;

	protected TreeNode parent;

	protected Vector<TreeNode> children;

	protected SelectorTreeModel model;

	/**
	 * False until the first child accessor has run createChildren; it is then set and never reset
	 * here.
	 */
	protected volatile boolean initialised;

	public AbstractPatsTreeNode() {
		this(null, null);
	}

	/**
	 * A null model, as the no-argument constructor passes, leaves every method that reads the
	 * search criteria or removed objects unusable.
	 */
	public AbstractPatsTreeNode(TreeNode parent, SelectorTreeModel model) {
		session = SessionContext.getSessionContext().getSession();

		searcher = TradableSearcher.getInstance(session);
		status = Status.DESELECTED;

		children = new Vector<TreeNode>();
		initialised = false;

		this.model = model;
		this.parent = parent;
	}

	/**
	 * matches
	 * @param searchValue String
	 * @param nameToMatch String
	 * @return boolean
	 */
	protected boolean matches(String searchValue, String nameToMatch) {
		// A null name becomes empty, and an empty searchValue matches anything because every
		// string starts with "". For example, name " ESZ4 " with search "es" becomes "esz4", which
		// starts with "es", so it matches. searchValue itself must be non-null and is not trimmed.
		nameToMatch = nameToMatch == null ? "" : nameToMatch.trim();
		return nameToMatch.toLowerCase().startsWith(searchValue.toLowerCase());
	}

	protected boolean isValidSearch() {
		String[] searchCriteria = getSearchCriteria();
		// True if any of the first three criteria is non-blank after trimming; the array must hold
		// at least three entries.
		return (searchCriteria[0].trim().length() > 0) ||
				(searchCriteria[1].trim().length() > 0) ||
				searchCriteria[2].trim().length() > 0;
	}

	public boolean isValidCommoditySearch() {
		String[] searchCriteria = getSearchCriteria();
		// Unlike isValidSearch, the first criterion is ignored here.
		return searchCriteria[1].trim().length() > 0 || searchCriteria[2].trim().length() > 0;
	}

	protected List<Exchange> getSearchExchanges() {
		String[] searchCriteria = getSearchCriteria();
		List<Exchange> exchangeList = searcher.getSearchExchanges(searchCriteria[0],
				searchCriteria[1], searchCriteria[2]);
		return exchangeList;
	}

	/**
	 * Returns only 0 or 1: the loop stops at the first addable tradable, which is enough to show
	 * the expand marker.
	 */
	protected int getTradableCount(ListModel tradableModel) {
		int count = 0;
		for (int i = 0; i < tradableModel.getSize(); i++) {
			Tradable tradable = (Tradable) tradableModel.getElementAt(i);
			if (canAdd(tradable)) {
				// only need to know if one exists to show the + on the tree
				count++;
				break;
			}
		}
		return count;
	}

	/**
	 * Check to see if there are any options for a list model
	 *
	 * @param options comprises a list of option objects
	 *
	 * @return true if any option object that can be added is present, false otherwise
	 */
	protected boolean hasOptions(ListModel options) {
		boolean result = false;

		for (int i = 0; i < options.getSize(); i++) {
			final Object obj = options.getElementAt(i);

			// Elements that are not Options are skipped rather than cast.
			if (obj instanceof Option) {
				Option option = (Option) obj;

				if (canAdd(option)) {
					result = true;

					break;
				}
			}
		}

		return result;
	}

	protected boolean hasOptionType(Option.OptionType optionType, final DeliveryMonth deliveryMonth) {
		boolean result = false;

		final ListModel options = deliveryMonth.getOptions();

		for (int i = 0; i < options.getSize(); i++) {
			// Every element of the month's option list is cast to Option, so the list must hold
			// only options.
			final Option option = (Option) options.getElementAt(i);

			boolean matches = canAdd(option);
			if (option.getOptionType() == optionType && matches) {
				result = true;
				break;
			}
		}

		return result;
	}

	public int getTradableCount(final Exchange exchange,
	                            SelectorTreeModel.SelectorType selectorType) {
		int tradableCount = 0;
		List<Tradable> tradableArray = null;

		String[] searchCriteria = getSearchCriteria();

		// Only empty strings take this branch; a criterion of spaces counts as a search here,
		// although isValidSearch trims.
		if (searchCriteria[1].length() == 0 && searchCriteria[2].length() == 0) {
			tradableCount = getExchangeTradables(exchange, selectorType);
		}
		else {
			// use the string:
			// pass in all the criteria
			tradableArray = searcher.getTradables(exchange.getName(),
					searchCriteria[1], searchCriteria[2]);
			tradableCount = tradableArray.size();
		}

		// subtract all of those counted that are already in the removed objects list
		tradableCount -= getExchangeTradables(exchange, selectorType, tradableArray);

		return tradableCount;
	}

	private int getExchangeTradables(final Exchange exchange,
	                                 SelectorTreeModel.SelectorType selectorType) {
		if (selectorType == SelectorTreeModel.SelectorType.STRATEGIES) {
			// only need to know the strategies count
			return getTradablesByType(exchange, Tradable.Type.STRATEGY).getSize();
		}
		else if (selectorType == SelectorTreeModel.SelectorType.OPTIONS) {
			return getTradablesByType(exchange, Tradable.Type.OPTION).getSize();
		}
		// Any selector type other than STRATEGIES or OPTIONS counts every tradable of the
		// exchange.
		return exchange.getTradables().getSize();
	}

	private ListModel getTradablesByType(Exchange exchange, Tradable.Type type) {
		// Joins each commodity's list of the given type, so the size is the sum over all
		// commodities.
		CompoundListModel listModel = new CompoundListModel();
		final ListModel commodities = exchange.getCommodities();
		for (int i = 0; i < commodities.getSize(); i++) {
			Commodity commodity = (Commodity) commodities.getElementAt(i);
			listModel.addListModel(commodity.getTradables(type));
		}
		return listModel;
	}

	private int getExchangeTradables(final Exchange exchange,
	                                 SelectorTreeModel.SelectorType selectorType, List<Tradable> searched) {
		int count = 0;

		final Set<Object> removedObjects = model.getRemovedObjects();
		for (Object obj : removedObjects) {
			if (obj instanceof Tradable) {
				Tradable t = (Tradable) obj;
				// only the tradables of the search, or of the selector's type, were counted
				boolean counted = searched != null ? searched.contains(t)
						: selectorType == SelectorTreeModel.SelectorType.STRATEGIES ? t.getType() == Tradable.Type.STRATEGY
						: selectorType != SelectorTreeModel.SelectorType.OPTIONS || t.getType() == Tradable.Type.OPTION;
				// The exchange is matched by identity, so a removed tradable counts only if it
				// holds this very Exchange instance.
				if (t.getExchange() == exchange && counted) {
					count++;
				}
			}
		}

		return count;
	}

	// get the path to the root
	public TreeNode[] getPath() {
		// The root comes first and this node last; the result is never null here because this is
		// non-null.
		return getPathToRoot(this, 0);
	}

	// recurses the tree to get an array of all the tree nodes, starting at the root
	private TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
		// aNode is null once past the root, or when called directly with no node
		TreeNode[] retNodes;
		if (aNode == null) {
			if (depth == 0) {
				return null;
			}
			else {
				retNodes = new TreeNode[depth];
			}
		}
		else {
			depth++;
			// Each level adds one to depth before recursing, and the array is sized once the walk
			// passes the root. On unwinding, each node is stored at length - depth. For C under B
			// under root A, the array has length 3, A lands at 3-3=0, B at 1 and C at 2.
			retNodes = getPathToRoot(aNode.getParent(), depth);
			retNodes[retNodes.length - depth] = aNode;
		}

		return retNodes;
	}

	public Commodity getCommodity() {
		return commodity;
	}

	public String[] getSearchCriteria() {
		return model.getSearchCriteria();
	}

	public Vector<TreeNode> getChildren() {
		return children;
	}

	public void removeFromParent() {
		// Only takes effect when the parent is an AbstractPatsTreeNode; with any other parent the
		// call does nothing.
		if (parent instanceof AbstractPatsTreeNode) {
			final AbstractPatsTreeNode parentNode = (AbstractPatsTreeNode) parent;

			parentNode.children.remove(this);

			// The children vector changes on the calling thread, while the model is updated on the
			// event dispatch thread.
			if (SwingUtilities.isEventDispatchThread()) {
				updateTreeModel(parentNode);
			}
			else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateTreeModel(parentNode);
					}
				});
			}
		}
	}

	/**
	 * These MutableTreeNode mutators do nothing; structure changes go through insertChildNode and
	 * removeFromParent instead.
	 */
	public void insert(MutableTreeNode child, int index) {
	}

	public void remove(int index) {
	}

	public void remove(MutableTreeNode node) {
	}

	public void setUserObject(Object object) {
	}

	public void setParent(MutableTreeNode newParent) {
	}

	private void updateTreeModel(AbstractPatsTreeNode parentNode) {
		// remove the parent if it has no more children
		if (parentNode.children.size() == 0) {
			// An emptied parent detaches itself, which can cascade up through every ancestor left
			// with no children, before this parent's change is reported.
			parentNode.removeFromParent();
		}
		model.nodeStructureChanged(parentNode);
	}

	public int getLoadState() {
		return 2;
	}

	public boolean isLeaf() {
		return false;
	}

	public boolean getAllowsChildren() {
		return true;
	}

	protected abstract void createChildren();

	/**
	 * Each child accessor runs the same lazy-build check, so whichever is called first builds the
	 * children once.
	 */
	public int getIndex(TreeNode node) {
		if (!initialised) {
			createChildren();
			initialised = true;
		}

		return children.indexOf(node);
	}

	public TreeNode getParent() {
		return parent;
	}

	public Enumeration children() {
		if (!initialised) {
			createChildren();
			initialised = true;
		}

		return children.elements();
	}

	public TreeNode getChildAt(int childIndex) {
		if (!initialised) {
			createChildren();
			initialised = true;
		}

		// An index at or past the end yields null instead of throwing; a negative index still
		// throws from elementAt.
		return childIndex >= children.size() ? null : children.elementAt(childIndex);
	}

	public int getChildCount() {
		if (!initialised) {
			createChildren();
			initialised = true;
		}

		return children.size();
	}

	public void load() {
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		boolean result = false;

		// Equality depends only on getComparable. A Tradable is never equal to a String or
		// DeliveryMonth, so those mixed pairs skip compareTo; all other pairs must be mutually
		// comparable.
		if (o instanceof AbstractPatsTreeNode) {
			Comparable c1 = getComparable();
			Comparable c2 = ((AbstractPatsTreeNode) o).getComparable();

			if (c1 instanceof Tradable && (c2 instanceof String || c2 instanceof DeliveryMonth)) {
				result = false;
			}
			else if ((c1 instanceof String || c1 instanceof DeliveryMonth) &&
					c2 instanceof Tradable) {
				result = false;
			}
			else {
				result = (c1.compareTo(c2) == 0);
			}
		}

		return result;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	protected TreeNode createNodeFor(Tradable t) {
		// findTreeNodeForTradable returns null unless a subclass overrides it, so by default every
		// call builds a new TradableTreeNode.
		TreeNode treeNode = findTreeNodeForTradable(t);
		if (treeNode == null) {
			treeNode = new TradableTreeNode(this, t, model);
		}
		return treeNode;
	}

	protected TreeNode findTreeNodeForTradable(Tradable t) {
		// default to null
		return null;
	}

	protected boolean canAdd(Tradable tradable) {
		// check it's not current in the removed list
		if (model.getRemovedObjects().contains(tradable)) {
			return false;
		}

		String[] searchCriteria = getSearchCriteria();
		// still have to check for the search criteria
		return matches(searchCriteria[2], tradable.getShortDisplayName());
	}

	protected void removeTradables(Commodity commodity) {
		// Takes the commodity's option tradables out of the removed set, so canAdd can accept them
		// again.
		final ListModel options = commodity.getTradables(Tradable.Type.OPTION);

		Set<Object> removedObjects = model.getRemovedObjects();

		for (int i = 0; i < options.getSize(); i++) {
			removedObjects.remove(options.getElementAt(i));
		}
	}

	protected void addTradables(Commodity commodity) {
		// add all the options for the commodity to the removed objects
		final ListModel options = commodity.getTradables(Tradable.Type.OPTION);

		Set<Object> removedObjects = model.getRemovedObjects();
		for (int i = 0; i < options.getSize(); i++) {
			removedObjects.add(options.getElementAt(i));
		}
	}

	protected void fireModelUpdate(final int[] indices, final int size) {
		// The ModelUpdater is queued for the event dispatch thread, while
		// SelectorUtil.modelChanged runs at once on the calling thread for each index.
		SwingUtilities.invokeLater(new ModelUpdater(indices, model, this));

		for (int i : indices) {
			SelectorUtil.modelChanged(i, size, model, this);
		}
	}

	protected void insertChildNode(Tradable t) {
		insertChildNode(createNodeFor(t));
	}

	protected void insertChildNode(Tradable t, boolean updateModel) {
		insertChildNode(children, createNodeFor(t), updateModel);
	}

	protected void insertChildNode(TreeNode treeNode) {
		insertChildNode(treeNode, false);
	}

	protected void insertChildNode(TreeNode treeNode, boolean updateModel) {
		insertChildNode(children, treeNode, updateModel);
	}

	protected void insertChildNode(Vector<TreeNode> children, TreeNode treeNode,
	                               boolean updateModel) {
		// Duplicates are skipped through contains, which relies on equals and so on getComparable.
		// The node must implement Comparable or the cast throws.
		if (!children.contains(treeNode)) {
			Comparable comparable = (Comparable) treeNode;
			int insertion = SelectorUtil.findObjectInsertionIndex(children, comparable);
			if (insertion == -1) {
				// A -1 from the search index means the node goes at the end.
				insertion = children.size();
			}

			children.add(insertion, treeNode);

			if (updateModel) {
				final int[] arrInsertion = new int[]{insertion};

				if (SwingUtilities.isEventDispatchThread()) {
					treeModelNodesChanged(arrInsertion);
				}
				else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							treeModelNodesChanged(arrInsertion);
						}
					});
				}
			}
		}
	}

	// enumerates the entire tree and adds any tradables to the TradableListTransferable object
	public void addTradablesTo(TradableListTransferable transferable) {
		// getChildCount builds the children if needed, so this walk forces creation of the whole
		// subtree.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (getChildAt(i) instanceof PatsTreeNode) {
				PatsTreeNode n = (PatsTreeNode) getChildAt(i);
				n.addTradablesTo(transferable);
			}
		}
	}

	protected void treeModelNodesChanged(final int[] arrInsertion) {
		new ModelUpdater(arrInsertion, model, this);

		model.nodeChanged(this);
		model.nodeStructureChanged(this);
	}

	/**
	 * Returns the commodity's full display name.
	 *
	 * @return Comparable
	 */
	public Comparable getComparable() {
		// Throws NullPointerException if commodity was never set; subclasses that have no
		// commodity must override this.
		return commodity.getFullDisplayName();
	}

	public int compareTo(AbstractPatsTreeNode o) {
		final Comparable c1 = getComparable();
		final Comparable c2 = o.getComparable();

		// Mixed kinds sort Tradable before String before DeliveryMonth, and two Exchanges go to
		// compareExchanges. Any other pair uses the comparable's own compareTo.
		if (c1 instanceof Tradable && c2 instanceof DeliveryMonth) {
			return -1;
		}
		else if (c1 instanceof DeliveryMonth && c2 instanceof Tradable) {
			return 1;
		}
		else if (c1 instanceof String && c2 instanceof DeliveryMonth) {
			return -1;
		}
		else if (c1 instanceof DeliveryMonth && c2 instanceof String) {
			return 1;
		}
		else if (c1 instanceof Exchange && c2 instanceof Exchange) {
			return compareExchanges((Exchange) c1, (Exchange) c2);
		}
		else if (c1 instanceof String && c2 instanceof Tradable) {
			return 1;
		}
		else if (c1 instanceof Tradable && c2 instanceof String) {
			return -1;
		}
		else {
			return c1.compareTo(c2);
		}
	}

	private int compareExchanges(Exchange exchange1, Exchange exchange2) {
		// Synthetic exchanges sort after all others, and two of the same kind compare by name. For
		// example, a synthetic "A" comes after a plain "Z".
		if (exchange1 instanceof SyntheticExchange && !(exchange2 instanceof SyntheticExchange)) {
			return 1;
		}
		else if (exchange2 instanceof SyntheticExchange && !(exchange1 instanceof SyntheticExchange)) {
			return -1;
		}
		else {
			return exchange1.getName().compareTo(exchange2.getName());
		}
	}
}
