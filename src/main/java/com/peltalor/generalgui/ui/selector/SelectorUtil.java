/*
 * Static helpers for the selector tree. They cover a binary search for a sorted insertion index,
 * and a notifier that reports changed child indices to a DefaultTreeModel on the Swing event
 * thread. They also build commodity nodes filtered by search text and selector type. The rest are
 * predicates that class commodities and tradables as futures or options, favourites or expired,
 * based on a commodity's per-type tradable lists and on strategy categories.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableSearcher;
import com.peltalor.generalgui.ui.selector.favourites.FavouritesRootNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

public class SelectorUtil {
	private static Logger logger = Logger.getLogger(SelectorUtil.class);

	/**
	 * Find where the given object should be inserted into the list of sorted objects.
	 *
	 * @param objects The objects collection.
	 * @param object The object to be inserted.
	 *
	 * @return the position at which the object should be inserted.
	 */
	public static int findObjectInsertionIndex(List objects, Comparable object) {
		// Natural-order adapter; a null element or object throws inside compare, which the general
		// overload logs and then treats as equal.
		return findObjectInsertionIndex(objects, object, new Comparator<Comparable>() {
			@Override
			public int compare(Comparable o1, Comparable o2) {
				return o1.compareTo(o2);
			}
		});
	}

	/**
	 * Find where the given object should be inserted into the list of sorted objects.
	 *
	 * @param objects The objects collection.
	 * @param object The object to be inserted.
	 *
	 * @return the position at which the object should be inserted.
	 */
	public static int findObjectInsertionIndex(List objects, Object object, Comparator comparator) {
		int listSize = objects.size();

		// if list is empty then return 0
		if (listSize == 0) {
			return 0;
		}

		// Binary search over l..h; normally l ends at the first element not sorting before object.
		// Example: list 10,20,30 and object 25: i=1 gives 20<25 so l=2; i=2 gives 30>25 so h=1;
		// the loop ends and 2 is returned.
		int l = 0;
		int h = listSize - 1;

		while (l <= h) {

			// use middle element
			int i = (l + h) >> 1;

			Object compareItem = objects.get(i);
			int diff = 0;
			// If the comparator throws, diff stays 0, so the element is handled as an equal one.
			try {
				diff = comparator.compare(compareItem, object);
			}
			catch (Exception ex) {
				logger.error("compareItem = " + compareItem + ", object = " + object + ", i = " + i, ex);
			}

			if (diff < 0) {
				l = i + 1;
			}
			else {
				h = i - 1;
				// An equal but distinct element ends the loop at once with l = i, placing the
				// object just before it; the same instance keeps searching leftwards via h = i -
				// 1.
				if (diff == 0) {
					// only end loop if the object is the same
					if (object != compareItem) {
						l = i;
					}
				}
			}
		}
		return l;
	}

	public static void modelChanged(int insertionPoint, int size, DefaultTreeModel model, TreeNode node) {
		// Nothing is reported unless at least two positions exist from insertionPoint to size - 1;
		// e.g. insertionPoint 2 and size 5 give indices 2, 3, 4.
		if (insertionPoint + 1 < size) {
			int[] indices = new int[size - insertionPoint];
			int i = 0;
			int j = insertionPoint;
			for (int s = indices.length; i < s; ++i, ++j) {
				indices[i] = j;
			}
			ModelChanger modelChanger = new ModelChanger(indices, model, node);
			// Swing tree models must change on the event dispatch thread, so the changer runs
			// inline there and is queued with invokeLater from any other thread.
			if (SwingUtilities.isEventDispatchThread()) {
				modelChanger.run();
			}
			else {
				SwingUtilities.invokeLater(modelChanger);
			}
		}
	}

	public static Vector<TPCommodityNode> getCommodityNodes(List<Commodity> commodities, final AbstractPatsTreeNode parent, final SelectorTreeModel model) {
		Vector<TPCommodityNode> commodityNodes = new Vector<TPCommodityNode>();

		// Element 1 holds the commodity search text; the array needs at least two entries with a
		// non-null element 1.
		String searchCriteria[] = model.getSearchCriteria();
		boolean doFilter = isValidCommoditySearch(searchCriteria);
		for (Commodity commodity : commodities) {
			TPCommodityNode node = null;

			// Commodities without tradables never get a node; a non-blank search also drops names
			// that do not match, and createCommodityNodes can still return null for the selector
			// type.
			if (commodity.getTradables().getSize() > 0) {
				if (doFilter) {
					if (TradableSearcher.matches(commodity.getShortDisplayName(), searchCriteria[1])) {
						node = createCommodityNodes(parent, model, commodity);
					}
				}
				else {
					node = createCommodityNodes(parent, model, commodity);
				}
			}
			if (node != null) {
				commodityNodes.addElement(node);
			}
		}

		Collections.sort(commodityNodes, BaseParentTreeNode.COMPARATOR);
		return commodityNodes;
	}

	private static TPCommodityNode createCommodityNodes(AbstractPatsTreeNode parent, SelectorTreeModel model, Commodity commodity) {
		// The strategies selector keeps only commodities with strategy tradables, the options
		// selector only those without, and any other selector keeps all.
		if (model.getSelectorType() == SelectorTreeModel.SelectorType.STRATEGIES) {
			if (hasStrategies(commodity)) {
				return new TPCommodityNode(parent, commodity, model);
			}
		}
		else if (model.getSelectorType() == SelectorTreeModel.SelectorType.OPTIONS) {
			if (!hasStrategies(commodity)) {
				return new TPCommodityNode(parent, commodity, model);
			}
		} else {
			return new TPCommodityNode(parent, commodity, model);
		}
		return null;
	}

	private static boolean hasStrategies(Commodity commodity) {
		ListModel<Tradable> strategies = commodity.getTradables(Tradable.Type.STRATEGY);
		if(strategies!=null && strategies.getSize()!=0){
			return true;
		} else{
			return false;
		}
	}

	private static boolean isValidCommoditySearch(String[] searchCriteria) {
		return searchCriteria[1].trim().length() > 0;
	}

	/**
	 * Returns null unless the commodity has settlement tradables, so callers must check the
	 * result.
	 */
	public static TPCommodityNode getSettlementNode(Commodity commodity, final AbstractPatsTreeNode parent, final SelectorTreeModel model) {

		if(isTradableTypeExists(Tradable.Type.SETTLEMENT, commodity)) {
			TPCommodityNode settlementNode = new TPCommodityNode(parent, commodity, model);
			return settlementNode;
		}
		return null;
	}

	public static Vector<Tradable> getAllTradables(Exchange exchange) {
		ListModel tradables = exchange.getTradables();
		Set<Tradable> all = new HashSet<Tradable>();

		// A null list model yields null rather than an empty vector; the HashSet drops duplicates
		// and does not keep the exchange's order.
		if (tradables == null) {
			return null;
		}
		else {
			for (int i = 0; i < tradables.getSize(); i++) {
				Tradable t = (Tradable) tradables.getElementAt(i);
				all.add(t);
			}
		}
		return new Vector<Tradable>(all);
	}

	private static boolean isLME(Commodity commodity, AbstractPatsTreeNode treeNode) {
		// Only exchanges with LME behaviour qualify, and then only with daily prompts, cash,
		// futures or futures-type strategies.
		if(commodity.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME) {
			return isTradableTypeExists(Tradable.Type.DAILY_PROMPTS, commodity) || isTradableTypeExists(Tradable.Type.CASH, commodity) ||
			isTradableTypeExists(Tradable.Type.FUTURE, commodity) || isFutureStrategiesExists(commodity);
		}
		return false;
	}

	private static boolean isTradableTypeExists(Tradable.Type type, Commodity commodity) {
		ListModel<Tradable> tradables = commodity.getTradables(type);
		return tradables.getSize() > 0;
	}

	private static boolean isFutureStrategiesExists(Commodity commodity) {
		ListModel<Strategy> strategies = commodity.getTradables(Tradable.Type.STRATEGY);
		boolean hasStrategies = false;
		for (int i = 0; strategies != null && i < strategies.getSize(); i++) {
			Strategy strategy = strategies.getElementAt(i);
			// The first strategy with FUTURES or INTER_COMMODITY category is enough; the loop
			// stops there.
			if (strategy.hasCategory(Strategy.StrategyCategory.FUTURES) || strategy.hasCategory(Strategy.StrategyCategory.INTER_COMMODITY)) {
				hasStrategies = true;
				break;
			}
		}
		return hasStrategies;
	}

	public static boolean isFuturesCommodity(Commodity commodity, AbstractPatsTreeNode treeNode) {
		return	isLME(commodity, treeNode) ||
				isTradableTypeExists(Tradable.Type.FUTURE, commodity) ||
				isFutureStrategiesExists(commodity);
	}

	private static boolean isOptionStrategiesExists(Commodity commodity) {
		ListModel<Strategy> strategies = commodity.getTradables(Tradable.Type.STRATEGY);
		boolean hasStrategies = false;
		for (int i = 0; strategies != null && i < strategies.getSize(); i++) {
			Strategy strategy = strategies.getElementAt(i);
			if (strategy.hasCategory(Strategy.StrategyCategory.OPTIONS) ||
				strategy.hasCategory(Strategy.StrategyCategory.VOLATILITY) ||
				strategy.getStrategyType() == 71) {
				hasStrategies = true;
				break;
			}
		}
		return hasStrategies;
	}

	public static boolean isOptionsCommodity(Commodity commodity, AbstractPatsTreeNode treeNode) {
		boolean strategiesSelector = treeNode.model.getSelectorType() == SelectorTreeModel.SelectorType.STRATEGIES;
		// && binds tighter than ||, so plain OPTION tradables count only outside the strategies
		// selector, while option strategies count in every selector.
		return	!strategiesSelector && isTradableTypeExists(Tradable.Type.OPTION, commodity) ||
				isOptionStrategiesExists(commodity);
	}

	public static boolean isFavouritesNode(PatsTreeNode node) {
		boolean isFavouritesNode = false;
		if (node instanceof AbstractPatsTreeNode) {
			// The first element of the path is the tree root; nodes not derived from
			// AbstractPatsTreeNode give false.
			TreeNode[] nodes = ((AbstractPatsTreeNode)node).getPath();
			if (nodes[0] instanceof FavouritesRootNode) {
				isFavouritesNode = true;
			}
		}
		return isFavouritesNode;
	}

	public static boolean isFuturesTradable(Tradable t) {
		// Per-tradable form of the futures test: FUTURE, CASH or DAILY_PROMPTS type, or a strategy
		// with FUTURES or INTER_COMMODITY category.
		if (t.getType() == Tradable.Type.FUTURE || t.getType() == Tradable.Type.CASH || t.getType() == Tradable.Type.DAILY_PROMPTS) {
			return true;
		}
		else if (t instanceof Strategy) {
			Strategy st = (Strategy) t;
			return (st.hasCategory(Strategy.StrategyCategory.FUTURES) || st.hasCategory(Strategy.StrategyCategory.INTER_COMMODITY));
		}
		return false;
	}

	public static boolean isOptionsTradable(Tradable t) {
		if (t.getType() == Tradable.Type.OPTION) {
			return true;
		}
		else if (t instanceof Strategy) {
			Strategy st = (Strategy) t;
			return	st.getStrategyType() == 71 ||
					st.hasCategory(Strategy.StrategyCategory.OPTIONS) ||
					st.hasCategory(Strategy.StrategyCategory.VOLATILITY);
		}
		return false;
	}

	/**
	 * A TradableTreeNode is unwrapped to its tradable and checked again; any other object, null
	 * included, counts as expired.
	 */
	public static boolean isTradableExpired(Object removedChild) {
		if (removedChild instanceof Tradable) {
			Tradable tradable = (Tradable)removedChild;
			return tradable.getExpiryStatus() == ExpiryStatus.EXPIRED;
		}
		else if (removedChild instanceof TradableTreeNode) {
			TradableTreeNode treeNode = (TradableTreeNode)removedChild;
			return isTradableExpired(treeNode.getTradable());
		}
		return true;
	}
}
