/*
 * Tree model for the selector, rooted either in a SessionNode built from a session or in a
 * favourites root node. It holds the selector type, a caller-supplied set of removed objects,
 * search criteria and a search-applied flag that the cell renderer reads on every paint. The
 * static getSelectorTreeModel keeps one shared model per session and selector type. Tradable
 * lookup and resorting are passed on to the SessionNode root.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.selector.favourites.FavouritesRootNode;
import com.peltalor.util.types.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model for Selector tree.
 *
 */
public class SelectorTreeModel extends DefaultTreeModel {

    public enum SelectorType { ALL, FAVOURITES, OPTIONS, STRATEGIES, COMMODITIES }

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final String ROOT_RESOURCE = "Selector_rootName";

    private final TradableListener tradableListener;
    private Session session;
    private SelectorType type;
    private Set<Object> removedObjects;

    /**
     * A single shared array serves as the default criteria for every model.
     */
    public static final String[] EMPTY_STRING_ARRAY = {"", "", ""};
    private String[] searchCriteria = EMPTY_STRING_ARRAY;

    private boolean searchApplied;

    public SelectorTreeModel(Set<Object> removedObjects, Session session, SelectorType type) {
        // The root node is made before the model exists, so it is linked back to the model just
        // after.
        super(new SessionNode(session));
        this.type = type;
        this.removedObjects = removedObjects;
        tradableListener = new TradableListener(this);
        SessionNode node = (SessionNode) getRoot();
        node.setModel(this);
        this.session = session;
    }

    /**
     * A favourites model has no session, and getSession returns null. findTreeNodeForTradable and
     * resortCommodities cast the root to SessionNode, so they expect the session constructor.
     */
    public SelectorTreeModel(Set<Object> removedObjects, FavouritesRootNode node) {
        super(node);
        this.removedObjects = removedObjects;
        this.type = SelectorType.FAVOURITES;
        tradableListener = new TradableListener(this);
    }

    public void setSearchCriteria(String[] searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public String[] getSearchCriteria() {
        return searchCriteria;
    }

    public Set<Object> getRemovedObjects() {
        return removedObjects;
    }

    public Session getSession() {
        return session;
    }

    public SelectorType getSelectorType() {
        return type;
    }

    // Shared models, one per session and selector type
    static private Map<Pair<Session, SelectorType>, SelectorTreeModel> sessionMap = new HashMap<>();

    static public SelectorTreeModel getSelectorTreeModel(Session session, SelectorType selectorType) {
        // The new empty set is used only when no model is cached yet for this key.
        return getSelectorTreeModel(new HashSet<>(), session, selectorType);
    }

    /**
     * On a cache hit the removedObjects argument is ignored and the first model's set is kept.
     * Lookup relies on Pair's equality over session and type.
     */
    static public SelectorTreeModel getSelectorTreeModel(Set<Object> removedObjects, Session session, SelectorType selectorType) {
        Pair<Session, SelectorType> key = new Pair<>(session, selectorType);
        SelectorTreeModel stm = sessionMap.get(key);
        if (stm == null) {
            stm = new SelectorTreeModel(removedObjects, session, selectorType);
            sessionMap.put(key, stm);
        }
        return stm;
    }

    public String getRootName() {
        return bundle.getString(ROOT_RESOURCE);
    }

    /**
     * Finds and returns the TreeNode for the specified tradable.
     */
    protected TreeNode findTreeNodeForTradable(Tradable tradable) {
        SessionNode node = (SessionNode) getRoot();
        return node.findTreeNodeForTradable(tradable);
    }


    /**
     * Return the tradable listener
     */
    TradableListener getTradableListener() {
        return tradableListener;
    }

    public void resortCommodities() {
        SessionNode node = (SessionNode) getRoot();
        node.resortCommodities();
    }

    /**
     * Read by the renderer to paint unselected rows yellow while a search is active.
     */
    public void setSearchApplied(boolean searchApplied) {
        this.searchApplied = searchApplied;
    }

    public boolean isSearchApplied() {
        return searchApplied;
    }
}
