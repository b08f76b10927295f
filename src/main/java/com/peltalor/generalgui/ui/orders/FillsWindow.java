package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Fill;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.FillTableModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolUtil;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * The fills window: the fills of this user's session in a grid over a FillTableModel,
 * a row a fill, growing as the host fills orders.
 */
public class FillsWindow extends JWTWindowPane {

    private static final Logger logger = Logger.getLogger(FillsWindow.class);

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /** The node of the grid's columns in the window's state. */
    private static final String GRID_NODE = "grid";

    private static final Dimension WINDOW_SIZE = new Dimension(760, 240);

    /** Prefix of the ui_resources keys of the column headers. */
    private static final String HEADER_KEY_PREFIX = "FillsCol";

    private static final String PRICE_RENDERER = "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer";

    private static final String DATE_RENDERER = "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer";

    private final ProMarkGrid grid;

    private final FillTableModel model;

    /** A fills window with an order handler of its own (the desktop restores windows this way). */
    public FillsWindow() {
        this(new DefaultOrderHandler());
    }

    /**
     * @param orderHandler the order handler of the window
     */
    public FillsWindow(OrderHandler orderHandler) {
        TradingToolUtil.setWindowNameAndIcon(this, FillsTool.TOOL_NAME);
        setOrderHandler(orderHandler);

        model = new FillTableModel(getFills());
        grid = new ProMarkGrid(createGridDefinition(), model);
        add(grid, BorderLayout.CENTER);
        setWindowSize(WINDOW_SIZE);
    }

    private static GridDefinition createGridDefinition() {
        GridDefinition def = new GridDefinition(FillsTool.TOOL_NAME);
        for (int column = 0; column < FillTableModel.COLUMN_NAMES.length; column++) {
            String name = FillTableModel.COLUMN_NAMES[column];
            int width = 60;
            int alignment = SwingConstants.LEADING;
            String renderer = null;
            switch (column) {
            case FillTableModel.FILL_PRICE_COLUMN:
                width = 80;
                alignment = SwingConstants.RIGHT;
                renderer = PRICE_RENDERER;
                break;
            case FillTableModel.FILL_HOST_RECVD_TIME_COLUMN:
            case FillTableModel.FILL_FILLED_TIME_COLUMN:
                width = 160;
                renderer = DATE_RENDERER;
                break;
            default:
                break;
            }
            def.addColumnDefinition(new ColumnDefinition(name, bundle.getString(HEADER_KEY_PREFIX + name), width,
                    alignment, renderer, true));
        }
        return def;
    }

    /** The fills of the session, or none before the login. */
    private static ListModel getFills() {
        try {
            Session session = SessionContext.getSessionContext().getSession();
            if (session != null && session.getOrderManager() != null) {
                return session.getOrderManager().getFills();
            }
        } catch (IllegalStateException e) {
            logger.warn("No session for the fills window", e);
        }
        return new DefaultListModel();
    }

    /** A tradable is shown when a fill of the window is in it. */
    protected boolean isTradableShownOnScreen(Tradable tradable) {
        for (int row = 0; row < model.getRowCount(); row++) {
            Object fill = model.getPositionAdjustment(row);
            if (fill instanceof Fill && ((Fill) fill).getTradable() == tradable) {
                return true;
            }
        }
        return false;
    }

    public String getHelpId() {
        return FillsTool.TOOL_NAME;
    }

    protected String getToolName() {
        return FillsTool.TOOL_NAME;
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
        model.dispose();
        super.closed();
    }
}
