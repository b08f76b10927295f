/* Stand-in for the maker's com.peltalor.api client library (absent from this source): an order of this user. Its current details are its OrderInfo; every change adds an OrderInfo to
   its history (newest first) and fires the property "orderInfo". */
package com.peltalor.api;

import java.util.AbstractList;

import javax.swing.ListModel;

public interface Order extends Expirable, com.peltalor.util.compound.CompoundObject,
        com.peltalor.util.PropertyChangeSource {

    BuySell getBuySell();

    Tradable getTradable();

    OrderType getOrderType();

    OrderInfo getOrderInfo();

    /** The OrderInfos of the order, newest first. */
    ListModel getOrderHistory();

    /** The fills of the order, oldest first. */
    ListModel getFills();

    /** The order this one is part of, or null. */
    Order getParentOrder();

    boolean isCompound();

    int getSubObjectCount();

    AbstractList<Order> getSubObjects();

    /** True when the order can be moved to the market price. */
    boolean isGotoMarketAllowed();
}
