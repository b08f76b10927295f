/*
 * Shows a price ticker popup for a tradable and turns a left or right selection in it into a trade
 * action. displayTicker stores the two TradeInitiators and checks orderHandler.canTrade. It then
 * picks buy or sell ticker settings from the left initiator's side and shows the PriceTicker with
 * this object as its listener. The ticker's commands reach handleTickerPriceSelection, which
 * selects the tradable on the handler and schedules the chosen initiator's action on the Swing
 * event thread against the active desktop. Subclasses decide how an OrderException is reported.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * This class handles the display of ticker selection windows and activates the trade action
 * chosen from the ticker.
 */
public abstract class TradingPriceTicker implements ActionListener 
{
    public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2005";
	private Tradable tickerTradable;
	private TradeInitiator leftClick;
	private TradeInitiator rightClick;
    private OrderHandler orderHandler;
    private PriceTicker priceTicker;
    
    /**
     * "ValueSelected" runs the left initiator and "ValueRightSelected" the right one; any other
     * command is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand() == "ValueSelected") {
            //left selected
        	handleTickerPriceSelection(true);

        }
        
        if(e.getActionCommand() == "ValueRightSelected") {
            //right selected
        	handleTickerPriceSelection(false);
        }
    }
    
    public TradingPriceTicker(OrderHandler orderHandler)
    {
    	this.orderHandler = orderHandler;
    }
    
	public void displayTicker(Component comp, 
                           Rectangle rect, 
                           Tradable tradable,
                           Price price,
                           TradeInitiator leftClick, TradeInitiator rightClick) {
		
		this.leftClick = leftClick;
		this.rightClick = rightClick;
        // The initiators are already replaced at this point, but when trading is refused the
        // previous ticker and tradable are left untouched.
        if (!orderHandler.canTrade(tradable, price, leftClick)){	
            return;
        }
        
        // Only the left initiator's side chooses the ticker; any value other than BUY takes the
        // sell settings.
        BuySell buySell = leftClick.getBuySell(orderHandler); 
        int location,initialSelectPosition;
        PriceTicker.TickerType tickerType;
        if(buySell == BuySell.BUY){
            location = 4;
            initialSelectPosition = 1;
            tickerType = PriceTicker.TickerType.BUY_TICKER;
        }
        
        else{
            location = 2;
            initialSelectPosition = 3;
            tickerType = PriceTicker.TickerType.SELL_TICKER;
        }
        
        tickerTradable = tradable;
        // The ticker is kept so activate can read its price and parent, and so dispose and hide
        // can reach it.
        priceTicker = PriceTicker.show(comp, rect, location, initialSelectPosition, price, tradable, tickerType, this);
	}	
	
	
    protected void handleTickerPriceSelection(boolean left)
    {
        if(tickerTradable != null && orderHandler != null) {     	
        	Tradable oldTradable = orderHandler.getSelectedTradable();
            orderHandler.setSelectedTradable(tickerTradable, false);
            // Compares references, so the default trader account is checked again only when a
            // different tradable instance becomes selected.
            if (oldTradable != this.tickerTradable) {
            	orderHandler.checkDefaultTraderAccount();                
            }
            if (left && leftClick != null) {
            	activate(leftClick);
            }
            if (!left && rightClick != null) {
            	activate(rightClick);
            }
        }
        // Cleared on every call, so a second selection without a new displayTicker call does
        // nothing.
        tickerTradable = null;   
    }

    private void activate(final TradeInitiator initiator) {
        // The desktop is captured now, so the action activates on the desktop that was active when
        // the selection was made, even if another becomes active before the runnable runs.
        final Desktop activeDesk = DesktopController.getInstance().getActiveDesktop();
        activeDesk.setTickerSelectedWindow(this.priceTicker.getParentComponent());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               	try
            	{
				    // The price is read from the ticker when the runnable runs; an OrderException
				    // from building or activating the action goes to the subclass handler.
				    TradeAction action = initiator.getTradeAction(orderHandler, priceTicker.getPrice());
				    action.activate(activeDesk);
                }
                catch (OrderException e)
                {
                    handleOrderException(e);
                }
            }
        });
        
    }

    
    protected abstract void handleOrderException(OrderException orderException);
    
    
    public void dispose()
    {
        // The null checks make dispose and hide harmless before any ticker is shown, and dispose
        // harmless when called again.
        if (priceTicker != null)
        {
            priceTicker.dispose();
            priceTicker = null;
        }
    }
    
    public void hide()
    {
        if (priceTicker != null)
        {
            priceTicker.hidePopup();
        }
    }
}
