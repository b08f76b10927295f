/*
 * Filters tradables by a tree selection: a single-selection JTree shows a model that groups
 * tradables under exchange nodes and then commodity nodes, and each commodity node gets
 * "PositionFutures" and "PositionOptions" children. accepts() takes the current selection path and
 * tests whether the tradable's stored node lies at or below it, with an extra type check when a
 * futures or options child is selected. Any selection change, and any change to the
 * empty-selection policy, is reported through fireStateChanged so listeners can re-run accepts.
 * The nested model maps each tradable to its node and keeps a tradable count on each grouping
 * node, so a removal prunes the nodes that become empty.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTree;
import com.peltalor.generalgui.ui.rendering.TradableSelectorRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * Registers itself on its own tree, so every change to the selection is passed on as a state
 * change.
 */
public class TreeFilteringComponent extends AbstractFilteringComponent
                                    implements TreeSelectionListener {
    private static final ResourceBundle bundle =
                       ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private static final Logger logger =
                                      Logger.getLogger(TreeFilteringComponent.class);

    private static final Dimension ZERO_DIMENSION = new Dimension(0, 0);

    private AbstractTradableTree treeModel;
    private JTree tree;
    /**
     * Decides what accepts returns when nothing is selected; the default of true means an empty
     * selection lets every tradable through.
     */
    private boolean nullSelectionAllowsAll = true;

    public TreeFilteringComponent() {
        this(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * createTreeModel must run first, because createGUI builds the JTree around treeModel;
     * subclasses overriding either hook are called before their own fields are initialised.
     */
    public TreeFilteringComponent(int vScrollBar, int hScrollBar) {
        createTreeModel();
        tree = createGUI(vScrollBar, hScrollBar);
    }

    /**
     * Fires only on a real change, so setting the current value again notifies no one.
     */
    public void setNullSelectionAllowsAll(boolean cond) {
        if (cond != nullSelectionAllowsAll) {
            nullSelectionAllowsAll = cond;
            fireStateChanged();
        }
    }

    public boolean getNullSelectionAllowsAll() {
        return nullSelectionAllowsAll;
    }

    public void setRootName(String name) {
        treeModel.setRootName(name);
    }

    /**
     * Non-tradables are always rejected; a tradable with no selection gets nullSelectionAllowsAll.
     */
    public boolean accepts(Object object) {
        if (object instanceof Tradable) {
            Tradable tradable = (Tradable)object;
            TreePath selectionPath = tree.getSelectionPath();


            if (selectionPath != null) {
                // The node stored for a tradable is its commodity node, or its exchange node for a
                // strategy without a commodity, so the tradable's path ends there and never at a
                // futures or options leaf.
                TreeNode tradableNode =
                        (TreeNode)treeModel.findTradable(tradable);
                TreePath tradablePath =
                           new TreePath(treeModel.getPathToRoot(tradableNode));

                String lastPathComponent =
                                  selectionPath.getLastPathComponent().toString();

                // A futures or options leaf can never be an ancestor of a stored node, so its
                // parent (the commodity node) is tested instead. For example, selecting
                // Exchange/Gold/PositionFutures accepts a Gold future, whose stored path
                // Exchange/Gold equals the parent path, and rejects a Gold option.
                if (bundle.getString("PositionFutures").equalsIgnoreCase(lastPathComponent)) {
                    return selectionPath.getParentPath().isDescendant(tradablePath) &&
                           tradable.getType() == Tradable.Type.FUTURE;
                }
                else if (bundle.getString("PositionOptions").equalsIgnoreCase(lastPathComponent)) {
                    return selectionPath.getParentPath().isDescendant(tradablePath) &&
                           tradable.getType() == Tradable.Type.OPTION;
                }


                // TreePath.isDescendant also counts equal paths, so selecting a commodity node
                // accepts the tradables stored on it, and selecting an exchange accepts everything
                // beneath it.
                return selectionPath.isDescendant(tradablePath);
            }
            else {
                return nullSelectionAllowsAll;
            }
        }
        else {
            return false;
        }
    }

    /**
     * If a path was selected, clearing it raises a selection event, so listeners are told and
     * accepts falls back to nullSelectionAllowsAll.
     */
    public void clearSelection() {
        tree.setSelectionPath(null);
    }

    public void tradableAdded(Tradable tradable) {
        treeModel.addTradable(tradable, true);
    }

    public void tradableRemoved(Tradable tradable) {
        treeModel.removeTradable(tradable, true);
    }

    public void clear() {
        treeModel.clear();
    }

    public void valueChanged(TreeSelectionEvent evt) {
        fireStateChanged();
    }

    protected AbstractTradableTree getTreeModel() {
        return treeModel;
    }

    protected void createTreeModel() {
        treeModel = new FilterTreeModel();
    }

    /**
     * Single selection is required because accepts only reads getSelectionPath, which returns just
     * one of several selected paths.
     */
    protected JTree createGUI(int vScrollBar, int hScrollBar) {
        setLayout(new BorderLayout());

        JTree tree = new JTree(treeModel);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(createRenderer());
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.addTreeSelectionListener(this);

        JScrollPane sp = new JScrollPane(tree, vScrollBar,
                                                hScrollBar);
        add(sp, BorderLayout.CENTER);
        // let the scroll pane shrink fully
        sp.setMinimumSize(ZERO_DIMENSION);
        return tree;
    }

    protected TreeCellRenderer createRenderer() {
        return new TradableSelectorRenderer();
    }

    /**
     * Tree model that keeps a map from each tradable to its node; node counts decide when grouping
     * nodes are pruned.
     */
    protected static class FilterTreeModel extends AbstractTradableTree {
        /**
         * Maps each added tradable to the node it is filed under; a lookup that is not null means
         * the tradable is already present.
         */
        private HashMap tradableMap = new HashMap();

        public FilterTreeModel() {
            super();
        }

        /**
         * The map is emptied together with the tree, so later adds are not rejected as duplicates.
         */
        public void clear() {
            tradableMap.clear();
            super.clear();
        }

        /**
         * A linear scan over the map keys; HashMap order is unspecified, so if several tradables
         * share a code, any one of them may be returned. Returns null when no code matches.
         */
        public Tradable getTradable(String code) {
            Iterator iter = tradableMap.keySet().iterator();

            while (iter.hasNext()) {
                Tradable tradable = (Tradable)iter.next();

                if (tradable.getCode().equals(code)) {
                    return tradable;
                }
            }

            return null;
        }

        protected void addTradableImpl(Tradable tradable,
                                        boolean eventRequired) {
            TradableTreeModelNode node =
                                      (TradableTreeModelNode)getRoot();
            // Duplicates are logged and dropped before any count is incremented, so the counts
            // stay in step with the map.
            if (tradableMap.get(tradable) != null) {
                logger.error(
                       "TreeFilteringComponent.FilterTreeModel.addTradableImpl: " +
                       tradable.getFullDisplayName() +
                       " already exists.");
                return;
            }

            Commodity commodity = tradable.getCommodity();
            Exchange exchange = tradable.getExchange();

            // The exchange node's count goes up for every tradable accepted, with or without a
            // commodity.
            TradableTreeModelNode exchangeNode = findOrAddNode(
                              node,
                              exchange,
                              false,
                              exchange.getShortDisplayName(),
                              eventRequired);

            ((FilterTreeModelNode)exchangeNode).incrementTradableCount();

            // The futures and options children are added unconditionally but are never counted;
            // only the commodity node's count tracks its tradables, and removing that node removes
            // them too.
            if (tradable.hasCommodity()) {
                node = findOrAddNode(exchangeNode,
                                     commodity,
                                     false,
                                     commodity.getShortDisplayName(),
                                     eventRequired);
                findOrAddNode(node,
                        bundle.getString("PositionFutures"),
                        true,
                        bundle.getString("PositionFutures"),
                        eventRequired);
                findOrAddNode(node,
                        bundle.getString("PositionOptions"),
                        true,
                        bundle.getString("PositionOptions"),
                        eventRequired);

                ((FilterTreeModelNode)node).incrementTradableCount();
            }
            // strategies may have an exchange only - not a commodity
            else if (tradable instanceof Strategy) {
                node = exchangeNode;
            }

            // A tradable with neither a commodity nor the Strategy type is mapped to the root
            // node.
            tradableMap.put(tradable, node);
        }

        /**
         * Rebuilds the exchange/commodity path from the tradable itself rather than using the node
         * argument, then walks up from that node, decrementing counts.
         */
        protected void removeTradableImpl(Tradable tradable,
                                          TradableTreeModelNode node,
                                          boolean eventRequired) {
            tradableMap.remove(tradable);

            Object[] path = null;

            if (tradable.hasCommodity()) {
                path = new Object[2];
                path[0] = tradable.getExchange();
                path[1] = tradable.getCommodity();
            }
            else {
                path = new Object[1];
                path[0] = tradable.getExchange();
            }

            if (path == null) {
                return;
            }

            // The node argument is replaced here; if no node exists on that path, the map entry is
            // removed but no counts change.
            node = findNodeWithPath(path);

            if (node == null) {
                return;
            }

            // The root has no parent, so it ends the walk and is never decremented or removed.
            // Example: removing the last Gold future on exchange X takes Gold's count from 1 to 0
            // and removes it; X's count then drops from 3 to 2, so X stays.
            while (true) {
                TradableTreeModelNode parentNode =
                                          (TradableTreeModelNode)node.getParent();
                if (parentNode == null) {
                    break;
                }
                else if (((FilterTreeModelNode)node).decrementTradableCount() == 0) {
                    // The index must be read before removeFromParent, because the nodesWereRemoved
                    // event needs the child's former position.
                    int index = parentNode.getIndex(node);
                    node.removeFromParent();

                    if (eventRequired) {
                        nodesWereRemoved(parentNode,
                                         new int[] {index},
                                         new Object[] {node});
                    }
                }

                node = parentNode;
            }
        }

        public TradableTreeModelNode findTradableImpl(Tradable tradable) {
            return (TradableTreeModelNode)
                                     tradableMap.get(tradable);
        }

        protected TradableTreeModelNode createNode(String shortDisplayName,
                                             Object userObject,
                                             boolean leafNode) {
            return new FilterTreeModelNode(shortDisplayName,
                                           userObject,
                                           leafNode);
        }

        /**
         * Adds the tradable count used for pruning; it is only changed by the increment and
         * decrement calls in the enclosing model.
         */
        protected static class FilterTreeModelNode extends TradableTreeModelNode {
            private int tradableCount;

            protected FilterTreeModelNode(String shortDisplayName,
                                 Object userObject,
                                 boolean leafNode) {
                super(shortDisplayName, userObject, leafNode);
            }

            /**
             * Once the children are gone the count no longer describes anything, so it is reset to
             * zero.
             */
            public void removeDescendents() {
                super.removeDescendents();
                tradableCount = 0;
            }

            public int incrementTradableCount() {
                return ++tradableCount;
            }

            public int decrementTradableCount() {
                return --tradableCount;
            }
        }
    }
}
