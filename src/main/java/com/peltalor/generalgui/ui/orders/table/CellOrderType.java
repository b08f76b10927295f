package com.peltalor.generalgui.ui.orders.table;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * CellObject to represent an Order's Type.
 *
 */
public class CellOrderType extends CellObject {

    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * The Limit order type
     */
    public static CellOrderType LIMIT = new CellOrderType("OrderTypeLimit", 2);

    /**
     * The Market order type
     */
    public static CellOrderType MARKET = new CellOrderType("OrderTypeMarket", 1);

    /**
     * The Stop order type
     */
    public static CellOrderType STOP = new CellOrderType("OrderTypeStop", 5);

    /**
     * The Stop Market order type
     */
    public static CellOrderType STOP_MARKET = new CellOrderType("OrderTypeStopMarket", 191);

    /**
     * The GTC Limit order type
     */
    public static CellOrderType GTC = new CellOrderType("OrderTypeGtcLimit", 51);

    protected static Object[] values = {LIMIT, MARKET, STOP, STOP_MARKET, GTC};

    /**
     * Constructor
     *
     * @param tag the resource key of the display name, used as the name if the key is missing
     * @param id the order type id
     */
    public CellOrderType(String tag, int id) {
        this.id = id;
        try {
            name = bundle.getString(tag);
        } catch ( MissingResourceException mre ) {
            name = tag;
        }
    }

    /**
     * Static method to Retrieve the values objects of this class.
     *
     * @return an array of the enumerated values
     */
    public static Object[] getValues() {
        return values;
    }

}
