/*
 * Lays out the same remove, move-up and move-down selector buttons as a horizontal panel, led by
 * the selector's add popup button with a rollover border. Four-pixel struts separate the buttons.
 */
package com.peltalor.generalgui.ui.shared;

import com.peltalor.generalgui.ui.comp.DefaultTradableSelector;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.PopupButton;
import com.peltalor.swingext.RolloverBorder;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class SelectorButtonPanel extends JPanel {

    /*
     * Create a SelectorButtonPanel
     */
    public SelectorButtonPanel( DefaultTradableSelector tradableSelector) {
        // Panel setup
        setLayout( new BoxLayout( this, BoxLayout.X_AXIS));
        // Adds padding of 2 pixels above and below and 4 pixels at each side.
        setBorder( BorderFactory.createEmptyBorder( 2, 4, 2, 4));
        putClientProperty( "DisplayRolloverBorderProperty", Boolean.TRUE);

        Insets buttonMargin = new Insets( 0, 1, 0, 1);
        GuiUtils.setMargins( this, buttonMargin);

        // This is the selector's popup button at index 1; its margin is set directly so it matches
        // the one-pixel side margins of the other buttons.
        PopupButton addButton = tradableSelector.getPopupButton( 1);
        addButton.setMargin( buttonMargin);
        addButton.setAlignmentY( 0.5f);
        RolloverBorder.installBorder( addButton);
        add( addButton);

        add( Box.createHorizontalStrut( 4));

        // Each action button is added through addTo and centred with alignment 0.5 so it lines up
        // with the popup button.
        AbstractButton removeButton = tradableSelector.getAction( "RemoveTradableAction").addTo( this);
        removeButton.setAlignmentY( 0.5f);
        
        add( Box.createHorizontalStrut( 4));
        
        AbstractButton upButton = tradableSelector.getAction( "MoveTradableUpAction").addTo( this);
        upButton.setAlignmentY( 0.5f);

        add( Box.createHorizontalStrut( 4));

        AbstractButton downButton = tradableSelector.getAction( "MoveTradableDownAction").addTo( this);
        downButton.setAlignmentY( 0.5f);

        // Under BoxLayout this glue absorbs extra width, keeping the buttons packed at the left.
        add( Box.createHorizontalGlue());
    }


} // SelectorButtonPanel
