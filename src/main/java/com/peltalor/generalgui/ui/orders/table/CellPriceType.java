package com.peltalor.generalgui.ui.orders.table;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * CellObject to represent an Order's Price Type.
 *
 */
public class CellPriceType extends CellObject {

    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Unique String identifying The Offer Order price
     */
    public static CellPriceType OFFER = new CellPriceType("Offer", 1);

    /**
     * Unique String identifying The Bid Order price
     */
    public static CellPriceType BID = new CellPriceType("Bid", 0);

    /**
     * Unique String identifying The Last Order price
     */
    public static CellPriceType LAST = new CellPriceType("Last", 5);

    protected static Object[] values = {OFFER, BID, LAST};

    /**
     * Constructor
     *
     * @param tag the resource key of the display name, used as the name if the key is missing
     * @param id the price type id
     */
    public CellPriceType(String tag, int id) {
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
