/*
 * Keeps an in-memory list of order short IDs marked as exported and saves them to a Preferences
 * node, stamping each with the day and month of saving. On load, only entries stamped with today's
 * day and month are restored, so marks survive restarts within the same day.
 */
package com.peltalor.generalgui.ui.context;

import com.peltalor.api.Order;
import com.peltalor.util.PreferenceConfigurable;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * A context for tracking exported orders
 */
public class OrderExportContext extends Object implements PreferenceConfigurable {

    private List exportedOrders = new ArrayList();
    /**
     * The "ddMM" pattern has no year; for example, 5 March formats as "0503".
     */
    private static DateFormat dateFormat = new SimpleDateFormat("ddMM");

    private static final String ORDERS_NODE = "exportedOrders";

    public void markOrderAsExported(PrintStream exporter, Order order) {
        exportedOrders.add(order.getOrderInfo().getShortId());
    }

    public void unmarkOrderAsExported(Order order) {
        exportedOrders.remove(order.getOrderInfo().getShortId());
    }

    public boolean isOrderExported(Order order) {
        return exportedOrders.contains(order.getOrderInfo().getShortId());
    }

    public void saveState(Preferences node) throws BackingStoreException {

        //save list
        Preferences exportedOrdersNode = node.node(ORDERS_NODE);
        // Keys are index-based, so old keys are cleared first to stop entries from removed orders
        // lingering.
        exportedOrdersNode.clear();
        for (int i = 0; i < exportedOrders.size(); i++) {
            String orderId = (String)exportedOrders.get(i);
            // For example, the first order "A12" saved on 5 March is stored as key "orderId-0"
            // with value "A12_0503".
            exportedOrdersNode.put("orderId-"+i, orderId+"_"+getTodaysDate());
        }
    }

    public void loadState(Preferences node) throws BackingStoreException {

        //load list, keeping only entries saved today
        Preferences exportedOrdersNode = node.node(ORDERS_NODE);
        String[] keys = exportedOrdersNode.keys();
        for (int i = 0; i < keys.length; i++) {
            String s = exportedOrdersNode.get(keys[i], null);
            if (s != null) {
                // The text before the first underscore is the order ID and the rest is the date,
                // so "A12_0503" gives "A12" and "0503".
                int byteSizeIndex = s.indexOf("_");
                String orderId = s.substring(0, byteSizeIndex);
                String date = s.substring(byteSizeIndex+1, s.length());
                if (date.equals(getTodaysDate())) {
                    // Entries are appended to the current list without clearing it first.
                    exportedOrders.add(orderId);
                }

            }
        }
    }

    private String getTodaysDate() {
        return dateFormat.format(new Date());
    }

}
