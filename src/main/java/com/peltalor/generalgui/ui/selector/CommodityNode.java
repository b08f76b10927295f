/*
 * Builds and maintains the selector-tree node for one commodity, whose children depend on the
 * model's selector type: section nodes for daily prompts, futures, options, strategies, settlement
 * and minute markets, plus cash and PRISM strategy tradables held directly as children. Children
 * are built once, on the first createChildren call. A section whose tradables are not yet loaded
 * is skipped, and a list listener is attached so that it appears when tradables arrive.
 * NewTradablesListener sends list additions to the add methods and removals to the remove methods;
 * these change the shared children list, re-sort it and notify the tree model. The lookup methods
 * find a tradable's node from its type and subtype.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.CashTradable;
import com.peltalor.api.Commodity;
import com.peltalor.api.SettlementMarket;
import com.peltalor.api.Tradable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

/**
 * Tree node representing a commodity.
 */
public class CommodityNode extends BaseParentTreeNode {

	/**
	 * Shared by all instances; supplies the localised labels for the section nodes under the keys
	 * SelectorOptions, SelectorFutures, SelectorDailyPrompts, SelectorSettlement and
	 * SelectorMinute.
	 */
	private static ResourceBundle bundle =
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Each section field stays null until its add method creates the section, so the lookup
	 * methods return null for sections not yet built.
	 */
	private DailyPromptsNode dailyPromptsNode;

	private FuturesCollectionNode futuresNode;

	private DeliveryMonthsNode optionsNode;

	private StrategiesNode strategiesNode;
	
	private SettlementMarketCollectionNode settlementNode;
	
	private MinuteMarketCollectionNode minuteNode;
	
	/**
	 * Set once the settlement or minute section has been added, so that later settlement-list
	 * additions do not add it again and the listener knows when it can detach from that list.
	 */
	private boolean settlementAdded = false;
	private boolean minuteAdded = false;
	
	
	/**
	 * Ctor.
	 * @param parent	The parent tree node.
	 * @param commodity	The Commodity to represent.
	 * @param model	The selector tree model.
	 */
	public CommodityNode(PatsTreeNode parent, Commodity commodity, SelectorTreeModel model) {
		super(parent, model);
		// The commodity field is declared in the superclass; it must be set before any child or
		// listener code runs.
		this.commodity = commodity;

		// Registered here rather than in createChildren, so name changes repaint the node even
		// when its children are never built.
		commodity.addPropertyChangeListener("shortDisplayName",
			new CommodityListener());
	}
	
	@Override
	public boolean isLeaf(){

		// In the COMMODITIES selector a commodity is a leaf, which matches createChildren
		// returning early for that type.
		if(model.getSelectorType() == SelectorTreeModel.SelectorType.COMMODITIES)
			return true;
		else
			return false;
	}

