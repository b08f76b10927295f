package com.peltalor.generalgui.ui.rendering;

import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This class extends {@link javax.swing.tree.DefaultTreeCellRenderer} to render
 * nodes without icons, labelling the root and blank nodes from the resource bundle.
 *
 */
public class TradableSelectorRenderer extends DefaultTreeCellRenderer {
    /** The bundle of resources used for display */
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

    private static final String BLANK_LINE = bundle.getString("BlankLine");

    /**
	 * Construct
	 */
	public TradableSelectorRenderer() {
         init();
	}

    /**
     * Returns the default cell-renderer component.
     * 
     * @param tree      The JTree holding the node to be rendered.
     * @param value     The data object of the node being rendered.
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree,
						  Object value,
						  boolean isSelected,
						  boolean isExpanded,
						  boolean isLeaf,
						  int row,
                          boolean hasFocus) {

                // Get the default JLabel
                JLabel label = (JLabel)
                    super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);

                if( value instanceof DefaultMutableTreeNode) {
                    
                    // Expand any blank lines, and replace "ROOT" with something more appropriate
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
                    if ((node.getParent() == null) && (label.getText().equals("ROOT")))
                    {
                        label.setText(bundle.getString("TradableTreeRoot"));
                    }
                    else if( node.getUserObject() == null) {
                        label.setText(BLANK_LINE);
                    }
                }

				Font font = getFont();
				if(font == null || !font.equals(tree.getFont())) setFont(tree.getFont());
				
                return label;
    }

    /**
     * init
     */
    protected void init(){
        // No icons
        setIcon( null);
        setLeafIcon( null);
        setClosedIcon( null);
        setDisabledIcon( null);
        setOpenIcon( null);
    }

}
