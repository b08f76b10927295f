/*
 * Relays a Tradable's shortDisplayName change to the selector tree model so that the node showing
 * it is redrawn on the EDT; other property names and other sources are ignored.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Tradable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

class TradableListener implements PropertyChangeListener {
	private SelectorTreeModel model;

	public TradableListener(SelectorTreeModel model) {
		this.model = model;
	}

	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		String propertyName = propertyChangeEvent.getPropertyName();
		if ("shortDisplayName".equals(propertyName)) {
			Object src = propertyChangeEvent.getSource();
			if (src instanceof Tradable) {
				final Tradable tradable = (Tradable) src;
				// only want to change nodes on the EDT
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The node is looked up only when the Runnable runs, not when the event
						// fires, so it reflects the tree as it stands on the EDT at that moment.
						TreeNode node = model
								.findTreeNodeForTradable(tradable);
						model.nodeChanged(node);
					}
				});
			}
		}
	}
}
