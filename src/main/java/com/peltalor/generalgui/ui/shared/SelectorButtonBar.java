/*
 * Builds a rollover toolbar with remove, move-up and move-down buttons made from the named actions
 * of a tradable selector, so clicking a button runs that selector's action.
 */
package com.peltalor.generalgui.ui.shared;

import com.peltalor.generalgui.ui.comp.DefaultTradableSelector;
import com.peltalor.swingext.GuiUtils;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JToolBar;

public class SelectorButtonBar extends JToolBar {

	 private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

	    public SelectorButtonBar( DefaultTradableSelector tradableSelector) {
	        // ToolBar setup
	        setRollover( true);
	        // The margin is one pixel left and right and none above and below, which keeps the
	        // buttons tight.
	        Insets buttonMargin = new Insets( 0, 1, 0, 1);
	        GuiUtils.setMargins( this, buttonMargin);
	        
	        add( Box.createHorizontalStrut( 4));

	        // addTo puts a button for the named action on this bar and returns it so it can be
	        // styled.
	        AbstractButton removeButton = tradableSelector.getAction( "RemoveTradableAction").addTo( this);
	        // Centres the button vertically in the bar's row.
	        removeButton.setAlignmentY( 0.5f);
	        removeButton.setRolloverEnabled( true);
	        removeButton.setFocusPainted( false);
	        
	        add( Box.createHorizontalStrut( 4));
	        
	        AbstractButton upButton = tradableSelector.getAction( "MoveTradableUpAction").addTo( this);
	        upButton.setAlignmentY( 0.5f);
	        upButton.setRolloverEnabled( true);
	        upButton.setFocusPainted( false);

	        add( Box.createHorizontalStrut( 4));

	        AbstractButton downButton = tradableSelector.getAction( "MoveTradableDownAction").addTo( this);
	        downButton.setAlignmentY( 0.5f);
	        downButton.setRolloverEnabled( true);
	        downButton.setFocusPainted( false);
	        // Trailing glue takes the spare width so the buttons stay at the left.
	        add( Box.createHorizontalGlue());
	    }

} // SelectorButtonBar
