package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.DeliveryMonthsNode;
import com.peltalor.generalgui.ui.selector.PatsTreeNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;

import javax.swing.SwingUtilities;

public class FavouritesDeliveryMonthsNode extends DeliveryMonthsNode implements FavouritesNode {

	private PatsTreeNode node;
	private String actualName;
	private String userDefinedName;

	public FavouritesDeliveryMonthsNode(PatsTreeNode parent, PatsTreeNode node, SelectorTreeModel model, String userDefinedName) {
		super(parent, node.getCommodity(), node.toString(), model);
		this.node = node;
		this.userDefinedName = userDefinedName;
	}

	public PatsTreeNode getActualNode() {
		return node;
	}

	@Override
	public String toString() {
		return (getUserDefinedName() != null ? getUserDefinedName() : getDisplayName());
	}

	public String getName() {
		return commodity.getExchange().getName() + FavouritesNode.SEPERATOR + commodity.getName() + FavouritesNode.SEPERATOR + FavouritesNode.OPTIONS; 
	}

	public String getDisplayName() {
		if (actualName == null) {
			actualName = super.toString() + FavouritesNode.SEPERATOR + commodity.getShortDisplayName() + FavouritesNode.SEPERATOR + commodity.getExchange().getShortDisplayName();
		}
		return actualName;
	}

	public void resetDisplayName() {
		actualName = null;
	}

	public String getUserDefinedName() {
		return userDefinedName;
	}

	public void setUserDefinedName(String name) {
		this.userDefinedName = name;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.nodeChanged(FavouritesDeliveryMonthsNode.this);
			}
		});
	}

	/**
	 * Convenience method to allow for node comparison via the model.
	 * 
	 * @param obj
	 *            the object to compare to
	 * @return true if the object represents the same tradable
	 */
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof FavouritesNode) {
			equals = (node == ((FavouritesNode) obj).getActualNode());
		} else if (obj instanceof PatsTreeNode) {
			equals = (node == obj);
		}
		return equals;
	}

	/**
	 * Convenience method to allow for node comparison via the model.
	 * @return the hash code of the node this node represents
	 */
	public int hashCode() {
		return node.hashCode();
	}
}
