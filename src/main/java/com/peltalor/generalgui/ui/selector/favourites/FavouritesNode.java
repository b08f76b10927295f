package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.ui.selector.PatsTreeNode;

/**
 * Interface for nodes that exist in their own favourites form.
 * 
 */
public interface FavouritesNode {
	public final static String STRATEGIES = "Strategies"; //$NON-NLS-1$
	public final static String OPTIONS = "Options"; //$NON-NLS-1$
	public final static String FUTURES = "Futures"; //$NON-NLS-1$
	public final static String DAILY_PROMPTS = "DailyPrompts"; //$NON-NLS-1$
	public final static String SEPERATOR = "/"; //$NON-NLS-1$

	/**
	 * Gets the node that this favourites node represents.
	 * @return the node that this node represents.
	 */
	public PatsTreeNode getActualNode();

	/**
	 * Gets the name to use in the favourites list.
	 * @return the name to be used in the favourites list.
	 */
	public String getDisplayName();

	/**
	 * Gets the name of the node this favourites node represents.
	 * @return the name of the node this favourites node represents.
	 */
	public String getName();

	/**
	 * Resets the display name which can then be fetched and set again. The name may have changed due to events with the node.  
	 */
	public void resetDisplayName();

	/**
	 * Gets the user defined name for the node.
	 * @return the user defined name for the node.
	 */
	public String getUserDefinedName();

	/**
	 * Sets the user defined name for the node.
	 * @param name the new user defined name for the node.
	 */
	public void setUserDefinedName(String name);
}
