/*
 * Builds and maintains the children of a commodity node whose options are grouped by delivery
 * month: one collection node per month for standard options, plus at most one group node each for
 * overnight, daily and weekly options. createChildren makes the first children from a sorted view
 * of the delivery months and subscribes dmListener to that view. Months added later, and options
 * arriving on months that had none, reach insertNode through the two listeners, which turns them
 * into child nodes and returns the affected child indices. Removed months drop their collection
 * nodes. Tree-model notices are posted to the Swing event thread with sorted index arrays.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.DeliveryWeek;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;
import com.peltalor.util.MappedListModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

/**
 * This is the base class for nodes which represent a commodity with tradables sorted by delivery months. It handles the insertion
 * and deletion of delivery months in a nicely ordered manner.
 */
public abstract class BaseDeliveryMonthsNode extends BaseOptionsNode {
    /**
     * Sorted view of the commodity's delivery months; its order sets the order in which
     * createChildren first inserts month nodes, and intervalRemoved checks surviving months
     * against it.
     */
    protected MappedListModel months;
    /**
     * Receives additions to and removals from months once createChildren has subscribed it.
     */
    protected DeliveryMonthListListener dmListener;
    /**
     * Attached to the options list of a month that could not be fully placed when it was seen, so
     * the month gets its nodes once matching options arrive.
     */
    protected OptionsListListener optionsListener;
    /**
     * Group nodes are created at most once each and then reused; null means the group has no node
     * yet, and the presence of the daily and weekly nodes decides where month nodes start.
     */
    protected OvernightOptionsNode overnightOptionsNode;
    protected WeeklyOptionsNode weeklyOptionsNode;
    protected DailyOptionsNode dailyOptionsNode;

    /**
     * Create a new Node representing this commodity.
     *
     * @param parent    The parent TreeNode.
     * @param model     The Models for the tree.
     * @param commodity The commodity.
     */
    protected BaseDeliveryMonthsNode(PatsTreeNode parent, SelectorTreeModel model, Commodity commodity) {
        super(parent, model);
        initialise(commodity);
    }

    /**
     * Create a new Node representing this commodity of a certain subtype.
     *
     * @param parent    The parent TreeNode.
     * @param model     The Models for the tree.
     * @param commodity The commodity.
     * @param subType   The subType of the options at this node. -1 if all options should be included.
     */
    protected BaseDeliveryMonthsNode(PatsTreeNode parent, SelectorTreeModel model, Commodity commodity, int subType) {
        super(parent, model, subType);
        initialise(commodity);
    }

    /**
     * The listeners are built before months so they exist when createChildren subscribes; no child
     * node is built here.
     */
    private void initialise(Commodity commodity) {
        dmListener = new DeliveryMonthListListener();
        optionsListener = new OptionsListListener();

        this.commodity = commodity;
        months = new MappedListModel(commodity.getDeliveryMonths());
        months.setComparator(new DeliveryMonthComparator());
    }

    /**
     * Unboxes the collected indices into the int array that the tree-model notification calls
     * take.
     */
    private int[] convertToArray(List<Integer> indices) {
        int[] intArray = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            intArray[i] = indices.get(i);
        }

