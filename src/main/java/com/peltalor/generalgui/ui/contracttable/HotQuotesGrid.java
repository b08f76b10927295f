package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.EmptyObject;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.model.HotQuotesTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.util.MappedListModel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * The one-line grid of the hot quotes window: a row of prices per contract; a
 * double click on the name shows the price depth below it, and the context menu
 * opens the depth-of-market window.
 */
public class HotQuotesGrid extends ContractTableGrid {

    public static final String GRID_NAME = "HotQuotes";

    /** Prefix of the ui_resources keys of the column headers. */
    static final String HEADER_KEY_PREFIX = "HQCol";

    private static final int NAME_WIDTH = 140;
    private static final int TEXT_WIDTH = 80;
    private static final int PRICE_WIDTH = 70;
    private static final int VOLUME_WIDTH = 50;

    /**
     * @param tradables the (filtered) list of tradables shown
     * @param tool the trading tool
     * @param contractTablePanel the panel holding this grid
     * @param orderHandler the order handler of the panel
     */
    public HotQuotesGrid(MappedListModel tradables, ContractTableTool tool,
            ContractTablePanel contractTablePanel, OrderHandler orderHandler) {
        super(tradables, tool, contractTablePanel, orderHandler, createGridDefinition(GRID_NAME,
                HotQuotesTableModel.COLUMN_NAMES, NAME_RENDERER, PRICE_RENDERER, HIT_COLUMN_RENDERER,
                TAKE_COLUMN_RENDERER), GRID_NAME, new HotQuotesTableModel(tradables, tool.getTradeInitiators()));
        getModel().setDomChildCount(tool.getDomDepth());
    }

    /**
     * The columns of a hot quotes grid, this one's or the two-line one's (whose model's columns are
     * named as the one-line model's), with the renderers of its name, price, hit and take columns.
     */
    static GridDefinition createGridDefinition(String gridName, String[] names, String nameRenderer,
            String priceRenderer, String hitRenderer, String takeRenderer) {
        boolean tp = Branding.isTradingProStyleEnabled();
        GridDefinition def = new GridDefinition(gridName);
        List<String> oneLineNames = Arrays.asList(HotQuotesTableModel.COLUMN_NAMES);
        for (int i = 0; i < names.length; i++) {
            int width = PRICE_WIDTH;
            int alignment = SwingConstants.RIGHT;
            String renderer = priceRenderer;
            boolean visible = true;
            String header = names[i];
            switch (oneLineNames.indexOf(names[i])) {
            case HotQuotesTableModel.EXCHANGE:
                width = tp ? TEXT_WIDTH : NAME_WIDTH;
                alignment = SwingConstants.LEADING;
                renderer = tp ? TRADABLE_INSTRUMENT_RENDERER : nameRenderer;
                header = tp ? header : "Contract";
                break;
            case HotQuotesTableModel.INSTRUMENT:
            case HotQuotesTableModel.INSTRUMENT_TYPE:
                width = TEXT_WIDTH;
                alignment = SwingConstants.LEADING;
                renderer = TRADABLE_INSTRUMENT_RENDERER;
                visible = tp;
                break;
            case HotQuotesTableModel.MATURITY:
                width = tp ? NAME_WIDTH : TEXT_WIDTH;
                alignment = SwingConstants.LEADING;
                renderer = tp ? nameRenderer : TRADABLE_INSTRUMENT_RENDERER;
                visible = tp;
                break;
            case HotQuotesTableModel.POSITION:
                width = VOLUME_WIDTH;
                renderer = null;
                break;
            case HotQuotesTableModel.BID_VOLUME:
            case HotQuotesTableModel.OFFER_VOLUME:
            case HotQuotesTableModel.LAST_VOLUME:
            case HotQuotesTableModel.TOTAL_VOLUME:
                width = VOLUME_WIDTH;
                renderer = VOLUME_RENDERER;
                break;
            case HotQuotesTableModel.OPEN:
            case HotQuotesTableModel.CLOSE:
                visible = false;
                break;
            case HotQuotesTableModel.HIT:
                width = VOLUME_WIDTH;
                alignment = SwingConstants.CENTER;
                renderer = hitRenderer;
                visible = false;
                break;
            case HotQuotesTableModel.TAKE:
                width = VOLUME_WIDTH;
                alignment = SwingConstants.CENTER;
                renderer = takeRenderer;
                visible = false;
                break;
            default:
                break;
            }
            def.addColumnDefinition(new ColumnDefinition(names[i], bundle.getString(HEADER_KEY_PREFIX + header),
                    width, alignment, renderer, visible));
        }
        return def;
    }

    protected int getBidPriceColumn() {
        return HotQuotesTableModel.BID;
    }

    protected int getOfferPriceColumn() {
        return HotQuotesTableModel.OFFER;
    }

    protected int getBidVolumeColumn() {
        return HotQuotesTableModel.BID_VOLUME;
    }

    protected int getOfferVolumeColumn() {
        return HotQuotesTableModel.OFFER_VOLUME;
    }

    /** Also gives the order handler to the colour rule and the model (position column). */
    public void setOrderHandler(OrderHandler handler) {
        super.setOrderHandler(handler);
        orderHandler = handler;
        colorRule.setOrderHandler(handler);
        ((HotQuotesTableModel) getModel()).setOrderHandler(handler);
    }

    /** The context menu of the tradables, with the roll and depth-of-market actions. */
    protected void raisePopupMenu(MouseEvent e) {
        if (popupMenu == null) {
            ManagedWindow parent = DesktopUtils.getParentManagedWindow(this);
            popupMenu = new TradableContextMenu(getOrderHandler(), parent, true);
            popupMenu.add(new RollAction());
            popupMenu.add(new DomAction());
        }
        super.raisePopupMenu(e);
    }

    /** Opens the depth-of-market window of the selected tradable. */
    private class DomAction extends BasicAction {

        DomAction() {
            super(bundle.getString("Dom"));
        }

        public void actionPerformed(ActionEvent e) {
            Tradable t = getOrderHandler() == null ? null : getOrderHandler().getSelectedTradable();
            if (t != null && !(t instanceof EmptyObject)) {
                launchDOM(t);
            }
        }
    }
}
