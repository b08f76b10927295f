package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Order;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.TradingToolUtil;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.OrderGrid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * The status window: the orders of this user's session in an OrderGrid, through
 * which a working order is amended (the price's ticker) or cancelled (its Cancel cell).
 */
public class StatusWindow extends JWTWindowPane {

    private static final Logger logger = Logger.getLogger(StatusWindow.class);

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /** The node of the grid's columns in the window's state. */
    private static final String GRID_NODE = "grid";

    private static final Dimension WINDOW_SIZE = new Dimension(760, 260);

    private final OrderGrid grid;

    /** A status window with an order handler of its own (the desktop restores windows this way). */
    public StatusWindow() {
        this(new DefaultOrderHandler());
    }

    /**
     * @param orderHandler the order handler that amends and cancels the orders
     */
    public StatusWindow(OrderHandler orderHandler) {
        TradingToolUtil.setWindowNameAndIcon(this, StatusTool.TOOL_NAME);
        setOrderHandler(orderHandler);

        grid = new OrderGrid(getOrders(), orderHandler);
        add(grid, BorderLayout.CENTER);
        setWindowSize(WINDOW_SIZE);
    }

    /** The orders of the session, or none before the login. */
    private static ListModel getOrders() {
        try {
            Session session = SessionContext.getSessionContext().getSession();
            if (session != null && session.getOrderManager() != null) {
                return session.getOrderManager().getOrders();
            }
        } catch (IllegalStateException e) {
            logger.warn("No session for the status window", e);
        }
        return new DefaultListModel();
    }

    public OrderGrid getGrid() {
        return grid;
    }

    /** A tradable is shown when an order of the window is for it. */
    protected boolean isTradableShownOnScreen(Tradable tradable) {
        for (int row = 0; row < grid.getModel().getRowCount(); row++) {
            Order order = grid.getOrder(row);
            if (order != null && order.getTradable() == tradable) {
                return true;
            }
        }
        return false;
    }

    public String getHelpId() {
        return StatusTool.TOOL_NAME;
    }

    protected String getToolName() {
        return StatusTool.TOOL_NAME;
    }

    /** Saves the grid's columns (order, widths) with the window. */
    protected void saveContent(Preferences node) throws BackingStoreException {
        super.saveContent(node);
        grid.saveState(node.node(GRID_NODE));
    }

    protected void loadContent(Preferences node) throws BackingStoreException {
        super.loadContent(node);
        if (node.nodeExists(GRID_NODE)) {
            grid.loadState(node.node(GRID_NODE));
        }
    }

    public void closed() {
        grid.getModel().dispose();
        super.closed();
    }
}
