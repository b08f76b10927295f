package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

import java.util.ArrayList;

/**
 * This interface should be implemented by Desktop based TradingTools if they want the toolbars to be able to query information about them.
 */

public interface DesktopTradingTool extends Tool {
    /**
     * This method is used to get the parameters for the Trading Tool
     * 
     * @return an array of parameters for the visible frame. The array is in the format: [0]: Class []: A Class[] of the types of the parameters required by the
     *         constructor [1]: Object[]: An Object[] of the parameter objects
     */
    Object[] getParams();

    /**
     * This method is used to get the parameters for the Trading Tool
     * 
     * @return an array of parameters for the visible frame. The array is in the format: [0]: Class []: A Class[] of the types of the parameters required by the
     *         constructor [1]: Object[]: An Object[] of the parameter objects
     */
    Object[] getParams(Tradable tradable);

    /**
     * This method is used to get the parameters for the Trading Tool
     * 
     * @return an array of parameters for the visible frame. The array is in the format: [0]: Class []: A Class[] of the types of the parameters required by the
     *         constructor [1]: Object[]: An Object[] of the parameter objects
     */
    Object[] getParams(ArrayList tradables);

    /**
     * @return true if this item requires a tradable in order to be launched
     */
    boolean needsTradable();

    /**
     * @return an array of TradeInitiators
     */
    TradeInitiator[] getTradeInitiators();

    /**
     * @return the name of the DefinedWindow
     */
    String getDefinedWindowName();

    /**
     * @return whether this trading tool can be initialised with a commodity
     */
    public boolean canLaunchWithCommodity();
}
