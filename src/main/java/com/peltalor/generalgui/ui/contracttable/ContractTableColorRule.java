/*
 * Works out the foreground and background colours for each cell of a contract table. getCellColors
 * picks base colours first, then applies overrides in a fixed order, and each later step wins:
 * price-helper colours and flashing, percentage colours, hit/take column colours, object status,
 * and finally order colours by side and user. The result goes into one static two-slot array, with
 * index 0 for foreground and index 1 for background, and that array is shared by every instance.
 * setOrderHandler supplies the order handler and the user name that own-order matching relies on.
 */
package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.api.common.MarketStatus;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.model.AbstractContractTableModel;
import com.peltalor.generalgui.ui.contracttable.rendering.HitColumnRenderer;
import com.peltalor.generalgui.ui.contracttable.rendering.TakeColumnRenderer;
import com.peltalor.generalgui.ui.contracttable.rendering.TwoLineHitColumnRenderer;
import com.peltalor.generalgui.ui.contracttable.rendering.TwoLineTakeColumnRenderer;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PercentageTableCellRenderer;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectColorRule;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Colour rule for a contract (tradable) table.
 *
 */
public class ContractTableColorRule
        extends AbstractCompoundObjectColorRule {

    /**
     * Copyright string
     */
    public static final String COPYRIGHT = "Copyright (c) Sample Trading Co 2000-2005";
    
    /** Gui display and colour settings */
    private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();

    /** Array for foreground and background color */
    private static final Color[] colors = new Color[2];

    /**
     * Receives its order handler through setOrderHandler and may rewrite the shared array in place
     * for price cells.
     */
    private PriceColorRuleHelper helper = new PriceColorRuleHelper();
    private ObjectStatusColorRuleHelper objectStatusHelper = new ObjectStatusColorRuleHelper();

    /** The current user name, used to select/deselect own orders/trades on user name */
    private String userName;

    /**
     * Hot-quotes palette, chosen by the row entry's colour type in getCellColors.
     */
    private static final GUIColor BLANK = ContractTableTool.COLOR_HOT_QUOTES_BLANK;
    private static final GUIColor BG = ContractTableTool.COLOR_HOT_QUOTES_BG;
    private static final GUIColor ALT_BG = ContractTableTool.COLOR_HOT_QUOTES_ALT_BG;
    private static final GUIColor FG = ContractTableTool.COLOR_HOT_QUOTES_FG;
    private static final GUIColor MEL_LEG_BG = ContractTableTool.COLOR_HOT_QUOTES_MEL_LEG_BG;
    private static final GUIColor MEL_LEG_ALT_BG = ContractTableTool.COLOR_HOT_QUOTES_MEL_LEG_ALT_BG;
    private static final GUIColor MEL_LEG_FG = ContractTableTool.COLOR_HOT_QUOTES_MEL_LEG_FG;


    /**
     * Set the order handler
     * @param orderHandler OrderHandler
     */
    public void setOrderHandler(OrderHandler orderHandler) {
        helper.setOrderHandler(orderHandler);
        // Read at the same time as the handler is set, so until setOrderHandler runs, userName is
        // null and equalsIgnoreCase never matches it.
        userName = SessionContext.getSessionContext().getUserContext().getUserName();
    }

    /**
     * Get foreground and background color appropriate for the table cell
     * @param tbl JTable
     * @param object Object
     * @param row int
     * @param column int
     * @param isSelected boolean
     * @param hasFocus boolean
     * @return Color[]
     */
    public Color[] getCellColors(JTable tbl, Object object, int row, int column, boolean isSelected, boolean hasFocus) {

        // The row entry supplies both the object used for per-contract colours and the colour type
        // used by the switch below.
        AbstractCompoundObjectTableModel.TableRowEntry entry = getTableRowEntry(tbl, row);

        // Assumes the table model is a MappedTableModel that wraps an AbstractTradableTableModel,
        // and the casts fail with any other model.
        MappedTableModel mm = ((MappedTableModel)tbl.getModel());
        AbstractTradableTableModel model = (AbstractTradableTableModel)mm.getModel();
        Tradable tradable = model.getTradable(row);

        // Only the name column looks up per-contract colours, and every other column starts with
        // null in both slots so it falls into the switch.
        colors[1] = column == AbstractContractTableModel.TRADABLE_NAME
                ? GUISettings.getContractSettings().getBackground(entry.getObject())
                : null;

        colors[0] = column == AbstractContractTableModel.TRADABLE_NAME
                ? GUISettings.getContractSettings().getForeground(entry.getObject())
                : null;

        // If either slot is null, the switch replaces both, so a contract with a background but no
        // foreground still gets the row-type pair.
        if (colors[0] == null || colors[1] == null) {

            // Types 0 and 2 use the alternate background and types 1 and 3 the plain one, and 4
            // and 5 do the same for leg rows.
            switch (entry.getColorType()) {
            case 0:
            case 2:

                colors[1] = ALT_BG.getColor();
                colors[0] = FG.getColor();

                break;

            case 1:
            case 3:

                colors[1] = BG.getColor();
                colors[0] = FG.getColor();

                break;

            case 4:

                colors[1] = MEL_LEG_ALT_BG.getColor();
                colors[0] = MEL_LEG_FG.getColor();

                break;

            case 5:

                colors[1] = MEL_LEG_BG.getColor();
                colors[0] = MEL_LEG_FG.getColor();

                break;

            case 6:

                // Only the background is set here, so the foreground keeps whatever the
                // name-column lookup gave, which may be null.
                colors[1] = BLANK.getColor();

                break;

            // Any other type leaves the slots as they are, possibly null.
            default:

                // Using default color values.

                break;
            }
        }

        // The renderer class, not the value alone, decides which of the overrides below apply.
        TableCellRenderer cellRenderer = tbl.getCellRenderer(row, column);

        if ((object instanceof Price || object instanceof CounterpartyOrder)
                && cellRenderer instanceof PriceTableCellRenderer) {

            Price price;
            if (object instanceof Price) {
                price = (Price)object;
            } else {
                // A counterparty order is coloured by its price.
                price = ((CounterpartyOrder)object).getPrice();
            }

            helper.overridePriceColors(price, tradable, colors);

            // Flashing is considered only for price types 0 and 1.
            switch (price.getType()) {
            case 0:
            case 1:

                // The cell flashes only while the model's flash toggle is on, so as the toggle
                // alternates, the background alternates between the normal colour and the flash
                // colour.
                if (isPriceFlashingRequired(tradable) &&
                    ((AbstractTradableTableModel)((MappedTableModel)tbl.getModel()).getModel()).isFlashToggle()) {
                    Color flashColour = new Color(250, 100, 125);
                    // Darkening when the flash colour equals the current background or foreground
                    // keeps the flash visible, and the second check tests the colour that may
                    // already be darkened.
                    if (colors[1].equals(flashColour)) {
                        flashColour = flashColour.darker();
                    }
                    if (colors[0].equals(flashColour)) {
                        flashColour = flashColour.darker();
                    }
                    colors[1] = flashColour;
                }

                break;

            default:

                // Using default color values.

                break;
            }
        }
        if (object instanceof Double &&
            cellRenderer instanceof PercentageTableCellRenderer) {
            // The percentage renderer sets the colours from the cell's Double value.
            PercentageTableCellRenderer.overrideColors(colors, (Double)object);
        }
        // Hit and take columns get fixed colours that replace every earlier choice.
        if (cellRenderer instanceof HitColumnRenderer ||
            cellRenderer instanceof TwoLineHitColumnRenderer) {
            colors[1] = ContractTableTool.COLOR_HOT_QUOTES_HIT_BG.getColor();
            colors[0] = ContractTableTool.COLOR_HOT_QUOTES_HIT_FG.getColor();
        }
        else if (cellRenderer instanceof TakeColumnRenderer ||
                 cellRenderer instanceof TwoLineTakeColumnRenderer) {
            colors[1] = ContractTableTool.COLOR_HOT_QUOTES_TAKE_BG.getColor();
            colors[0] = ContractTableTool.COLOR_HOT_QUOTES_TAKE_FG.getColor();
        }

        // The tradable's status can override even the hit/take colours.
        objectStatusHelper.overrideColors(tradable, colors);

        // Orders are handled last, so their colours win, and an order with a null user keeps the
        // colours chosen above.
        if (object instanceof Order) {
            // Display own orders.
            Order order = (Order)object;
            String usr = order.getOrderInfo().getUser();
            if (usr!=null) {
            	// BUY picks one pair of settings, and any other side picks the sell pair; within
            	// each side, the user's own orders and other users' orders get different pairs.
            	if (order.getBuySell() == BuySell.BUY) {
            		if (usr.equalsIgnoreCase(userName)) {
                        colors[1] = displaySettings.getColor(6);
                        colors[0] = displaySettings.getColor(7);
            		} else {
            			colors[1] = displaySettings.getColor(10);
                        colors[0] = displaySettings.getColor(11);
            		}
            	} else {
            		if (usr.equalsIgnoreCase(userName)) {
                        colors[1] = displaySettings.getColor(18);
                        colors[0] = displaySettings.getColor(19);
            		} else {
            			colors[1] = displaySettings.getColor(22);
                        colors[0] = displaySettings.getColor(23);
            		}
            	}
            }
        }

        // Returns the shared static array, whose contents the next call overwrites, so a caller
        // that keeps the colours must copy them.
        return colors;
    }

    /**
     * Returns true only for a non-null tradable when bid/offer flashing is enabled in the display
     * settings and the market is in private or public work-up, and false in every other case.
     */
    private boolean isPriceFlashingRequired(Tradable tradable) {
        boolean value = false;
        if (tradable != null) {
            if (GUISettings.getDisplaySettings().isBidOfferFlashingRequired()) {
                MarketStatus marketStatus = MarketStatus.getMarketStatus(tradable.
                    getMarketStatusCode());
                if (marketStatus == MarketStatus.PRIVATE_WORK_UP ||
                    marketStatus == MarketStatus.PUBLIC_WORK_UP) {
                    value = true;
                }
            }
        }
        return value;
    }
}
