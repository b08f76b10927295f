/* Stand-in for the maker's com.peltalor.api client library (absent from this source): the order book
   of this user. It checks and sends ORDER, AMEND and CANCEL lines, applies the host's ORDER_STATE and
   FILL lines to the orders, fills and positions, and feeds the order and fill monitors. */
package com.peltalor.api.japi;

import com.peltalor.api.ApiResources;
import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class JOrderManager implements OrderManager {

    private static final Logger logger = Logger.getLogger(JOrderManager.class);

    /** A change of an order for the monitors. */
    private static class Notification implements OrderProgressNotification {
        private final Order order;
        private final int type;

        Notification(Order order, int type) {
            this.order = order;
            this.type = type;
        }

        public Order getOrder() {
            return order;
        }

        public int getType() {
            return type;
        }
    }

    private final JSession session;
    private final DefaultListModel orders = new DefaultListModel();
    private final DefaultListModel workingOrders = new DefaultListModel();
    private final DefaultListModel fills = new DefaultListModel();
    private final Map<String, DefaultListModel> orderMonitors = new LinkedHashMap<String, DefaultListModel>();
    private final Map<String, DefaultListModel> fillMonitors = new LinkedHashMap<String, DefaultListModel>();
    private final Map<String, JOrder> ordersByRef = new HashMap<String, JOrder>();
    private final Map<String, JOrder> ordersByHostId = new HashMap<String, JOrder>();
    /** The FILL lines taken, so that the host's replay after a new login adds none twice. */
    private final Set<String> fillLines = new HashSet<String>();
    private int nextRef;

    JOrderManager(JSession session) {
        this.session = session;
    }

    /** Reads the texts again, after a change of locale. */
    public static void reloadBundle() {
        ApiResources.reload();
    }

    public ListModel getOrders() {
        return orders;
    }

    public ListModel getWorkingOrders() {
        return workingOrders;
    }

    public ListModel getFills() {
        return fills;
    }

    public DefaultListModel getOrderMonitor(String name) {
        return monitor(orderMonitors, name);
    }

    public void releaseOrderMonitor(String name) {
        synchronized (orderMonitors) {
            orderMonitors.remove(name);
        }
    }

    public DefaultListModel getOrderFillMonitor(String name) {
        return monitor(fillMonitors, name);
    }

    public void releaseOrderFillMonitor(String name) {
        synchronized (fillMonitors) {
            fillMonitors.remove(name);
        }
    }

    private static DefaultListModel monitor(Map<String, DefaultListModel> monitors, String name) {
        synchronized (monitors) {
            DefaultListModel m = monitors.get(name);
            if (m == null) {
                m = new DefaultListModel();
                monitors.put(name, m);
            }
            return m;
        }
    }

    private static void post(Map<String, DefaultListModel> monitors, Object item) {
        List<DefaultListModel> lists;
        synchronized (monitors) {
            lists = new ArrayList<DefaultListModel>(monitors.values());
        }
        for (DefaultListModel m : lists) {
            synchronized (m) {
                m.addElement(item);
            }
        }
    }

    // ---- requests

    public Order placeOrder(OrderSpecification spec) throws OrderException {
        session.checkConnected();
        Tradable t = spec.getTradable();
        TraderAccount account = spec.getTraderAccount();
        OrderType type = spec.getOrderType();
        if (!(t instanceof JTradable)) {
            throw new OrderException(ApiResources.getString("NoTradable"));
        }
        if (account == null) {
            throw new OrderException(ApiResources.getString("NoAccount"));
        }
        if (!account.isTradable()) {
            throw new OrderException(ApiResources.format("AccountNotTradable", account.getFullDisplayName()));
        }
        if (type != null && type.getOrderTypeId() == OrderType.RFQ) {
            // a request for quote: the host passes it on to every user; it makes no order
            session.sendToHost("RFQ", account.getName(), t.getExchange().getName(), ((JTradable) t).getCommodity().getName(),
                    ((JTradable) t).getName(), spec.getBuySell().getCode(), String.valueOf(spec.getLots()));
            return null;
        }
        if (spec.getBuySell() != BuySell.BUY && spec.getBuySell() != BuySell.SELL) {
            throw new OrderException(ApiResources.getString("NoBuySell"));
        }
        if (spec.getLots() <= 0) {
            throw new OrderException(ApiResources.getString("NoLots"));
        }
        if (type == null || type.getOrderTypeId() == 0) {
            throw new OrderException(ApiResources.getString("OrderTypeNotSupported"));
        }
        if (type.getNumPricesReqd() > 0 && spec.getPrice() == null) {
            throw new OrderException(ApiResources.getString("NoPrice"));
        }
        if (spec.isInactive()) {
            throw new OrderException(ApiResources.getString("InactiveNotSupported"));
        }
        JTradable tradable = (JTradable) t;
        Price price = type.getNumPricesReqd() > 0 ? spec.getPrice() : null;
        JOrder order;
        synchronized (this) {
            String ref = session.getUserName() + "-" + (++nextRef);
            order = new JOrder(ref, spec.getBuySell(), tradable, account, type, session.getUserName());
            ordersByRef.put(ref, order);
        }
        order.update(null, type, price, spec.getLots(), 0, OrderInfo.SENT, null, session.nextSequence());
        add(orders, order);
        add(workingOrders, order);
        session.sendToHost("ORDER", order.getClientRef(), account.getName(), tradable.getExchange().getName(),
                tradable.getCommodity().getName(), tradable.getName(), spec.getBuySell().getCode(),
                String.valueOf(spec.getLots()), type.getOrderType(), price == null ? "" : price.getStringValue());
        session.fireBackgroundTasks();
        return order;
    }

    public void amendOrder(Order order, OrderAmendment amendment) throws OrderException {
        JOrder o = checkWorking(order);
        OrderInfo info = o.getOrderInfo();
        int lots = amendment.getLots() == -1 ? info.getLots() : amendment.getLots();
        Price price = amendment.getPrice() != null ? amendment.getPrice() : info.getPrice();
        if (lots <= info.getFilledLots()) {
            throw new OrderException(ApiResources.getString("NoLots"));
        }
        if (o.getOrderType().getNumPricesReqd() > 0 && price == null) {
            throw new OrderException(ApiResources.getString("NoPrice"));
        }
        o.setPending(JOrder.Pending.AMEND);
        session.sendToHost("AMEND", o.getHostId(), String.valueOf(lots), price == null ? "" : price.getStringValue());
        session.fireBackgroundTasks();
    }

    public void cancelOrder(Order order) throws OrderException {
        JOrder o = checkWorking(order);
        o.setPending(JOrder.Pending.CANCEL);
        session.sendToHost("CANCEL", o.getHostId());
        session.fireBackgroundTasks();
    }

    private JOrder checkWorking(Order order) throws OrderException {
        session.checkConnected();
        if (!(order instanceof JOrder)) {
            throw new OrderException(ApiResources.getString("NoOrder"));
        }
        JOrder o = (JOrder) order;
        if (o.getHostId() == null) {
            throw new OrderException(ApiResources.getString("OrderNotAcknowledged"));
        }
        if (!o.getOrderInfo().canCancel()) {
            throw new OrderException(ApiResources.format("OrderNotWorking", o.getOrderInfo().getShortId()));
        }
        return o;
    }

    /** Cancels the working orders when the login chose to pull orders on exit (disconnect mode 0). */
    public void cancelWorkingOnExit() throws OrderException {
        if (session.getDisconnectMode() != 0) {
            return;
        }
        OrderException failure = null;
        for (JOrder o : workingArray()) {
            try {
                if (o.getOrderInfo().canCancel() && o.getHostId() != null) {
                    cancelOrder(o);
                }
            } catch (OrderException e) {
                failure = e;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    private JOrder[] workingArray() {
        synchronized (workingOrders) {
            JOrder[] a = new JOrder[workingOrders.getSize()];
            workingOrders.copyInto(a);
            return a;
        }
    }

    /** The number of requests not answered yet: orders not acknowledged, amendments and cancellations pending. */
    int getPendingCount() {
        int n = 0;
        for (JOrder o : workingArray()) {
            if (o.getHostId() == null || o.getPending() != JOrder.Pending.NONE) {
                n++;
            }
        }
        return n;
    }

    // ---- the host's answers

    private static int stateOf(String hostState) {
        if ("QUEUED".equals(hostState)) {
            return OrderInfo.QUEUED;
        } else if ("WORKING".equals(hostState)) {
            return OrderInfo.WORKING;
        } else if ("PART_FILLED".equals(hostState)) {
            return OrderInfo.PART_FILLED;
        } else if ("FILLED".equals(hostState)) {
            return OrderInfo.FILLED;
        } else if ("CANCELLED".equals(hostState)) {
            return OrderInfo.CANCELLED;
        }
        return OrderInfo.REJECTED;
    }

    /** ORDER_STATE orderId clientRef account exchange commodity contract side lots filledLots orderType price state text. */
    void orderState(String[] f) {
        JOrder order = findOrder(f[1], f[2]);
        if (order == null) {
            order = createOrder(f);
            if (order == null) {
                return;
            }
        }
        synchronized (this) {
            if (f[1].length() > 0) {
                ordersByHostId.put(f[1], order);
            }
        }
        OrderInfo before = order.getOrderInfo();
        JOrder.Pending pending = order.getPending();
        int state = stateOf(f[12]);
        JTradable t = (JTradable) order.getTradable();
        Price price = f[11].length() == 0 ? null : t.getPriceFormat().getPriceFor(f[11]);
        OrderType type = t.getExchange().getOrderType(f[10]);
        order.update(f[1], type, price, parseInt(f[8]), parseInt(f[9]), state, f.length > 13 && f[13].length() > 0 ? f[13] : null,
                session.nextSequence());
        order.setPending(JOrder.Pending.NONE);
        OrderInfo after = order.getOrderInfo();
        if (after.isCompleted()) {
            synchronized (workingOrders) {
                workingOrders.removeElement(order);
            }
        }
        int notification = -1;
        boolean firstAnswer = before == null || before.getOrderState() == OrderInfo.SENT;
        if (state == OrderInfo.REJECTED) {
            notification = pending == JOrder.Pending.AMEND ? 4 : (pending == JOrder.Pending.CANCEL ? 5 : 3);
        } else if (state == OrderInfo.CANCELLED) {
            notification = 2;
        } else if (pending == JOrder.Pending.AMEND) {
            notification = 1;
        } else if (firstAnswer) {
            notification = 0;
        }
        if (notification >= 0) {
            post(orderMonitors, new Notification(order, notification));
        }
        session.fireBackgroundTasks();
    }

    /** The host refused a request with a warning: the pending requests of orders that stopped working failed. */
    void requestsRefused() {
        JOrder[] all;
        synchronized (orders) {
            all = new JOrder[orders.getSize()];
            orders.copyInto(all);
        }
        for (JOrder o : all) {
            JOrder.Pending p = o.getPending();
            if (p != JOrder.Pending.NONE && o.getOrderInfo().isCompleted()) {
                o.setPending(JOrder.Pending.NONE);
                post(orderMonitors, new Notification(o, p == JOrder.Pending.AMEND ? 4 : 5));
            }
        }
        session.fireBackgroundTasks();
    }

    /** FILL fillId orderId account exchange commodity contract side lots price timeMillis. */
    void fill(String[] f) {
        synchronized (fillLines) {
            if (!fillLines.add(Arrays.asList(f).toString())) {
                return;
            }
        }
        JOrder order = findOrder(f[2], null);
        JTradable t = session.getJRefDataManager().getTradable(f[4], f[5], f[6]);
        if (t == null) {
            logger.warn("Fill of an unknown contract: " + f[4] + " " + f[5] + " " + f[6]);
            return;
        }
        TraderAccount account = session.getJRefDataManager().getTraderAccount(f[3]);
        if (account == null) {
            account = new TraderAccount(f[3], f[3], f[3], false);
        }
        Date time = f.length > 10 && f[10].length() > 0 ? new Date(Long.parseLong(f[10].trim())) : new Date();
        JFill fill = new JFill(f[1], order, t, account, BuySell.fromCode(f[7]), parseInt(f[8]),
                t.getPriceFormat().getPriceFor(f[9]), time, session.getUserName());
        if (order != null) {
            order.addFill(fill);
            if (order.getOrderInfo() != null && order.getOrderInfo().isCompleted()) {
                order.refreshAveragePrice();
            }
        }
        add(fills, fill);
        t.addFill(fill);
        post(fillMonitors, fill);
    }

    private synchronized JOrder findOrder(String hostId, String clientRef) {
        JOrder o = hostId == null || hostId.length() == 0 ? null : ordersByHostId.get(hostId);
        if (o == null && clientRef != null && clientRef.length() > 0) {
            o = ordersByRef.get(clientRef);
            // the references start anew in each run of the client: an order the host named otherwise is another one
            if (o != null && o.getOrderInfo() != null && o.getOrderInfo().getPATSId().length() > 0
                    && !o.getOrderInfo().getPATSId().equals(hostId)) {
                o = null;
            }
        }
        return o;
    }

    /** Logged in again after a lost link: the host's order ids are those it sends now (a restarted host numbers anew). */
    synchronized void loggedInAgain() {
        ordersByHostId.clear();
    }

    /** An order the host knows but this session did not place (placed in an earlier session). */
    private JOrder createOrder(String[] f) {
        JTradable t = session.getJRefDataManager().getTradable(f[4], f[5], f[6]);
        if (t == null) {
            logger.warn("Order of an unknown contract: " + f[4] + " " + f[5] + " " + f[6]);
            return null;
        }
        TraderAccount account = session.getJRefDataManager().getTraderAccount(f[3]);
        if (account == null) {
            account = new TraderAccount(f[3], f[3], f[3], false);
        }
        String ref = f[2].length() > 0 ? f[2] : f[1];
        JOrder order = new JOrder(ref, BuySell.fromCode(f[7]), t, account, t.getExchange().getOrderType(f[10]),
                session.getUserName());
        synchronized (this) {
            ordersByRef.put(ref, order);
        }
        add(orders, order);
        add(workingOrders, order);
        return order;
    }

    private static void add(DefaultListModel list, Object element) {
        synchronized (list) {
            list.addElement(element);
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
