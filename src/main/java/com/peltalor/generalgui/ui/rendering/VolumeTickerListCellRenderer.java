/*
 * Renders list entries through a single reused label. DefaultListCellRenderer works out colours,
 * alignment and border, and these are copied onto the label, whose font comes from the parent
 * component.
 */
package com.peltalor.generalgui.ui.rendering;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class VolumeTickerListCellRenderer extends DefaultListCellRenderer {
	private Component parent;
	
    public VolumeTickerListCellRenderer(Component parent) {
    	this.parent = parent;
    }
    
    /**
     * One label serves every cell, so each call must set all of its properties again.
     */
    private JLabel volumeLabel = new JLabel();
    
	public Component getListCellRendererComponent(JList list, Object value, 
			int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		volumeLabel.setText(value.toString());
		volumeLabel.setForeground(label.getForeground());
		volumeLabel.setBackground(label.getBackground());
		// The font comes from the parent component, not from the list, and follows setParent
		// changes.
		volumeLabel.setFont(parent.getFont());
		volumeLabel.setHorizontalAlignment(label.getHorizontalAlignment());
		volumeLabel.setBorder(label.getBorder());
		// Opaque only when selected, so the selection background is painted while other rows let
		// the list show through.
		volumeLabel.setOpaque(isSelected);
		
		return volumeLabel;
	}
	
	public void setParent(Component parent) {
		this.parent = parent;
	}
	
	public void dispose() {
	}
}
