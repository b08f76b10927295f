/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the order book of this user: orders, fills, monitors, and placing, amending and cancelling. */
package com.peltalor.api;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public interface OrderManager {

    /** A change of an order for the message bar. Types: 0 order received, 1 amendment received,
     *  2 cancellation received, 3 order rejected, 4 amendment rejected, 5 cancellation rejected. */
    interface OrderProgressNotification {

        Order getOrder();

        int getType();
    }

    /** All orders of the session. */
    ListModel getOrders();

    /** The orders that are still working. */
    ListModel getWorkingOrders();

    /** All fills of the session. */
    ListModel getFills();

    /** A list that receives every OrderProgressNotification; the reader removes what it handled. */
    DefaultListModel getOrderMonitor(String name);

    void releaseOrderMonitor(String name);

    /** A list that receives every new Fill. */
    DefaultListModel getOrderFillMonitor(String name);

    void releaseOrderFillMonitor(String name);

    Order placeOrder(OrderSpecification spec) throws OrderException;

    void amendOrder(Order order, OrderAmendment amendment) throws OrderException;

    void cancelOrder(Order order) throws OrderException;

    /** Cancels all working orders when the user chose to cancel them on exit. */
    void cancelWorkingOnExit() throws OrderException;
}