        return intArray;
    }

    /**
     * Adds whatever nodes dm needs and returns the child indices it recorded for them, empty when
     * nothing was added; a month with no options adds nothing. A week only ever adds the shared
     * weekly node, while other months may add the overnight and daily groups and a dated node for
     * standard options.
     */
    private List<Integer> insertNode(DeliveryMonth dm) {
        ArrayList<Integer> indices = new ArrayList<Integer>();
        if (dm.getOptions().getSize() > 0) {
            if (!(dm instanceof DeliveryWeek)) {
                /* Create the Over Night Options node at the top of the tree if it is necessary. */
                if (overnightOptionsNode == null && hasOptionType(Option.OptionType.OVERNIGHT_OPTION, dm)) {
                    overnightOptionsNode = new OvernightOptionsNode((PatsTreeNode) parent, commodity, model, subType);
                    insertChildNode(overnightOptionsNode, true);
                    // Recorded as index 0; the daily group below also records 0, so creating both
                    // in one call yields 0 twice.
                    indices.add(0);
                }

                /* Create the Daily Options node at the top of the tree if it is necessary. */
                if (dailyOptionsNode == null && hasOptionType(Option.OptionType.DAILY_OPTION, dm)) {
                    dailyOptionsNode = new DailyOptionsNode((PatsTreeNode) parent, commodity, model, subType);
                    insertChildNode(dailyOptionsNode, true);
                    indices.add(0);
                }
                if (hasOptionType(Option.OptionType.STANDARD_OPTION, dm)) {
                    // j skips the group nodes taken to sit at the front: daily and weekly both
                    // present gives j = 2, one of them gives 1, neither gives 0.
                    int j = 0;
                    if (dailyOptionsNode != null) {
                        if (weeklyOptionsNode != null) {
                            j = 2;
                        } else {
                            j = 1;
                        }
                    } else {
                        if (weeklyOptionsNode != null) {
                            j = 1;
                        } else {
                            j = 0;
                        }
                    }
                    // Walks the month nodes in date order, comparing year first and then month
                    // number. Example: children [Daily, Mar 2024, Jun 2024] and dm = May 2024
                    // start at j = 1; Mar gives 3 - 5 < 0 and is not last, Jun gives 6 - 5 > 0, so
                    // the node is inserted and index 2 recorded.
                    if (children.size() > j) {
                        for (; j < children.size(); j++) {
                            OptionsCollectionNode node = (OptionsCollectionNode) children.get(j);
                            DeliveryMonth nodeMonth = node.getMonth();
                            int comp = nodeMonth.getDeliveryYear() - dm.getDeliveryYear();
                            if (comp == 0) {
                                comp = nodeMonth.getDeliveryMonth() - dm.getDeliveryMonth();
                            }
                            if (comp == 0) {
                                // This month already has a node, so nothing is inserted or
                                // recorded.
                                break;
                            } else if (comp > 0) {
                                TreeNode treeNode = createNodeFor(dm);
                                insertChildNode(treeNode, true);
                                indices.add(j);
                                break;
                            } else if (j + 1 == children.size()) {
                                // Every existing month is earlier, so the new node goes after the
                                // last one, at j + 1.
                                TreeNode treeNode = createNodeFor(dm);
                                insertChildNode(treeNode, true);
                                indices.add(j + 1);
                                break;
                            }
                        }
                    } else {
                        // No month nodes exist past the group nodes, so the new node takes
                        // position j.
                        TreeNode treeNode = createNodeFor(dm);
                        insertChildNode(treeNode, true);
                        indices.add(j);
                    }
                }
            } else {
                /* If the delivery month passed is of type DeliveryWeek and we have not
                already created a Weekly Options node then do so. */
                if (weeklyOptionsNode == null){
                    DeliveryWeek week = (DeliveryWeek) dm;
                    if (hasOptions(week.getOptions())){
                        // The weekly group is placed after the daily group when that exists,
                        // otherwise first.
                        int weeklyIndex = 0;
                        if (dailyOptionsNode != null) {
                            weeklyIndex = 1;
                        }
                        weeklyOptionsNode = new WeeklyOptionsNode((PatsTreeNode) parent, commodity, model);
                        insertChildNode(weeklyOptionsNode, true);
                        indices.add(weeklyIndex);
                    }
                }
            }
        }

        return indices;
    }

    @Override
    public void createChildNode(Tradable t) {
        // Routes one option by its delivery period and type: weeks to the weekly group, overnight
        // and daily options to their groups, and the rest to the month collection node that the
        // superclass finds or creates. The matching group is created if needed before the option
        // is passed on.
        Option option = (Option) t;
        DeliveryMonth dm = option.getDeliveryMonth();
        if (dm instanceof DeliveryWeek) {
            createWeeklyNode();
            weeklyOptionsNode.createChildNode(t);
        } else if (option.getOptionType() == Option.OptionType.OVERNIGHT_OPTION) {
            createOverNightNode();
            overnightOptionsNode.createChildNode(t);
        } else if (option.getOptionType() == Option.OptionType.DAILY_OPTION) {
            createDailyNode();
            dailyOptionsNode.createChildNode(t);
        } else {
            super.createChildNode(t);
        }
    }

    @Override
    public TreeNode findTreeNodeForTradable(Tradable tradable) {
        // Asks each child in order to find the tradable and returns the first hit, or null. Any
        // child that is not one of the three group types is cast to OptionsCollectionNode.
        TreeNode t = null;
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof DailyOptionsNode) {
                DailyOptionsNode node = (DailyOptionsNode) obj;
                t = node.findTreeNodeForTradable(tradable);
            } else if (obj instanceof OvernightOptionsNode) {
                OvernightOptionsNode node = (OvernightOptionsNode) obj;
                t = node.findTreeNodeForTradable(tradable);
            } else if (obj instanceof WeeklyOptionsNode) {
                WeeklyOptionsNode node = (WeeklyOptionsNode) obj;
                t = node.findTreeNodeForTradable(tradable);
            } else {
                OptionsCollectionNode node = (OptionsCollectionNode) obj;
                t = node.findTreeNodeForTradable(tradable);
            }
            if (t != null) {
                break;
            }
        }
        return t;
    }

    @Override
    protected void createChildren() {
        // Subscribing before the loop means months added while children are being built still
        // reach dmListener.
        months.addListDataListener(dmListener);
        for (int i = 0; i < months.getSize(); i++) {
            DeliveryMonth dm = (DeliveryMonth) months.getElementAt(i);
            if (dm.getOptions().getSize() == 0) {
                // A month with no options yet is watched so it can be placed once options arrive.
                dm.getOptions().addListDataListener(optionsListener);
            } else {
                if (!(dm instanceof DeliveryWeek)) {
                    if (null == overnightOptionsNode) {
                        // we only insert in a folder if there is an option of that type.
                        if (hasOptionType(Option.OptionType.OVERNIGHT_OPTION, dm)) {
                            overnightOptionsNode = new OvernightOptionsNode(this, commodity, model);
                            insertChildNode(overnightOptionsNode);
                        } else {
                            // This month has no overnight option, so its options list is watched
                            // in case one appears later; the daily check below does the same.
                            dm.getOptions().addListDataListener(optionsListener);
                        }
                    }
                    if (null == dailyOptionsNode) {
                        if (hasOptionType(Option.OptionType.DAILY_OPTION, dm)) {
                            //Daily options created here as there is a distinct grouping under the commodity node
                            dailyOptionsNode = new DailyOptionsNode(this, commodity, model);
                            insertChildNode(dailyOptionsNode);
                        } else {
                            dm.getOptions().addListDataListener(optionsListener);
                        }
                    }

                    if (hasOptionType(Option.OptionType.STANDARD_OPTION, dm)) {
                        insertChildNode(createNodeFor(dm));
                    }
                } else {
                    if (weeklyOptionsNode == null){
                        DeliveryWeek week = (DeliveryWeek) dm;
                        if (hasOptions(week.getOptions())){
                            weeklyOptionsNode = new WeeklyOptionsNode(this, commodity, model);
                            insertChildNode(weeklyOptionsNode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each of these creates its group node on first use and passes it to insertChildNode on every
     * call.
     */
    protected void createWeeklyNode() {
        if (weeklyOptionsNode == null) {
            weeklyOptionsNode = new WeeklyOptionsNode(this, commodity, model);
        }
        insertChildNode(weeklyOptionsNode, true);
    }

    protected void createDailyNode() {
        if (null == dailyOptionsNode) {
            dailyOptionsNode = new DailyOptionsNode(this, commodity, model);
        }
        insertChildNode(dailyOptionsNode, true);
    }

    protected void createOverNightNode() {
        if (null == overnightOptionsNode) {
            overnightOptionsNode = new OvernightOptionsNode(this, commodity, model);
        }
        insertChildNode(overnightOptionsNode, true);
    }

    private class DeliveryMonthListListener implements ListDataListener {
        @Override
        public void intervalAdded(ListDataEvent listDataEvent) {
            // Each added month in the inclusive range index0..index1 goes through insertNode.
            List<Integer> indices = new ArrayList<Integer>();
            for (int i = listDataEvent.getIndex0(); i < listDataEvent.getIndex1() + 1; i++) {
                DeliveryMonth dm = (DeliveryMonth) months.getElementAt(i);
                List<Integer> nodesIdx = insertNode(dm);
                if (indices.isEmpty() || dailyOptionsNode == null) {
                    dm.getOptions().addListDataListener(optionsListener);
                } else if (!indices.isEmpty()) {
                    indices.addAll(nodesIdx);
                }
            }
            if (null != indices && !indices.isEmpty()) {
                // Sorted ascending, as the tree-model insertion notice expects.
                Collections.sort(indices);
                final int[] indicesArray = convertToArray(indices);
                // The notice is posted to the Swing event thread rather than sent from whichever
                // thread changed the list.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        model.nodesWereInserted(BaseDeliveryMonthsNode.this, indicesArray);
                    }
                });
            }
        }

        @Override
        public void intervalRemoved(ListDataEvent listDataEvent) {
            ArrayList<Integer> indices = new ArrayList<Integer>();
            ArrayList<Object> nodesList = new ArrayList<Object>();
            // Scans backwards so that removing child j does not shift the children still to be
            // visited.
            for (int j = children.size() - 1; j >= 0; j--) {
                TreeNode node = children.get(j);
                if (node instanceof OptionsCollectionNode) {
                    OptionsCollectionNode optionsNode = (OptionsCollectionNode) node;
                    DeliveryMonth nodeMonth = optionsNode.getMonth();
                    boolean remove = true;
                    // A month node survives only if some remaining month has the same year and
                    // month number.
                    for (int i = 0; i < months.getSize(); i++) {
                        DeliveryMonth dm = (DeliveryMonth) months.getElementAt(i);
                        int comp = nodeMonth.getDeliveryYear() - dm.getDeliveryYear();
                        if (comp == 0) {
                            comp = nodeMonth.getDeliveryMonth() - dm.getDeliveryMonth();
                        }
                        if (comp == 0) {
                            remove = false;
                            break;
                        }
                    }
                    if (remove) {
                        // Prepending while scanning backwards keeps nodes and indices paired and
                        // in ascending order. The indices are the pre-removal positions that
                        // nodesWereRemoved reports.
                        nodesList.add(0, node);
                        indices.add(0, j);
                        optionsNode.getMonth().getOptions().removeListDataListener(optionsListener);
                        children.remove(j);
                    }
                }
            }
            if (!indices.isEmpty()) {
                Collections.sort(indices);
                final int[] indicesArray = convertToArray(indices);
                final Object[] nodesArray = nodesList.toArray(new Object[nodesList.size()]);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        model.nodesWereRemoved(BaseDeliveryMonthsNode.this, indicesArray, nodesArray);
                    }
                });
            }
        }

        @Override
        public void contentsChanged(ListDataEvent listDataEvent) {
        }
    }

    private class OptionsListListener implements ListDataListener {

        @Override
        public void contentsChanged(ListDataEvent e) {

        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            // Only the option at index0 is looked at, even when the event covers a wider range.
            ListModel optList = (ListModel) e.getSource();
            Option opt = (Option) optList.getElementAt(e.getIndex0());

            // Options rejected by the third search criterion are not placed in the tree.
            if (!matches(getSearchCriteria()[2], opt.getShortDisplayName())) {
                return;
            }
            DeliveryMonth dm = opt.getDeliveryMonth();
            List<Integer> indices = insertNode(dm);
            if (!indices.isEmpty()) {
                // Once the month has options and the daily group exists, this options list stops
                // being watched.
                if (dm.getOptions().getSize() > 0 && dailyOptionsNode != null) {
                    dm.getOptions().removeListDataListener(this);
                }
                Collections.sort(indices);
                final int[] indicesArray = convertToArray(indices);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        model.nodesWereInserted(BaseDeliveryMonthsNode.this, indicesArray);
                    }
                });
            }
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {

        }
    }
}
