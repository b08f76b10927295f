package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.TriStateCheckBox;

import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * TradableSelectorRenderer that uses a tristate checkbox to show the user if
 * the underlying tree node is selected/deselected and if the sub-nodes are
 * selected/deselected. The tristate checkbox indicates when a sub-node is not
 * matching the parent node state.
 * 
 */
public class CheckedTradableSelectorRenderer extends TriStateCheckBox
    implements TreeCellRenderer {

  /**
   * Resource bundle for component resources.
   */
  private static final ResourceBundle bundle = ResourceBundle
      .getBundle("com.peltalor.generalgui.ui.comp.component_resources");

  /**
   * Constructor
   */
  public CheckedTradableSelectorRenderer() {
    setOpaque(false);
    setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
  }

  /**
   * {@inheritDoc}
   */
  public Component getTreeCellRendererComponent(final JTree tree,
      final Object value, final boolean isSelected, final boolean isExpanded,
      final boolean isLeaf, final int row, final boolean hasFocus) {
    if (value instanceof TreeNode) {
      final TreeNode node = (TreeNode) value;
      // The root node is shown with the root label from the resources
      if (node.getParent() == null) {
        setText(bundle.getString("TradableTreeRoot"));
      } else {
        setText(tree.convertValueToText(
                      value, 
                      isSelected,
                      isExpanded,
                      isLeaf, 
                      row, 
                      hasFocus));
      }
      if (value instanceof CheckedFilteringComponent.CheckedFilterTreeModel.CheckedTreeModelNode) {
        final CheckedFilteringComponent.CheckedFilterTreeModel.CheckedTreeModelNode ctNode =
            (CheckedFilteringComponent.CheckedFilterTreeModel.CheckedTreeModelNode) node;
        int state = 0;
        if (!ctNode.areSubNodesVisible()) {
          state = 1;
        }
        setSelectionType(state);
        setSelected(ctNode.isVisible());
      }
    }
    final Font font = this.getFont();
    if (font == null || !font.equals(tree.getFont())) {
      this.setFont(tree.getFont());
    }
    return this;
  }
}
