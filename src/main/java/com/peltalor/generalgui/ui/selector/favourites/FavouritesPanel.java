/*
 * Persists the favourites list to Java Preferences and rebuilds it from them, resolving each
 * stored path against the main selector tree. saveState writes one child preference node per
 * top-level favourite, keyed "favouriteNodes" plus its index, holding the node's slash-separated
 * name and optional user-defined name, then records the count. loadState reads that count back and
 * splits each stored name on the separator. It looks up the exchange, commodity and tradable type
 * through the reference data and the session tree, and hands each match to the user favourites
 * with its saved label. The segment order it reads depends on whether the trading-pro branding
 * style is enabled.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.CommodityNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorPanel;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.SessionNode;
import com.peltalor.generalgui.ui.selector.TPExchangeNode;
import com.peltalor.generalgui.ui.selector.TPFuturesNode;
import com.peltalor.generalgui.ui.selector.TPOptionsNode;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;

import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JTree;

/**
 * Panel to show favourites. Favourites are user defined references to tradables.
 * 
 */
public class FavouritesPanel extends SelectorPanel implements TabComponentHolder {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources"); //$NON-NLS-1$

	/**
	 * Keys and child-node prefix shared by saveState and loadState; changing any of them makes
	 * previously saved favourites unreadable.
	 */
	private static final String FAVOURITES_NODES = "favouriteNodes"; //$NON-NLS-1$
	private static final String ACTUAL_NAME = "actualName"; //$NON-NLS-1$
	private static final String USER_DEFINED_NAME = "userDefinedName"; //$NON-NLS-1$
	private static final String NODES_COUNT = "nodesCount"; //$NON-NLS-1$
	
	private String name;

	private JTree mainSelectorTree;

	/**
	 * Constructor.
	 * 
	 * @param mainSelectorTree
	 *            the main selector tree used to look up the favourite nodes.
	 */
	public FavouritesPanel(JTree mainSelectorTree) {
		super(false, SelectorTreeModel.SelectorType.FAVOURITES);
		this.mainSelectorTree = mainSelectorTree;
		name = bundle.getString("SelectorFavouritesTabName"); //$NON-NLS-1$
		// Shows expand handles for the favourites placed directly under the root.
		selectorTree.setShowsRootHandles(true);
	}

	public JComponent getComponent() {
		return this;
	}

	public String getName() {
		return name;
	}

