/*
 * Renders each list entry by letting DefaultListCellRenderer work out selection colours, alignment
 * and border, then copying them onto one reused PriceLabel that displays the Price at the
 * configured ticks per point. Cell width comes from the text width in the parent's font.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.comp.PriceLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Implement a renderer for a list of prices, shown as price labels
 */
public class PriceTickerListCellRenderer extends DefaultListCellRenderer {
	
	// our parent
	private Component parent;
	
	/**
	 * Construct
	 * @param parent
	 */
	public PriceTickerListCellRenderer(Component parent) {
		this.parent = parent;
	}
	
    /**
     * One label is shared by every cell, so each call must fully reconfigure it before returning
     * it.
     */
    private PriceLabel priceLabel = new PriceLabel();
	/**
	 * Stays 0 until setConstraints is called.
	 */
	private int ticksPerPoint;

	public void setConstraints(int ticksPerPoint) {
		this.ticksPerPoint	= ticksPerPoint;
	}
    /**
     * Configures the shared price label for the price at the specified index.
     *
     * @return the price label
     */
    @Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
        // The superclass label is used only as a source of styling and is never returned.
        JLabel label = (JLabel)super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
        // The list must hold Price objects, because any other value fails this cast.
        priceLabel.setPrice((Price)value, ticksPerPoint);
        priceLabel.setForeground(label.getForeground());
        priceLabel.setBackground(label.getBackground());
        priceLabel.setFont(parent.getFont());
        priceLabel.setHorizontalAlignment(label.getHorizontalAlignment());
        priceLabel.setBorder(label.getBorder());
        FontMetrics fmet = super.getFontMetrics(parent.getFont());
        Dimension dim = priceLabel.getPreferredSize();
        int width = (int)dim.getWidth();
        // The width is the text width plus 25 pixels of padding, so 60-pixel text gives 85. With
        // null text the label's own preferred width is kept.
        if(priceLabel.getText() != null){
	        width = fmet.stringWidth(priceLabel.getText())+25;
        }       
        priceLabel.setPreferredSize(new Dimension(width,fmet.getHeight()));
        // Only selected rows are opaque, so the background colour is painted just for the
        // selection.
        priceLabel.setOpaque(isSelected);
        return priceLabel;
    }

    public void setParent(Component parent) {
    	this.parent = parent;
	}
    
    public void dispose(){
    	priceLabel.dispose();
    }
}
