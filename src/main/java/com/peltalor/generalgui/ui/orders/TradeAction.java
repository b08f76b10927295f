package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.swingext.desktop.Desktop;

public interface TradeAction
{

    /**
     * Activate this trade action.
     */
    void activate(Desktop desktop) throws OrderException;

    /**
     * Populate the given trade handler with the required information.
     */
    void populate(OrderHandler orderHandler, OrderSpecification orderSpec);

    /**
     * Populate the given trade handler with the required information.
     */
    void populate(OrderHandler orderHandler, TradeInitiator tradeInitiator, Price tradePrice);

    /**
     * Populate the given trade handler with the required information.
     */
    void populate(OrderHandler orderHandler, TradeInitiator tradeInitiator, Price tradePrice, Price orderPrice);

    /**
     * Is this trade action type allowed to replace the given one ?
     */
    boolean canReplaceTradeActionType(TradeActionCreator replaceActionOfThisType);

}