	public void loadState(Preferences node) throws BackingStoreException {

		// A missing count reads as 0, so nothing is loaded; entries stored at indexes at or above
		// the count are never read.
		int nodesCount = node.getInt(NODES_COUNT, 0);
		
		boolean isTradingPro = Branding.isTradingProStyleEnabled();

		if (nodesCount > 0) {
			for (int i = 0; i < nodesCount; i++) {

				Preferences ungroupedTradableNode = node.node(FAVOURITES_NODES + i);

				String definedName = ungroupedTradableNode.get(USER_DEFINED_NAME, null);
				String nodeName = ungroupedTradableNode.get(ACTUAL_NAME, null);

				// Each entry is resolved inside its own try, so a lookup or cast that fails for
				// one stored name is logged and the loop moves on to the next entry.
				try {
					// Entries are only resolved when the main tree's root is a SessionNode;
					// otherwise every entry is skipped without logging.
					if (nodeName != null && mainSelectorTree.getModel().getRoot() instanceof SessionNode) {
						RefDataManager refDataManager = SessionContext.getSessionContext().getSession().getRefDataManager();
						UserFavourites userFavourites = SessionContext.getSessionContext().getUserFavourites();
						SessionNode sessionNode = (SessionNode) mainSelectorTree.getModel().getRoot();

						String[] nodeInfo = nodeName.split(FavouritesNode.SEPERATOR);

						if (nodeInfo.length > 0) {
							PatsTreeNode nodeToAdd = null;
							Exchange exchange = refDataManager.getExchange(nodeInfo[0]);

							Commodity commodity = null;
							String type = null;

							// For example, a trading-pro name with two segments such as
							// "X/Options" leaves commodity null and type "Options", so the
							// exchange node is found and then its OPTION child.
							if (isTradingPro) {
								// 0: Exchange
								// 1: Type (Futures, Options, Daily Prompts)
								// 2: Commodity

								if (nodeInfo.length > 2) {
									commodity = exchange.getCommodity(nodeInfo[2]);
								}
								if (nodeInfo.length > 1) {
									type = nodeInfo[1];
								}

								if (commodity != null) {
									nodeToAdd = sessionNode.findTreeNodeForExchange(exchange);
									nodeToAdd = ((TPExchangeNode) nodeToAdd).findTreeNodeForType(getNodeType(type));

									if (nodeToAdd instanceof TPFuturesNode) {
										nodeToAdd = ((TPFuturesNode) nodeToAdd).findTreeNodeForCommodity(commodity);
									} else if (nodeToAdd instanceof TPOptionsNode) {
										nodeToAdd = ((TPOptionsNode) nodeToAdd).findTreeNodeForCommodity(commodity);
									}
								} else if (type != null) {
									nodeToAdd = sessionNode.findTreeNodeForExchange(exchange);
									nodeToAdd = ((TPExchangeNode) nodeToAdd).findTreeNodeForType(getNodeType(type));
								} else if (exchange != null) {
									nodeToAdd = sessionNode.findTreeNodeForExchange(exchange);
								}
							} else {

								// 0: Exchange
								// 1: Commodity
								// 2: Type (Futures, Options, Daily Prompts)

								if (nodeInfo.length > 2) {
									type = nodeInfo[2];
								}
								if (nodeInfo.length > 1) {
									commodity = exchange.getCommodity(nodeInfo[1]);
								}

								// Under the other layout a three-segment name like "X/Y/Futures"
								// sets type, so the commodity node is found, its children are
								// loaded before the search, and its FUTURE child is returned.
								if (type != null) {
									nodeToAdd = sessionNode.findTreeNodeForCommodity(commodity);
									((CommodityNode) nodeToAdd).loadChildren();

									nodeToAdd = ((CommodityNode) nodeToAdd).findTreeNodeForType(getNodeType(type));

								} else if (commodity != null) {
									nodeToAdd = sessionNode.findTreeNodeForCommodity(commodity);
								} else if (exchange != null) {
									nodeToAdd = sessionNode.findTreeNodeForExchange(exchange);
								}
							}

							// A path that resolves to no node is dropped without logging.
							if (nodeToAdd != null) {
								userFavourites.addToFavourites(nodeToAdd, definedName);
							}
						}
					}
				} catch (Exception e) {
					logger.error("Failed to load favourites node: " + nodeName);
				}
			}
		}
	}

	public void saveState(Preferences node) throws BackingStoreException {
		if (selectorTree.getModel().getRoot() instanceof FavouritesRootNode) {
			FavouritesRootNode fRootNode = (FavouritesRootNode) selectorTree.getModel().getRoot();
			for (int i = 0; i < fRootNode.getChildCount(); i++) {
				Preferences userFavouritesNode = node.node(FAVOURITES_NODES + i);
				FavouritesNode fNode = (FavouritesNode) fRootNode.getChildAt(i);
				userFavouritesNode.put(ACTUAL_NAME, fNode.getName());
				// Removing the key when there is no label stops a label stored by an earlier save
				// under the same index from being read back.
				if (fNode.getUserDefinedName() != null) {
					userFavouritesNode.put(USER_DEFINED_NAME, fNode.getUserDefinedName());
				} else {
					userFavouritesNode.remove(USER_DEFINED_NAME);
				}
				userFavouritesNode.flush();
			}
			// Written after all entries, so loadState reads exactly the entries this save
			// produced.
			node.putInt(NODES_COUNT, fRootNode.getChildCount());
		}
	}

	/**
	 * Maps the stored type segment to a Tradable.Type; a segment matching none of the four
	 * constants yields null.
	 */
	private Tradable.Type getNodeType(String type) {
		Tradable.Type nodeType = null;
		if (type.equals(FavouritesNode.FUTURES)) {
			nodeType = Tradable.Type.FUTURE;
		} else if (type.equals(FavouritesNode.OPTIONS)) {
			nodeType = Tradable.Type.OPTION;
		} else if (type.equals(FavouritesNode.DAILY_PROMPTS)) {
			nodeType = Tradable.Type.DAILY_PROMPTS;
		} else if (type.equals(FavouritesNode.STRATEGIES)) {
			nodeType = Tradable.Type.STRATEGY;
		}
		return nodeType;
	}
}
