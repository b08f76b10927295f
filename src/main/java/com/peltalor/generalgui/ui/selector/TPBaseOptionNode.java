package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * "Trading pro" style folder of one kind of option of a commodity, the calls or the puts: the options of
 * one subtype (0 calls, 1 puts, as {@link TPPutNode} passes) sorted into delivery month folders, with the
 * daily, weekly and overnight options in their own folders. Used as it is for the calls.
 */
public class TPBaseOptionNode extends BaseDeliveryMonthsNode {
	private static Logger logger = Logger.getLogger(TPBaseOptionNode.class);

	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/** The option subtype of the calls. */
	public static final int CALL = 0;

	/** The option subtype of the puts. */
	public static final int PUT = 1;

	private final String name;

	/**
	 * Constructor.
	 *
	 * @param commodity The commodity of the options.
	 * @param parent The parent tree node (the commodity node).
	 * @param model The selector tree model.
	 * @param nameKey The ui_resources key of the folder's name, e.g. "SelectorPut".
	 * @param optionSubType The subtype of the options shown.
	 */
	public TPBaseOptionNode(Commodity commodity, PatsTreeNode parent, SelectorTreeModel model, String nameKey,
			int optionSubType) {
		super(parent, model, commodity, optionSubType);
		name = getName(nameKey);
	}

	/**
	 * The text of a ui_resources key; the key itself without the "Selector" prefix when the bundle lacks it.
	 */
	static String getName(String nameKey) {
		try {
			return bundle.getString(nameKey);
		}
		catch (MissingResourceException e) {
			logger.warn("No text for " + nameKey + " in ui_resources");
			return nameKey.startsWith("Selector") ? nameKey.substring("Selector".length()) : nameKey;
		}
	}

	public int getOptionSubType() {
		return subType;
	}

	@Override
	public void load() {
		commodity.loadOptions();
	}

	@Override
	public int getLoadState() {
		return commodity.getLoadStateOptions();
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public Comparable getComparable() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof TPBaseOptionNode) {
			TPBaseOptionNode node = (TPBaseOptionNode) o;
			return node.commodity == commodity && node.subType == subType;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (commodity == null ? 0 : commodity.hashCode()) * 31 + subType;
	}
}