	@Override
	protected void createChildren() {
		// Makes repeated calls, such as those from loadChildren, return at once after the first
		// full build.
		if (initialised) {
			return;
		}
		
		if(model.getSelectorType() == SelectorTreeModel.SelectorType.COMMODITIES){
			// Returns before setting initialised, so in this selector type every call ends here
			// without building anything.
			return;
		}

		// One listener instance serves every list of this commodity; intervalAdded tells the lists
		// apart by comparing the event source with each typed list by identity.
		NewTradablesListener listener = new NewTradablesListener();
		commodity.getTradables().addListDataListener(listener);
		
		// ALL and FAVOURITES get every section; STRATEGIES and OPTIONS get only their own section
		// further down.
		if(model.getSelectorType() == SelectorTreeModel.SelectorType.ALL ||
			model.getSelectorType() == SelectorTreeModel.SelectorType.FAVOURITES){
			// Daily prompts
			if (commodity.getLoadState (Tradable.Type.DAILY_PROMPTS) == 2
				&& commodity.getTradables(Tradable.Type.DAILY_PROMPTS).getSize() > 0) {
				// Built now only when the load state equals 2 and the list is not empty; otherwise
				// the listener adds the section when the first daily prompt arrives.
				addDailyPromptsNode(false);
			} else {
				commodity.getTradables(Tradable.Type.DAILY_PROMPTS).addListDataListener(listener);
			}
			
			// Add futures
			if (commodity.getLoadState (Tradable.Type.FUTURE) == 2
				&& commodity.getFutureCount() > 0) {
				addFuturesNode(false);
			} else {
				commodity.getTradables(Tradable.Type.FUTURE).addListDataListener(listener);
			}
			
			// Add cash
			if (commodity.getLoadState(Tradable.Type.CASH) == 2
				&& commodity.getTradables(Tradable.Type.CASH).getSize() > 0) {

				ListModel cashModel = commodity.getTradables(Tradable.Type.CASH);
				// The end index is exclusive, so passing the list size adds every cash tradable
				// from 0 up to size - 1.
				addCashTradables(cashModel, 0, cashModel.getSize(), false);
			}
			// Attached even after the initial fill, because cash tradables are direct children and
			// each later addition or removal must be mirrored.
			commodity.getTradables(Tradable.Type.CASH).addListDataListener(listener);
	
			
	
			// Add PRISM Strategies
			if (commodity.getLoadState(Tradable.Type.PRISM_STRATEGY) == 2) {
				ListModel psModel = commodity.getTradables(Tradable.Type.PRISM_STRATEGY);
				if (psModel != null && psModel.getSize() > 0) {
					addPrismStrategies(psModel, 0, psModel.getSize(), false);
				}
			}
			// Attached whatever the load state, for the same reason as the cash list; the null
			// check guards a commodity that returns no PRISM strategy list.
			ListModel psModel = commodity.getTradables(Tradable.Type.PRISM_STRATEGY);
			if (psModel != null) {
				psModel.addListDataListener(listener);
			}
	
			// SETTLEMENT/MINUTE view
			if (commodity.getLoadState(Tradable.Type.SETTLEMENT) == 2) {
	            
	            ListModel list = commodity.getTradables(Tradable.Type.SETTLEMENT);
	            
	            // Is there at least one settlement market?
	            if(containsSettlementSubtype(list, 1)){
	            	addSettlementNode(false);
	            	settlementAdded = true;
	           	}
	            else{
	            	commodity.getTradables(Tradable.Type.SETTLEMENT).addListDataListener(listener);
	            }
	            
	            // Is there at least one minute market?
	            if(containsSettlementSubtype(list, 0)){
	            	addMinuteNode(false);
	            	minuteAdded = true;
	            }
	            else{
	            	commodity.getTradables(Tradable.Type.SETTLEMENT).addListDataListener(listener);
	            }
	        }
			else{
				commodity.getTradables(Tradable.Type.SETTLEMENT).addListDataListener(listener);
			}
		}
        
		
		if(model.getSelectorType() == SelectorTreeModel.SelectorType.ALL ||
			model.getSelectorType() == SelectorTreeModel.SelectorType.FAVOURITES ||
			model.getSelectorType() == SelectorTreeModel.SelectorType.STRATEGIES){		
			// Add strategies
			if (commodity.getLoadState (Tradable.Type.STRATEGY) == 2
				&& commodity.getStrategyCount() > 0) {
				addStrategiesNode(false);
			} else {
				commodity.getTradables(Tradable.Type.STRATEGY).addListDataListener(listener);
			}
		}
		
		if(model.getSelectorType() == SelectorTreeModel.SelectorType.ALL ||
			model.getSelectorType() == SelectorTreeModel.SelectorType.FAVOURITES ||
			model.getSelectorType() == SelectorTreeModel.SelectorType.OPTIONS){
			// Add options
			if (commodity.getLoadState(Tradable.Type.OPTION) == 2
				&& commodity.getOptionCount() > 0) {
				addOptionsNode(false);
			} else {
				commodity.getTradables(Tradable.Type.OPTION).addListDataListener(listener);
			}
		}

		// Set only after all sections have been handled, so the guard at the top covers the whole
		// build.
		initialised = true;
	}
	
