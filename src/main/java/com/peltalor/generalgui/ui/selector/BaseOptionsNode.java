package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

import javax.swing.tree.TreeNode;

/**
 * This is the base class for nodes which represent a commodity with tradables sorted by option types. It handles the insertion
 * and deletion in a nicely ordered manner.
 */
public abstract class BaseOptionsNode extends BaseParentTreeNode {

    protected int subType = -1;

    /**
     * Constructor has protected access so it can only be created by subclasses.
     *  @param parent    The parent TreeNode.
     * @param model     The Models for the tree.
     */
    protected BaseOptionsNode(PatsTreeNode parent, SelectorTreeModel model) {
        super(parent, model);
    }

    /**
     * Constructor has protected access so it can only be created by subclasses that want to limit option
     * subtype.
     *  @param parent    The parent TreeNode.
     * @param model     The Models for the tree.
     * @param subType The subType of the options contained in this node. -1 if we want all options.
     */
    protected BaseOptionsNode(PatsTreeNode parent, SelectorTreeModel model, int subType) {
        super(parent, model);
        this.subType = subType;
    }

    protected OptionsCollectionNode getOptionsCollectionNode(Tradable t) {
        Option option = (Option) t;
        int optionSubType = option.getSubtype();
        Option.OptionType optionType = option.getOptionType();
        DeliveryMonth month = option.getDeliveryMonth();
        for (TreeNode treeNode : children) {
            if (treeNode instanceof OptionsCollectionNode) {
                OptionsCollectionNode node = (OptionsCollectionNode) treeNode;
                if (node.commodity.equals(this.commodity) && node.getMonth().equals(month)) {
                    if(node.getOptionType() == optionType && (node.getOptionSubType() < 0 || node.getOptionSubType() == optionSubType)){
                        return node;
                    }
                }
            }
        }

        return null;
    }

    public void createChildNode(Tradable t) {
        OptionsCollectionNode  collectionNode = getOptionsCollectionNode(t);
        if (collectionNode == null) {
            collectionNode = (OptionsCollectionNode) createNodeFor(((Option) t).getDeliveryMonth());
        }

        insertChildNode(collectionNode, true);
        collectionNode.insertChildNode(t, true);
    }

    protected TreeNode createNodeFor(DeliveryMonth month) {
        return new OptionsCollectionNode(this, commodity, month, model, getOptionType(), subType, getNodeName(month));
    }

    protected String getNodeName(DeliveryMonth month) {
        return month.getShortDisplayName();
    }

    protected Option.OptionType getOptionType(){
        return Option.OptionType.STANDARD_OPTION;
    }
}
