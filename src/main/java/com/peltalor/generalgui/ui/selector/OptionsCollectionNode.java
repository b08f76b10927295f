package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Option;
import com.peltalor.util.Filter;
import com.peltalor.util.MappedListModel;

import javax.swing.ListModel;

/**
 * The folder of the options of one delivery month (or week) of a commodity, limited to one option
 * type (standard, daily, overnight) and optionally to one option subtype (e.g. the calls or the puts).
 * The folder is named after the month unless a name is given.
 */
public class OptionsCollectionNode extends CollectionNode {

	private final DeliveryMonth month;

	private final Option.OptionType optionType;

	/** The option subtype shown, -1 for all. */
	private final int optionSubType;

	/** The month's options of this type and subtype; built once so that the indices of its events stay valid. */
	private MappedListModel options;

	/**
	 * Constructor for all the options of one type in a month.
	 */
	public OptionsCollectionNode(PatsTreeNode parent, Commodity commodity, DeliveryMonth month,
			SelectorTreeModel model, Option.OptionType optionType) {
		this(parent, commodity, month, model, optionType, -1, month.getShortDisplayName());
	}

	/**
	 * Constructor for the options of one type and subtype in a month.
	 */
	public OptionsCollectionNode(PatsTreeNode parent, Commodity commodity, DeliveryMonth month,
			SelectorTreeModel model, Option.OptionType optionType, int optionSubType) {
		this(parent, commodity, month, model, optionType, optionSubType, month.getShortDisplayName());
	}

	/**
	 * Constructor for all the options of one type in a month, shown under the given name.
	 */
	public OptionsCollectionNode(PatsTreeNode parent, Commodity commodity, DeliveryMonth month,
			SelectorTreeModel model, Option.OptionType optionType, String name) {
		this(parent, commodity, month, model, optionType, -1, name);
	}

	/**
	 * Constructor.
	 *
	 * @param parent The parent tree node.
	 * @param commodity The commodity of the options.
	 * @param month The delivery month (or week) of the options.
	 * @param model The selector tree model.
	 * @param optionType The type of the options shown.
	 * @param optionSubType The subtype of the options shown, -1 for all.
	 * @param name The name of the folder.
	 */
	public OptionsCollectionNode(PatsTreeNode parent, Commodity commodity, DeliveryMonth month,
			SelectorTreeModel model, Option.OptionType optionType, int optionSubType, String name) {
		super(parent, commodity, name != null ? name : month.getShortDisplayName(), model);
		this.month = month;
		this.optionType = optionType;
		this.optionSubType = optionSubType;
	}

	public DeliveryMonth getMonth() {
		return month;
	}

	public Option.OptionType getOptionType() {
		return optionType;
	}

	public int getOptionSubType() {
		return optionSubType;
	}

	@Override
	protected synchronized ListModel getTradables() {
		if (options == null) {
			options = new MappedListModel(month.getOptions());
			options.setFilter(new Filter() {
				public boolean accepts(Object obj) {
					// removed options and the search criteria are checked by canAdd as the nodes are made
					if (obj instanceof Option) {
						Option option = (Option) obj;
						return option.getOptionType() == optionType &&
							(optionSubType < 0 || option.getSubtype() == optionSubType);
					}
					return false;
				}
			});
		}
		return options;
	}

	@Override
	public void load() {
		commodity.loadOptions();
	}

	@Override
	public int getLoadState() {
		return commodity.getLoadStateOptions();
	}

	/**
	 * Folders are ordered by their months.
	 */
	@Override
	public Comparable getComparable() {
		return month;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof OptionsCollectionNode) {
			OptionsCollectionNode node = (OptionsCollectionNode) o;
			return node.getClass() == getClass() &&
				node.commodity == commodity &&
				node.month.equals(month) &&
				node.optionType == optionType &&
				node.optionSubType == optionSubType &&
				node.name.equals(name);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return month.hashCode() * 31 + optionType.hashCode() + optionSubType;
	}
}
