/*
 * Defines the one shared trade initiator, keyed CLICK_ON_TRADE_BUTTON_INITIATOR, which lets the
 * user change every setting it reports on: order type, lots type, buy/sell, trade action and price
 * type.
 */
package com.peltalor.generalgui.ui.orders.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

/**
 * Singleton class for 'Click on 'Trade' trade button' trade initiator.
 */

public class ClickOnTradeButton extends TradeInitiator
{
    /**
     * The constructor is private, so this field holds the only instance.
     */
    public static final TradeInitiator INSTANCE = new ClickOnTradeButton();

    private ClickOnTradeButton()
    {
        super("CLICK_ON_TRADE_BUTTON_INITIATOR");
    }


    public boolean canChangeOrderType()
    {
        return true;
    }

    public boolean canChangeLotsType()
    {
        return true;
    }

    public boolean canChangeBuySell()
    {
        return true;
    }

    public TradeInitiator getBuySellLinked()
    {
        return null; // Not linked, can change buy/sell independently
    }

    public boolean canChangeTradeAction()
    {
        return true;
    }

    public void setDefaults()
    {
        // Passes the superclass overload a ticket trade, the BUY side and entered lots, plus 0 and
        // 2.
        setDefaults(TradeActionCreator.TICKET_TRADE, BuySell.BUY, LotsType.LOTS_ENTERED, 0, 2);
    }

    public boolean canChangePriceType() {
        return true;
    }
}
