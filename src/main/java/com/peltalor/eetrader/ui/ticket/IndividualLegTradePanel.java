/*
 * Extends TradePanel with a grid of price spinners below it, one per leg of a strategy tradable.
 * setTradable clears and rebuilds those spinners, and buildGUI must already have created their
 * container. setEnabled passes its flag to the spinners, and getLegPrices reads their current
 * values in leg order.
 */
package com.peltalor.eetrader.ui.ticket;

import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * A trade panel that displays a strategy and its subtradables instead of a strategy alone.
 * The subtradables are shown as PriceSpinnerWithBigButtons. 
 */
public class IndividualLegTradePanel extends TradePanel
{
    private PriceSpinnerWithBigButtons[] legSpinners;
    private JPanel additionalSpinnerPanel;
    
    public IndividualLegTradePanel( ResourceBundle bundle, OrderHandler orderHandler )
    {
        super( bundle, orderHandler, true );
    }

    public void setTradable( Tradable tradable )
    {
        // Old leg spinners are cleared on every call, so a null or non-strategy tradable leaves
        // the grid empty.
        additionalSpinnerPanel.removeAll();
        
        super.setTradable( tradable );
        
        if ( tradable != null && tradable.getType() == Tradable.Type.STRATEGY )
        {
            Strategy s = (Strategy) tradable;
            
            legSpinners = new PriceSpinnerWithBigButtons[ s.getSubObjectCount() ];
            
            AbstractList legs = s.getSubObjects();
            Iterator iter = legs.iterator();
            
            // Zero rows lets GridLayout add rows as needed, with at most 4 columns. For example, 6
            // legs give 4 columns and 2 rows.
            additionalSpinnerPanel.setLayout( new GridLayout( 0, Math.min( legs.size(), 4) ) );
            int i=0;
            
            while ( iter.hasNext() )
            {
                Tradable leg = (Tradable) iter.next();
               
                // labelFont comes from TradePanel. Each spinner is labelled with the leg's short
                // display name and bound to that leg.
                PriceSpinnerWithBigButtons spinner = new PriceSpinnerWithBigButtons( leg.getShortDisplayName(), labelFont, true );
                legSpinners[i] = spinner;
                
                spinner.setTradable( leg );
                additionalSpinnerPanel.add( spinner );
                
                i++;
            }
        }
    }

    public void buildGUI() 
    {
        super.buildGUI();
        
        additionalSpinnerPanel = new JPanel();
        // The grid sits at SOUTH, below the components the base panel lays out.
        add( additionalSpinnerPanel, BorderLayout.SOUTH );
    }
    
    public void setEnabled( boolean b )
    {
        if ( legSpinners != null )
        {
            for ( int i=0; i < legSpinners.length; i++ )
            {
                PriceSpinnerWithBigButtons legSpinner = legSpinners[i]; 
                legSpinner.setEnabled( b );
            }
        }

        super.setEnabled( b );
    }
    
    public ArrayList<Price> getLegPrices()
    {
        ArrayList<Price> prices = new ArrayList<Price>();
    
        // Prices come out in the same order the legs were iterated in setTradable, one for each
        // spinner.
        for ( int i=0; i < legSpinners.length; i++ )
        {
            PriceSpinnerWithBigButtons legSpinner = legSpinners[i]; 
            prices.add( legSpinner.getValue() );
        }
        
        return prices;
    }
}
