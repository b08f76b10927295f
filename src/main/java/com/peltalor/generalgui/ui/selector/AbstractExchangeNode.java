/*
 * Base for tree nodes that each stand for one exchange. It keeps the Exchange and sorts by it. It
 * mirrors a table of chosen entries: an entry leaves the tree when it is added to the table and
 * comes back when it is removed. Subclasses supply the actual add and remove steps and can reuse
 * the child lookup here.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.listener.TableRowEntryEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

public abstract class AbstractExchangeNode
		extends AbstractPatsTreeNode {
	protected final Exchange exchange;

	public AbstractExchangeNode(TreeNode parent, Exchange exchange, SelectorTreeModel model) {
		super(parent, model);
		this.exchange = exchange;
	}

	public Exchange getExchange() {
		return exchange;
	}

	/**
	 * Returning the Exchange itself makes the base compareTo order two exchange nodes with
	 * compareExchanges rather than by commodity name.
	 */
	public Comparable getComparable() {
		return exchange;
	}

	public void tableRowEntryAdded(final TableRowEntryEvent event) {
		// need to remove item from tree
		Object entry = event.getRowEntry();

		if (event.isTradable()) {
			final Tradable tradable = (Tradable) entry;
			removeFromTree(tradable);
		}
		else {
			final Commodity commodity = (Commodity) entry;
			removeFromTree(commodity);
		}
	}

	public void tableRowEntryRemoved(final TableRowEntryEvent event) {
		// need to add item to tree
		Object entry = event.getRowEntry();

		if (event.isTradable()) {
			final Tradable tradable = (Tradable) entry;
			addToTree(tradable, tradable.getCommodity());
		}
		else {
			final Commodity commodity = (Commodity) entry;
			// A commodity entry has no tradable, so null is passed in its place.
			addToTree(null, commodity);
		}
	}

	protected abstract void removeFromTree(Tradable tradable);

	protected abstract void removeFromTree(Commodity commodity);

	protected abstract void addToTree(Tradable tradable, Commodity commodity);

	protected class ExchangeListener
			implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			// Only connectivity status changes refresh this node, and the model call is queued so
			// it runs on the event dispatch thread whatever thread fires the event.
			if ("connectivityStatus".equals(propertyChangeEvent.getPropertyName())) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						model.nodeChanged(AbstractExchangeNode.this);
					}
				});
			}
		}
	}

	protected TradableTreeNode findTreeNodeForTradable(Tradable tradable) {
		TradableTreeNode treeNode = null;
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Object childObj = children.elementAt(i);
				if (childObj instanceof TradableTreeNode) {
					TradableTreeNode tradableTreeNode = (TradableTreeNode) childObj;
					// Matches by identity among direct children only, with no deeper search; null
					// is returned when none matches.
					if (tradableTreeNode.getTradable() == tradable) {
						treeNode = tradableTreeNode;
						break;
					}
				}
			}
		}
		return treeNode;
	}
}
