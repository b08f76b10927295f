/*
 * Builds a selector tree node whose children are options collection nodes, one for each weekly
 * delivery period of a commodity that passes hasOptions. Children are built lazily on the first
 * createChildren call, which also subscribes this node to the filtered week list. From then on,
 * intervalAdded and intervalRemoved keep the children in step with that list and report each
 * change to the tree model later on the Swing event thread. Two nodes are equal when they share
 * the commodity and their display names match ignoring case.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.DeliveryWeek;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

public class WeeklyOptionsNode extends BaseOptionsNode implements ListDataListener {
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	protected static ResourceBundle apiBundle = ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");
	private String name = bundle.getString("SelectorWeeklyOptions");
	/**
	 * Holds the commodity's delivery months, kept only when they are weeks and ordered by
	 * DeliveryMonthComparator; it is the source for every child.
	 */
	private MappedListModel weekly;

	public WeeklyOptionsNode(PatsTreeNode parent, final Commodity commodity, SelectorTreeModel model) {
		super(parent, model);
		
		this.commodity = commodity;
		weekly = new MappedListModel(commodity.getDeliveryMonths());
		weekly.setFilter(new Filter() {
			public boolean accepts(Object obj) {
				// only weekly delivery months are listed under this node
				return obj instanceof DeliveryWeek;
			}
		});
		weekly.setComparator(new DeliveryMonthComparator());
	}

	protected void createChildren() {
		// Guards against adding the listener twice; children are created in list order, so they
		// follow the comparator's ordering.
		if (!initialised) {
			initialised = true;
			weekly.addListDataListener(this);
			for (int i=0;i < weekly.getSize(); ++i) {
				DeliveryMonth month = (DeliveryWeek)weekly.getElementAt(i);
				if (hasOptions(month.getOptions())) {
					insertChildNode(new OptionsCollectionNode(this, commodity, month, model, Option.OptionType.STANDARD_OPTION, getNodeName(month)));
				}
			}
		}
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o instanceof WeeklyOptionsNode) {
			WeeklyOptionsNode node = (WeeklyOptionsNode)o;
			return node.commodity.equals(commodity) && name.equalsIgnoreCase(node.name);
		} else {
			return false;
		}
	}

	public void load() {
		commodity.loadOptions();
	}

	public int getLoadState() {
		return commodity.getLoadStateOptions();
	}

	/**
	 * Asks each child in turn and returns the first non-null result, or null when no child knows
	 * the tradable.
	 */
	public TreeNode findTreeNodeForTradable(Tradable tradable) {
		TreeNode node = null;
		for (int i=0;i < children.size(); ++i) {
			OptionsCollectionNode optionsNode = (OptionsCollectionNode)children.elementAt(i);
			node = optionsNode.findTreeNodeForTradable(tradable);
			if (node != null) {
				break;
			}
		}
		return node;
	}

	public String toString() {
		return name;
	}

	public void intervalAdded(ListDataEvent listDataEvent) {
		final ArrayList<Integer> indices = new ArrayList<Integer>();
		// getIndex1 is inclusive, hence the plus one.
		for (int i = listDataEvent.getIndex0(); i < listDataEvent.getIndex1() + 1; i++) {
			DeliveryMonth dm = (DeliveryMonth)weekly.getElementAt(i);
			if (hasOptions(dm.getOptions())) {
				// The first node goes in directly; the loop below then meets that same week with
				// comp equal to zero and stops, so it is not added twice.
				if (children.isEmpty()) {
					insertChildNode(new OptionsCollectionNode(this, commodity, dm, model, Option.OptionType.STANDARD_OPTION, getNodeName(dm)), true);
					indices.add(0);
				}
				for (int j = 0; j < children.size(); j++) {
					DeliveryMonth nodeMonth = ((OptionsCollectionNode) children.get(j)).getMonth();
					// Orders by year, then month, then week; a positive comp means the child is
					// later than the new week. For example, with children for weeks 1 and 3 of one
					// month, adding week 2 gives -1 at j=0 and 1 at j=1, so index 1 is reported.
					int comp = nodeMonth.getDeliveryYear() - dm.getDeliveryYear();
					if (comp == 0) {
						comp = nodeMonth.getDeliveryMonth() - dm.getDeliveryMonth();
					}
					if (comp == 0) {
						comp = ((DeliveryWeek)nodeMonth).getDeliveryWeek() - ((DeliveryWeek)dm).getDeliveryWeek();
					}
					
					if (comp == 0) {
						break;
					} else if (comp > 0) {
						insertChildNode(new OptionsCollectionNode(this, commodity, dm, model, Option.OptionType.STANDARD_OPTION, getNodeName(dm)), true);
						indices.add(j);
						break;
					} else if (j + 1 == children.size()) {
						insertChildNode(new OptionsCollectionNode(this, commodity, dm, model, Option.OptionType.STANDARD_OPTION, getNodeName(dm)), true);
						indices.add(j + 1);
						break;
					}
				}
			}
		}

		if (!indices.isEmpty()) {
			// Notification is deferred to the event thread, with the indices sorted into ascending
			// order first.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Collections.sort(indices);
					model.nodesWereInserted(WeeklyOptionsNode.this, convertToArray(indices));
				}
			});
		}
	}
	
	public void intervalRemoved(ListDataEvent listDataEvent) {
		final ArrayList<Integer> indices = new ArrayList<Integer>();
		final ArrayList<Object> removedItems = new ArrayList<Object>();

		// the removed weeks have left the list already: the nodes of weeks no longer listed go
		for (int j = 0; j < children.size(); j++) {
			OptionsCollectionNode node = (OptionsCollectionNode) children.get(j);
			DeliveryMonth nodeMonth = node.getMonth();
			// Starting at 1 means an empty list removes every node.
			int comp = 1;
			for (int i = 0; i < weekly.getSize() && comp != 0; i++) {
				DeliveryMonth dm = (DeliveryMonth)weekly.getElementAt(i);
				comp = nodeMonth.getDeliveryYear() - dm.getDeliveryYear();
				if (comp == 0) {
					comp = nodeMonth.getDeliveryMonth() - dm.getDeliveryMonth();
				}
				if (comp == 0) {
					comp = ((DeliveryWeek)nodeMonth).getDeliveryWeek() - ((DeliveryWeek)dm).getDeliveryWeek();
				}
			}

			if (comp != 0) {
				children.remove(node);
				// Adding the count already removed restores the index the node had before removal,
				// and j-- revisits the shifted slot; removing A and B from A, B, C reports 0 then
				// 1.
				indices.add(j + removedItems.size());
				removedItems.add(node); 
				j--;
			}
		}
	
		// Posted even when nothing was removed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Collections.sort(indices);
				model.nodesWereRemoved(WeeklyOptionsNode.this, convertToArray(indices), removedItems.toArray(new Object[removedItems.size()]));
			}
		});
	}

	/**
	 * Changes to existing entries leave the children untouched.
	 */
	public void contentsChanged(ListDataEvent listDataEvent) {
	}

	private int[] convertToArray(ArrayList<Integer> indices) {
		int[] intArray = new int[indices.size()];
		for (int i=0;i < indices.size(); ++i) {
			intArray[i] = indices.get(i).intValue();
		}
		return intArray;
	}

	protected String getNodeName(DeliveryMonth month) {
		String nodeName = month.getShortDisplayName();
		if (month instanceof DeliveryWeek) {
			// The label is the short display name, then the weekly code from the API bundle, then
			// the week number.
			nodeName = nodeName + apiBundle.getString( "WEEKLY_OPTION_CODE" ) + ((DeliveryWeek)month).getDeliveryWeek();
		}
		return nodeName;
	}

	public Comparable getComparable() {
		return name;
	}
}