	/**
	 * Determines if the list contains an addable settlement market of a specific subtype
	 * (1 for settlement, 0 for minute markets).
	 *
	 * @param list	the list to query
	 * @param type	the subtype of settlement market to look for
	 * @return true IFF the list contains a settlement market of that type.
	 */
	private boolean containsSettlementSubtype(ListModel list, int type){
		Object nextObj = null;
		SettlementMarket next = null;
		
		for(int i=0; i<list.getSize(); i++){

			nextObj = list.getElementAt(i);
			
			if(nextObj instanceof SettlementMarket){
				next = (SettlementMarket)nextObj;
				if(next.getSubtype() == type && canAdd(next)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Implements comparator for cash tradables, ordering them by date.
	 */
	private Comparator cashTradableComparator = new Comparator() {

		@Override
		public int compare(Object o1, Object o2) {

			// A non-null first argument against a null second gives 1; every other null case gives
			// 0.
			if (o1 == null || o2 == null) {
				if (o1 != null) {
					return 1;
				}
				return 0;
			}

			if (o1 instanceof CashTradable && o2 instanceof CashTradable) {

				Tradable one = (Tradable) o1;
				Tradable two = (Tradable) o2;
				return one.getDate().compareTo(two.getDate());

			} else if (o1 instanceof TradableTreeNode && o2 instanceof TradableTreeNode) {

				Tradable t1 = ((TradableTreeNode) o1).getTradable();
				Tradable t2 = ((TradableTreeNode) o2).getTradable();

				// A node whose tradable is null sorts before a node that has one.
				if (t1 == null || t2 == null) {
					if (t1 == null) {
						return -1;
					}
					return 1;
				}
				return t1.getDate().compareTo(t2.getDate());

			} else if (o1 instanceof TradableTreeNode) {
				return -1;
			} else if (o2 instanceof TradableTreeNode) {
				return 1;
			}

			return 0;
		}
	};

	/**
	 * Implements comparator for PRISM strategy tradables.
	 */
	private Comparator tradableNameComparator = new Comparator() {

		@Override
		public int compare(Object o1, Object o2) {

			if (o1 == null || o2 == null) {
				if (o1 != null) {
					return 1;
				}
				return 0;
			}

			if (o1 instanceof Tradable && o2 instanceof Tradable) {

				return ((Tradable) o1).getName().compareTo(((Tradable) o2).getName());
				
			} else if (o1 instanceof TradableTreeNode && o2 instanceof TradableTreeNode) {

				Tradable t1 = ((TradableTreeNode) o1).getTradable();
				Tradable t2 = ((TradableTreeNode) o2).getTradable();

				if (t1 == null || t2 == null) {
					if (t1 == null) {
						return -1;
					}
					return 1;
				}
				return t1.getName().compareTo(t2.getName());

			} else if (o1 instanceof TradableTreeNode) {
				return -1;
			} else if (o2 instanceof TradableTreeNode) {
				return 1;
			}

			return 0;
		}
	};

	@Override
	public String toString() {
		// The tree uses this text as the node label, which is why a shortDisplayName change
		// triggers nodeChanged.
		return commodity.getShortDisplayName();
	}

	@Override
	public void addTradablesTo(TradableListTransferable transferable) {
		// In the COMMODITIES selector a drag carries the commodity itself; any tradables already
		// gathered are cleared so only the commodity is transferred.
		if(model.getSelectorType() == SelectorTreeModel.SelectorType.COMMODITIES){
			transferable.getTradables().clear();
			transferable.getCommodities().add(commodity);
		}
		else{
			super.addTradablesTo(transferable);
		}
	}
	
	/**
	 * Forces construction of the commodity node's children.
	 */
	public void loadChildren(){
		createChildren();
	}

	/**
	 * Find a tradable node contained within the commodity.
	 * @param tradable	The tradable to locate a tree node for.
	 * @return			The tree node containing the tradable, or null if not found.
	 */
	@Override
	public TreeNode findTreeNodeForTradable(Tradable tradable) {
		TreeNode treeNode = null;

		// Returns null when the section for the tradable's type has not been created yet.
		switch (tradable.getType()) {

			case FUTURE:

				// Locate tradable within the futures node
				if (futuresNode != null) {
					treeNode = futuresNode.findTreeNodeForTradable(tradable);
				}
				break;
			case OPTION:

				// Locate tradable with the options node
				if (optionsNode != null) {
					treeNode = optionsNode.findTreeNodeForTradable(tradable);
				}
				break;

			case STRATEGY:

				// Locate tradable with the strategy node
				if (strategiesNode != null) {
					treeNode = strategiesNode.findTreeNodeForTradable(tradable);
				}
				break;

			case DAILY_PROMPTS:

				// Locate tradable within the daily prompts node
				if (dailyPromptsNode != null) {
					treeNode = dailyPromptsNode.findTreeNodeForTradable(tradable);
				}
				break;
				
			case CASH:
			case PRISM_STRATEGY:
				// Cash and PRISM strategy nodes sit directly under this node, so they are found by
				// scanning children and matching the tradable by identity.
				for (TreeNode tmpNode : children) {
					if (!(tmpNode instanceof TradableTreeNode))
						continue;
					TradableTreeNode tmpTTN = (TradableTreeNode)tmpNode;
					if(tmpTTN.getTradable() == tradable)
						return tmpTTN;
				}
				break;
			
			case SETTLEMENT:
				// Subtype 1 is looked up in the settlement section and subtype 0 in the minute
				// section; any other subtype gives null.
				if(settlementNode != null && tradable.getSubtype() == 1){
					treeNode = settlementNode.findTreeNodeForTradable(tradable);
				}
				else if(minuteNode != null && tradable.getSubtype() == 0){
					treeNode = minuteNode.findTreeNodeForTradable(tradable);
				}
				break;
			default:
				return null;
		}

		return treeNode;
	}
	
	/**
	 * Find a section node by type.
	 * @param type	The type.
	 * @return		The section node or null if not found.
	 */
	public PatsTreeNode findTreeNodeForType(Tradable.Type type) {
		// Only four section types are covered; settlement, minute, cash and PRISM strategy types
		// give null.
		switch (type) {
			case FUTURE:
				return futuresNode;
			case OPTION:
				return optionsNode;
			case STRATEGY:
				return strategiesNode;
			case DAILY_PROMPTS:
				return dailyPromptsNode;
			default:
				return null;
		}
	}

	/**
	 * Returns -1 when a populated section already exists or there are no strategies; otherwise the
	 * section is appended and its index is returned as the last child position.
	 */
	private int addStrategiesNode(boolean updateModel) {
		// If the node is already added, skip
		if (strategiesNode != null && strategiesNode.getChildren().size() > 0) {
			return -1;
		}

		// Only add if there are tradables
		int count = getTradableCount(commodity.getTradables(Tradable.Type.STRATEGY));
		if (count == 0) {
			return -1;
		}

		// Strategies
		strategiesNode = new StrategiesNode(this, model, commodity);

		// Add strategies node to the tree
		insertChildNode(strategiesNode, updateModel);
		return children.size() - 1;
	}

	private void addCashTradables(ListModel cashModel, int index0, int index1, boolean updateModel) {
		TreeNode treeNode;

		// index1 is exclusive; intervalAdded passes the event's inclusive end plus one.
		for (int i = index0; i < index1; i++) {
			Tradable cashTradable = (Tradable) cashModel.getElementAt(i);

			// canAdd can reject a tradable, so fewer nodes than index1 - index0 may be added.
			if(canAdd(cashTradable)){
				treeNode = createNodeFor(cashTradable);
	
				// Add node to child list (for model listener)
				insertChildNode(treeNode, updateModel);
			}
		}

		// The whole children list is re-sorted, so cash nodes move into date order among all
		// existing children, not only the new ones.
		Collections.sort(children, cashTradableComparator);
	}

	private void addPrismStrategies(ListModel psModel, int index0, int index1, boolean updateModel) {
		TreeNode treeNode;

		for (int i = index0; i < index1; i++) {
			Tradable tradable = (Tradable) psModel.getElementAt(i);

			if(canAdd(tradable)){
				treeNode = createNodeFor(tradable);
	
				// Add node to child list (for model listener)
				insertChildNode(treeNode, updateModel);
			}
		}

		// Re-sorts every child by name, which also reorders any cash nodes already present.
		Collections.sort(children, tradableNameComparator);
	}

	private int addOptionsNode(boolean updateModel) {
		// If the node is already added, skip
		if (optionsNode != null && optionsNode.getChildren().size() > 0) {
			return -1;
		}

		// Only add if there are tradables
		int count = getTradableCount(commodity.getTradables(Tradable.Type.OPTION));
		if (count == 0) {
			return -1;
		}

		// Options (by delivery month)
		optionsNode = new DeliveryMonthsNode(this, commodity, bundle.getString("SelectorOptions"), model);

		// Add options node to the tree
		insertChildNode(optionsNode, updateModel);
		// Position is read back after insertion, since insertChildNode decides where the node
		// lands.
		return children.indexOf(optionsNode);
	}

	private int addFuturesNode(boolean updateModel) {
		// If the node is already added, skip
		if (futuresNode != null && futuresNode.getChildren().size() > 0) {
			return -1;
		}

		// Only add if there are tradables
		int count = getTradableCount(commodity.getTradables(Tradable.Type.FUTURE));
		if (count == 0) {
			return -1;
		}

		// Futures (by delivery month)
		futuresNode = new FuturesCollectionNode(this, commodity, bundle.getString("SelectorFutures"), model);
		
		// Top position unless the daily prompts node has been added prior
		int index = 0;
		if (dailyPromptsNode != null) {
			index++;
		}

		insertChildNode(futuresNode, updateModel);
		return index;
	}

	private int addDailyPromptsNode(boolean updateModel) {
		// If the node is already added, skip
		if (dailyPromptsNode != null && dailyPromptsNode.getChildren().size() > 0) {
			return -1;
		}

		// Only add if there are tradables
		int count = getTradableCount(commodity.getTradables(Tradable.Type.DAILY_PROMPTS));
		if (count == 0) {
			return -1;
		}

		// Daily prompts
		dailyPromptsNode = new DailyPromptsNode(this,
			commodity, bundle.getString("SelectorDailyPrompts"), model);

		// Add daily prompts node to the tree
		insertChildNode(dailyPromptsNode, updateModel);
		return 0;
	}
	
	/**
	 * Unlike the other sections this checks no tradable count; callers first confirm a matching
	 * market with containsSettlementSubtype.
	 */
	private int addSettlementNode(boolean updateModel) {
		// If the node is already added, skip
		if (settlementNode != null && settlementNode.getChildren().size() > 0) {
			return -1;
		}

		// Settlement markets
		settlementNode = new SettlementMarketCollectionNode(this, commodity, bundle.getString("SelectorSettlement"), model);

		// Add settlement node to the tree
		insertChildNode(settlementNode, updateModel);
		return children.indexOf(settlementNode);
	}
	
	private int addMinuteNode(boolean updateModel) {
		// If the node is already added, skip
		if (minuteNode != null && minuteNode.getChildren().size() > 0) {
			return -1;
		}

		// Minute markets
		minuteNode = new MinuteMarketCollectionNode(this, commodity, bundle.getString("SelectorMinute"), model);

		// Add minute node to the tree
		insertChildNode(minuteNode, updateModel);
		return children.indexOf(minuteNode);
	}
	
	/**
	 * A cash node is a candidate only if its tradable is no longer in the list, matched by
	 * identity; it is then removed only when SelectorUtil reports it expired, so unexpired ones
	 * stay.
	 */
	private void removeCashTradables(ListModel cashModel, int index0, int index1) {
		AbstractPatsTreeNode removedChild;
		int size = index1 - index0 + 1;
		int i, j;

		// Walks backwards so that removing a child does not shift the indices still to be visited.
		for (i = children.size() - 1, j = 0; i >= 0; i--) {
			if (!isTradableNodeOfType(children.get(i), Tradable.Type.CASH)
				|| listContains(cashModel, ((TradableTreeNode) children.get(i)).getTradable())) {
				continue;
			}
			removedChild = (AbstractPatsTreeNode) children.get(i);
			if (SelectorUtil.isTradableExpired(removedChild)) {
				removedChild.removeFromParent();
			}
		}
	}

	private void removePrismStrategies(ListModel psModel, int index0, int index1) {
		int size = index1 - index0 + 1;
		Object[] removedChildren = new Object[size];
		int i, j;

		// Each PRISM strategy node whose tradable is gone from the list is taken out of children
		// at once, and the tree model is told later on the Swing event thread with the index it
		// had.
		for (i = children.size() - 1, j = 0; i >= 0; i--) {
			if (!isTradableNodeOfType(children.get(i), Tradable.Type.PRISM_STRATEGY)
				|| listContains(psModel, ((TradableTreeNode) children.get(i)).getTradable())) {
				continue;
			}
			Object removedChild = children.remove(i);
			SwingUtilities.invokeLater(
				new ModelRemover(new int[]{i}, model, this, new Object[]{removedChild}));
		}
	}

	private boolean isTradableNodeOfType(Object node, Tradable.Type type) {
		if (!(node instanceof TradableTreeNode)) {
			return false;
		}
		Tradable t = ((TradableTreeNode) node).getTradable();
		return t != null && t.getType() == type;
	}

	/**
	 * Compares by reference, not equals, matching how tree nodes hold the tradable objects.
	 */
	private boolean listContains(ListModel list, Object o) {
		for (int k = 0; k < list.getSize(); k++) {
			if (list.getElementAt(k) == o) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Listener for commodity property changes.
	 */
	private class CommodityListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {

			// Name changed
			if ("shortDisplayName".equals(
				propertyChangeEvent.getPropertyName())) {

				// Update the name
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						model.nodeChanged(CommodityNode.this);
					}
				});
			}
		}
	}

	/**
	 * Makes sure the right section exists, creating and announcing it if needed, then adds the
	 * tradable to it; settlement tradables with a subtype other than 0 or 1 are ignored.
	 */
	protected void addTradableNode(Tradable tradable){

		Tradable.Type tradableType = tradable.getType();

		if(tradableType == Tradable.Type.DAILY_PROMPTS){

			addDailyPromptsNode(true);
			dailyPromptsNode.createChildNode(tradable);
		}
		else if(tradableType == Tradable.Type.FUTURE){

			addFuturesNode(true);
			futuresNode.insertChildNode(tradable, true);
		}
		else if(tradableType == Tradable.Type.OPTION){

			addOptionsNode(true);
			optionsNode.createChildNode(tradable);
		}
		else if(tradableType == Tradable.Type.STRATEGY){

			addStrategiesNode(true);
			strategiesNode.createChildNode(tradable);
		}
		else if(tradableType == Tradable.Type.CASH ||
				tradableType == Tradable.Type.PRISM_STRATEGY){

			TreeNode treeNode = createNodeFor(tradable);
			
			// Skips a node that children already contains by equals, so a second call for the same
			// tradable adds nothing.
			if(!children.contains(treeNode)){
				// Add node to child list (for model listener)
				children.add(treeNode);
				// Sorted before the index is read, so the index sent with the model update is the
				// node's final position.
				Collections.sort(children, 
					(tradableType == Tradable.Type.CASH) ? cashTradableComparator : tradableNameComparator);
	
				int[] newIndices = new int[1];
				newIndices[0] = children.indexOf(treeNode);
				fireModelUpdate(newIndices, children.size());
			}
		}
		else if(tradableType == Tradable.Type.SETTLEMENT){
			
			if(tradable.getSubtype() == 1){

				addSettlementNode(true);
				settlementNode.insertChildNode(tradable, true);
			}
			else if(tradable.getSubtype() == 0){

				addMinuteNode(true);
				minuteNode.insertChildNode(tradable, true);
			}
		}
	}

	private class NewTradablesListener implements ListDataListener {

		@Override
		public void contentsChanged(ListDataEvent e) {
			System.out.println("Contents changed");
		}

		@Override
		public void intervalAdded(ListDataEvent e) {

			// A local variable that hides the outer tree model, so model inside this method is the
			// list that fired the event.
			ListModel model = (ListModel) e.getSource();
			int[] indices = new int[] { -1 };

			if (model == commodity.getTradables(Tradable.Type.DAILY_PROMPTS)) {
				indices[0] = addDailyPromptsNode(true);
			} else if (model == commodity.getTradables(Tradable.Type.FUTURE)) {
				indices[0] = addFuturesNode(true);
			} else if (model == commodity.getTradables(Tradable.Type.OPTION)) {
				indices[0] = addOptionsNode(true);
			} else if (model == commodity.getTradables(Tradable.Type.STRATEGY)) {
				indices[0] = addStrategiesNode(true);
			} else if (model == commodity.getTradables(Tradable.Type.CASH)) {
				// ListDataEvent indices are inclusive, hence index1 + 1 for the exclusive loop
				// bound.
				addCashTradables(model, e.getIndex0(), e.getIndex1() + 1, true);
				indices[0] = 0;
			} else if (model == commodity.getTradables(Tradable.Type.PRISM_STRATEGY)) {
				addPrismStrategies(model, e.getIndex0(), e.getIndex1() + 1, true);
				indices[0] = 0;
			} else if (model == commodity.getTradables(Tradable.Type.SETTLEMENT)){
				int settlementIndex = -1;
				int minuteIndex = -1;

				// The flags stop a second section being added when later settlement tradables
				// arrive; each subtype is checked separately, so one event can add both.
				if(!settlementAdded && containsSettlementSubtype(model, 1)){
					settlementIndex = addSettlementNode(true);
					settlementAdded = true;
				}
				if(!minuteAdded && containsSettlementSubtype(model, 0)){
					minuteIndex = addMinuteNode(true);
					minuteAdded = true;
				}

				// When both sections were added in this event, both positions are kept; otherwise
				// whichever one was added, or -1.
				if (settlementIndex != -1 && minuteIndex != -1) {
					indices = new int[]{settlementIndex, minuteIndex};
				} else {
					indices[0] = (settlementIndex != -1 ? settlementIndex
											: minuteIndex);
				}

			}

			// Stop listening for changes on added tree node
			if(model == commodity.getTradables(Tradable.Type.SETTLEMENT)){
				// Keeps listening to the settlement list until both the settlement and minute
				// sections exist.
				if(settlementAdded && minuteAdded){
					model.removeListDataListener(this);
				}
			}
			else if(model != commodity.getTradables(Tradable.Type.PRISM_STRATEGY) &&
					model != commodity.getTradables(Tradable.Type.CASH)){
				// Lists backing a section are dropped once this event has run the add method,
				// because later tradables are handled inside the section; cash and PRISM lists
				// stay attached since their items are direct children.
				model.removeListDataListener(this);
			}

		}

		@Override
		public void intervalRemoved(ListDataEvent e) {

			// Cash or PRISM strategy tradables removed
			ListModel model = (ListModel) e.getSource();
			// Only cash and PRISM strategy removals are handled here; removals from other lists
			// are ignored by this node.
			if (model == commodity.getTradables(Tradable.Type.CASH)) {
				removeCashTradables(model, e.getIndex0(), e.getIndex1());
			} else if (model == commodity.getTradables(Tradable.Type.PRISM_STRATEGY)) {
				removePrismStrategies(model, e.getIndex0(), e.getIndex1());
			}
		}
	}
}
