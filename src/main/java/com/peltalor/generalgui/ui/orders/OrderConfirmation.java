/*
 * Builds and shows modal-style confirmation dialogs for new, amended, cancelled, activated,
 * goto-market and broker-intervention orders, and for manual or automatic position protection,
 * returning true when the user accepts or no dialog applies. Public static entry points turn an
 * order or amendment into an OrderSpecification, fetch the single shared instance through
 * getInstance (which refreshes its colours and fonts), then call confirmOrder, confirmOrders or
 * displayTheDialogAndReturnTheValue. OrderPanel lays the order's details out as label/value rows,
 * and ConfirmPanel lays out the protection summary. The static isBuy flag and the instance's
 * colours, fonts and lastPosition are shared by all of these, so each entry point sets them before
 * the panels read them. A price-band check can also ask the user to confirm a price far from the
 * market.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.BuySell;
import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.api.ProtectionSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.comp.button.PatsButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.DialogPaneUI;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.FontAdjustingLabel;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Provides dialogs and functions for confirming orders before
 * they are sent to the trading system.
 */
public class OrderConfirmation
{
    /**
     * Resource keys such as "ConfTitle", "BuyText" and "ConfMargin" are looked up here for every
     * heading, row label and message.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Used for row labels only while the user has not changed the side's foreground colour from
     * its default; see initialize.
     */
    private static final Color DEFAULT_LABEL_COLOR = new Color(0, 0, 127);
    private static final Color ORDER_LABEL_COLOR = new Color(0, 127, 0);
    /**
     * Added to the default font size to make largeFont; a 12-point default gives an 18-point large
     * font.
     */
    private static final float LARGER_FONT_OFFSET = 6.0F;
    /**
     * Heading font at size 18, bold only when the platform setting allows bold fonts.
     */
    private static final Font HEADER_LABEL_FONT = FontManager.getDefaultFontByStyleAndSize(Utils.getAllowsBoldFonts() ? Font.BOLD : Font.PLAIN, 18);
    /**
     * Operation codes passed to confirmOrder, OrderPanel and setMouseLocation; GOTO_MARKET and
     * BROKER_INTERVENTION_SUBMIT_ALL both equal 3, so the switch in setMouseLocation treats them
     * as one case.
     */
    private static final int NEW_ORDER = 0;
    private static final int AMEND_ORDER = 1;
    private static final int CANCEL_ORDER = 2;
    private static final int GOTO_MARKET = 3;
    private static final int ACTIVATE_ORDER = 5;
    private static final int DEACTIVATE_ORDER = 6;
    private static final int BROKER_INTERVENTION_SUBMIT_ALL = 3;
    /**
     * Milliseconds per day, 86,400,000, which still fits in an int; used to turn timestamps into
     * whole day numbers.
     */
    private static final int ONE_DAY = 24 * 60 * 60 * 1000;
    private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Decides which confirmations are shown at all and where the mouse is placed over a new
     * dialog.
     */
    private static final GUITradingSettings tradingSettings = GUISettings.getTradingSettings();

    /**
     * Created on first use and reused by every dialog; getInstance overwrites its colour and font
     * fields on each call, so they always reflect the latest request.
     */
    private static OrderConfirmation singleton;
    private Color backgroundColor;
    private Color foregroundColor;
    private Color buySellLabelFgColor;
    private Color buySellLabelBgColor;
    private Color labelColor;
    private Font normalFont;
    private Font largeFont;
    /**
     * Screen location of the last confirmation dialog, reapplied to the next one so dialogs reopen
     * where the user left them.
     */
    private Point lastPosition;
    /**
     * Static side flag read by OrderPanel for the margin volume sign and by addStrategyDetails for
     * leg sides; each entry point and confirmOrder set it before panels are built.
     */
    private static boolean isBuy;

    /**
     * Formats margin figures; grouping is turned off below, so 12345.5 prints without a thousands
     * separator.
     */
    private static NumberFormat NUMBER_FORMAT = DecimalFormat.getNumberInstance();

    static
    {
        NUMBER_FORMAT.setGroupingUsed(false);
    }

    private static Logger logger = Logger.getLogger(OrderConfirmation.class);

    /**
     * Confirms a new order without an auto protection flag.
     */
    public static boolean confirmNewOrder(OrderSpecification orderSpec, OrderSpecification orderSpec2, Component theDialogsFather, boolean activeTrading)
	{
        // Delegates with false in the auto-protection slot, which confirmOrder receives as
        // displayBuySell and which keeps the Buy/Sell strip visible.
        return confirmNewOrder(orderSpec, orderSpec2, theDialogsFather, false, activeTrading);
	}
    
    /**
     * Confirms a new order using the given heading text.
     */
    public static boolean confirmNewOrder(OrderSpecification orderSpec, OrderSpecification orderSpec2, Component theDialogsFather, String header, boolean activeTrading) {
        // Passes true as displayBuySell, so the Buy/Sell strip is hidden and two-order panels use
        // the alternative labels and stacking; isBuy is set later inside confirmOrder.
        OrderConfirmation confirmOrder = getInstance(orderSpec.getBuySell());
        return confirmOrder.confirmOrder(NEW_ORDER, header, orderSpec, orderSpec2, null, theDialogsFather, true, activeTrading);
    }

    /**
     *    Confirms a new order with a heading derived from the order type.
     */
    public static boolean confirmNewOrder(OrderSpecification orderSpec, OrderSpecification orderSpec2, Component theDialogsFather, boolean isAutoProtected, boolean activeTrading)
    {
        OrderConfirmation confirmOrder = getInstance(orderSpec.getBuySell());
        // Set here as well as in confirmOrder because the heading and panels built for this call
        // read the shared flag.
        isBuy = orderSpec.getBuySell() == BuySell.BUY;
        // The heading comes from the order type or the inactive flag, and isAutoProtected is
        // forwarded into the displayBuySell parameter.
        return confirmOrder.confirmOrder(NEW_ORDER, getNewOrderHeadingText(orderSpec), orderSpec, orderSpec2, null, theDialogsFather, isAutoProtected, activeTrading);
    }

    public static boolean confirmGotoMarketOrder(Order order, Component theDialogsFather, boolean activeTrading)
    {
        // When the goto-market confirmation is switched off in settings, the order is accepted
        // without any dialog or price check.
        if (!tradingSettings.isDialogToBeShown(GUITradingSettings.GOTO_MARKET_INDEX))
        {
            return true;
        }

        // The specification copies the existing order but takes working lots rather than total
        // lots, so only the remaining quantity is shown.
        OrderSpecification orderSpec = new OrderSpecification(order.getBuySell(), order.getTradable(), order.getOrderInfo().getTraderAccount(), order.getOrderType(),
                                                              order.getOrderInfo().getPrice(), order.getOrderInfo().getPrice2(), order.getOrderInfo().getWorkingLots(), order.getOrderInfo().isLocalInactive(), 
                                                              order.getOrderInfo().getOpenClose(), order.getOrderInfo().getGTD(), order.getOrderInfo().getReference());
        OrderConfirmation confirmOrder = getInstance(order.getBuySell());
        // The big reference is not among the constructor arguments, so it is copied onto the
        // specification afterwards.
        orderSpec.setBigReference(order.getOrderInfo().getBigReference());
        return confirmOrder.confirmOrder(GOTO_MARKET, "Goto Market", orderSpec, null, null, theDialogsFather, false, activeTrading);
    }
    
    /**
     * Displays a broker intervention Dialog allowing the user to accept the order as is.
     */
    public static boolean confirmBrokerIntervention(Order order, Component theDialogsFather, boolean activeTrading){
    	
    	// The order type is swapped for the exchange's type matching the recommended sub-order
    	// type before the specification is built, so the dialog shows the live type.
    	OrderType oldOrderType = order.getOrderType();
    	//need to flip this from BI to live version
    	Exchange exch = order.getTradable().getExchange();
    	OrderSpecification orderSpec = new OrderSpecification(order.getBuySell(), order.getTradable(), 
    			order.getOrderInfo().getTraderAccount(), 
    			exch.getOrderType(oldOrderType.getRecommendedSubOrderType()), //convert orders from BI type to live version
    			order.getOrderInfo().getPrice(), order.getOrderInfo().getPrice2(), 
    			order.getOrderInfo().getLots(), order.getOrderInfo().isLocalInactive(), 
    			order.getOrderInfo().getOpenClose(), order.getOrderInfo().getGTD(), 
    			order.getOrderInfo().getReference());
        // Unlike confirmGotoMarketOrder, no settings check is made, so this dialog is always shown
        // when a parent component is given and trading is active; total lots are used rather than
        // working lots.
        OrderConfirmation confirmOrder = getInstance(order.getBuySell());
        orderSpec.setBigReference(order.getOrderInfo().getBigReference());
        return confirmOrder.confirmOrder(GOTO_MARKET, "Accept as is", orderSpec, null, null, theDialogsFather, false, activeTrading);
    }
    
    /**
     *    Confirms the amendment of a single order.
     */
    public static boolean confirmOrderAmendment(Order order, OrderAmendment orderAmendment, Component theDialogsFather, boolean activeTrading)
    {
        // Each field below uses the amendment's value when it is set (non-null, or not -1 for
        // ints) and otherwise keeps the order's current value.
        isBuy = order.getBuySell() == BuySell.BUY;
        TraderAccount theAccount = orderAmendment.getTraderAccount() == null ? order.getOrderInfo().getTraderAccount() : orderAmendment.getTraderAccount();
        OrderType orderType = orderAmendment.getOrderType() == null ? order.getOrderInfo().getOrderType() : orderAmendment.getOrderType(); 
        
        // If neither the amendment nor the order info carries a type, the order's own type is
        // used.
        if (orderType == null)
        {
        	orderType = order.getOrderType();
        }

        Price orderPrice1 = orderAmendment.getPrice() == null ? order.getOrderInfo().getPrice() : orderAmendment.getPrice();
        Price orderPrice2 = orderAmendment.getPrice2() == null ? order.getOrderInfo().getPrice2() : orderAmendment.getPrice2();
        // -1 is the sentinel for an unchanged lot count or open/close value; for example an
        // amendment with lots -1 on a 10-lot order shows 10.
        int lots = orderAmendment.getLots() == -1 ? order.getOrderInfo().getLots() : orderAmendment.getLots();
        int openClose = orderAmendment.getOpenClose() == -1 ? order.getOrderInfo().getOpenClose() : orderAmendment.getOpenClose();
        String ref = orderAmendment.getReference() == null ? order.getOrderInfo().getReference() : orderAmendment.getReference();
        String bigRef = orderAmendment.getBigReference() == null ? order.getOrderInfo().getBigReference() : orderAmendment.getBigReference();
        Date gtd = orderAmendment.getGoodTillDate() == null ? order.getOrderInfo().getGTD() : orderAmendment.getGoodTillDate();
        // Stays null unless an OCO second leg is amended, in which case confirmOrder shows two
        // panels.
        OrderSpecification orderSpec2 = null; //1st, create the order specification for this side...

        OrderSpecification orderSpec = new OrderSpecification(order.getBuySell(), order.getTradable(), theAccount, orderType,
                                                              orderPrice1, orderPrice2, lots, order.getOrderInfo().isLocalInactive(), openClose, gtd, ref);
        orderSpec.setBigReference(bigRef);

        // For OCO orders, a second specification is built only when the amendment also carries an
        // amendment for the second leg.
        if (order.getOrderType().isOCO())
        {
            OrderAmendment ocoAmendment = orderAmendment.getOcoOrder2Amendment();
            if (ocoAmendment != null)
            {
                OrderAmendment oppOrderAmends = ocoAmendment;
                // The second sub-object of an OCO order is taken as the opposite leg; its price
                // and account fall back to that leg's current values.
                Order oppOrder = (Order) order.getSubObjects().get(1);
                orderPrice2 = oppOrderAmends.getPrice() == null ? oppOrder.getOrderInfo().getPrice() : orderAmendment.getOcoOrder2Amendment().getPrice();
                TraderAccount oppAccount = oppOrderAmends.getTraderAccount() == null ? oppOrder.getOrderInfo().getTraderAccount() : orderAmendment.getOcoOrder2Amendment().getTraderAccount();
                // The second leg reuses the first side's buy/sell, lot count, inactive flag and
                // good-till date, while price2, open/close and reference come straight from the
                // leg amendment without fallback.
                orderSpec2 = new OrderSpecification(order.getBuySell(), ((Order) order.getSubObjects().get(1)).getTradable(), oppAccount, ((Order)
                                                                                                                                                                   order.getSubObjects().get(1)).getOrderType(),
                                                    orderPrice2, oppOrderAmends.getPrice2(), lots, order.getOrderInfo().isLocalInactive(), oppOrderAmends.getOpenClose(), gtd, oppOrderAmends.getReference());
                orderSpec.setOcoOppOrderSpecification(orderSpec2);
                // This replaces the big reference set just above with the second leg amendment's
                // value.
                orderSpec.setBigReference(oppOrderAmends.getBigReference());
            }
        }

        OrderConfirmation confirm = getInstance(order.getBuySell());
        // The order's short id is passed so the panel shows an order id row.
        return confirm.confirmOrder(AMEND_ORDER, bundle.getString("ConfAmendText"), orderSpec, orderSpec2, order.getOrderInfo().getShortId(), theDialogsFather, false, activeTrading);
    }

    public static boolean confirmOrderAmendment(List orders, OrderAmendment orderAmendment, Component theDialogsFather, boolean activeTrading)
    {
        Order order;
        OrderSpecification orderSpec;

        // An empty or null selection is reported as not confirmed.
        if ((orders == null) || (orders.size() == 0))
        {
            return false;
        }

        // A single order takes the detailed path with OCO handling and a per-order id row.
        if (orders.size() == 1)
        {
            return confirmOrderAmendment((Order) orders.get(0), orderAmendment, theDialogsFather, activeTrading);
        }

        order = (Order) orders.get(0);
        isBuy = order.getBuySell() == BuySell.BUY;
        TraderAccount theAccount = orderAmendment.getTraderAccount() == null ? order.getOrderInfo().getTraderAccount() : orderAmendment.getTraderAccount();
        Price orderPrice1 = orderAmendment.getPrice() == null ? order.getOrderInfo().getPrice() : orderAmendment.getPrice();
        Price orderPrice2 = orderAmendment.getPrice2() == null ? order.getOrderInfo().getPrice2() : orderAmendment.getPrice2();
        int openClose = orderAmendment.getOpenClose() == -1 ? order.getOrderInfo().getOpenClose() : orderAmendment.getOpenClose();
        // The summary shows the combined lot count; orders of 3, 5 and 2 lots give a single row of
        // 10 lots.
        int lots = 0;

        for (int i = 0; i < orders.size(); ++i)
        {
            Order tmpOrder = (Order) orders.get(i);
            lots += tmpOrder.getOrderInfo().getLots();
        }

        // Apart from the summed lots and the amended account, prices and open/close, every field
        // is taken from the first order in the list.
        orderSpec = new OrderSpecification(order.getBuySell(), order.getTradable(), theAccount, order.getOrderType(), orderPrice1, orderPrice2, lots, order.getOrderInfo().isLocalInactive(), openClose, order.getOrderInfo().getGTD(), order.getOrderInfo().getReference());
        orderSpec.setBigReference(order.getOrderInfo().getBigReference());

        // The AMEND_ORDER code, 1, is passed as the settings index that decides whether the dialog
        // is shown; when it is not, the amendment is accepted without a price check.
        if (tradingSettings.isDialogToBeShown(AMEND_ORDER))
        {
            OrderConfirmation confirm = getInstance(order.getBuySell());

            // The heading includes the number of orders through the message pattern, e.g. 3 orders
            // fill its placeholder with 3.
            String title = MessageFormat.format(bundle.getString("ConfMultipleAmendText"), new Object[] { Integer.valueOf(orders.size()) });
            return confirm.confirmOrders(AMEND_ORDER, title, orderSpec, order, theDialogsFather, activeTrading);
        }

        return true;
    }

    public static boolean confirmOrderCancellation(Order theOrder, Component theDialogsFather)
    {
        // With the cancel confirmation switched off, the cancel proceeds without a dialog.
        if (tradingSettings.isDialogToBeShown(GUITradingSettings.PULL_ORDER_INDEX))
        {
            OrderConfirmation confirm = getInstance(theOrder.getBuySell());
            // activeTrading is passed as true so a dialog is always built when enabled; the price
            // check inside the dialog is skipped for cancels.
            return confirm.confirmOrder(CANCEL_ORDER, bundle.getString("ConfCancelText"), createCancelOrderSpecification(theOrder), null, theOrder.getOrderInfo().getShortId(), theDialogsFather, false, true);
        }

        return true;
    }
    
    /**
     * Confirms an order activation or deactivation, changing the headline and operation
     * according to the flag.
     * @param isActivate true - activate, false - deactivate
     */
    public static boolean confirmOrderActivation(boolean isActivate, Order theOrder, Component theDialogsFather){
    	
    	// Activation and deactivation share one display setting and reuse the cancel specification
    	// builder to get the order's lots and prices.
    	if (GUISettings.getDisplaySettings().isShowOrderActivationConfirm()){
    		OrderConfirmation confirm = getInstance(theOrder.getBuySell());
    		String headTxt = isActivate ? bundle.getString("ConfActivateText") : bundle.getString("ConfDeactivateText");
    		int operationConstant = isActivate ? ACTIVATE_ORDER : DEACTIVATE_ORDER ;
    		return confirm.confirmOrder(operationConstant, 
    				headTxt, createCancelOrderSpecification(theOrder), null, theOrder.getOrderInfo().getShortId(), 
    				theDialogsFather, false, true);
    	}
    	return true;
    }

    /**
     * Compares the order price against a band of the configured number of ticks around a market
     * reference price and asks the user to confirm when it falls outside; returns false only when
     * the user declines a prompt. Without an order price or with a tick setting of zero or less,
     * no check is made.
     */
    private static boolean verifyOrderPrice(OrderSpecification orderSpec, Component theDialogsFather)
    {
        Price orderPrice = orderSpec.getPrice();
        if (orderPrice != null)
        {
            Tradable tradable = orderSpec.getTradable();
            // Per-tradable tick distance from the reference price; zero or negative disables the
            // check.
            int ticks = GUISettings.getContractSettings().getOrderPriceCheck(tradable);

            if (ticks > 0)
            {
                // Work out the reference price, falling back to a second price type if there is no volume
                Price tmpPrice = tradable.getPrice(5, false);
                // Price type 5 is tried first, and price type 29 only when the first is missing or
                // has zero volume; if both fail the reference stays null.
                if ((tmpPrice == null) || (tmpPrice.getVolume() == 0))
                {
                    tmpPrice = tradable.getPrice(29, false);
                    if ((tmpPrice == null) || (tmpPrice.getVolume() == 0))
                    {
                        tmpPrice = null;
                    }
                }

                if (tmpPrice == null)
                {
				// With no usable reference the user is asked to confirm anyway; any answer other
				// than 0 aborts the order.
				if (DialogPane.showConfirmDialog(theDialogsFather, bundle.getString("OrderNoLastPrice"), bundle.getString("OrderPriceTitle"), 0, 2) != 0)
				{
                        return false;
				}
                }
                else
                {
                    // The band is the reference moved the configured ticks up and down, so with a
                    // setting of 4 the limits are the reference minus 4 ticks and plus 4 ticks.
                    Price maxPrice = tmpPrice.addTicks(ticks);
                    Price minPrice = tmpPrice.addTicks(-ticks);

                    double checkPrice = orderPrice.getPrice();
                    // Only prices strictly outside the band prompt; a price exactly on either
                    // limit passes silently.
                    if ((checkPrice < minPrice.getPrice()) || (checkPrice > maxPrice.getPrice()))
                    {
                        String message = MessageFormat.format(bundle.getString("OrderPriceBounds"), new Object[] { orderPrice, minPrice, maxPrice });
					if (DialogPane.showConfirmDialog(theDialogsFather, message, bundle.getString("OrderPriceTitle"), 0, 2) != 0)
					{
                            return false;
					}
				}
			}
		}
        }

        // Reached when no prompt was needed or the user accepted every prompt shown.
        return true;
    }

    /**
     * Builds the confirmation panel for one or two order specifications, shows it under the given
     * parent at the last saved position and returns true only for the Yes button. When trading is
     * not active no dialog is shown and only the price check decides; with a null parent it
     * returns true without any check.
     */
    private boolean confirmOrder(final int operation, String headingText, final OrderSpecification orderSpec, final OrderSpecification orderSpec2, String orderId, Component theDialogsFather, boolean displayBuySell, boolean activeTrading)
    {
        boolean wholeSaleType = false;
        // An OCO partner or a wholesale order type marks the panels as OCO, which can hide the
        // lots row on the second panel.
        if ((orderSpec.getOcoOppOrderSpecification() != null) || ((orderSpec.getOrderType() != null) && orderSpec.getOrderType().isWholeSale()))
        {
            wholeSaleType = true;
        }

        // Inactive trading skips the dialog but still runs the price-band check with its own
        // prompts.
        if (!activeTrading)
        {
            return verifyOrderPrice(orderSpec, theDialogsFather);
        }

        if (theDialogsFather != null)
        {
            // Set again from the specification so panels built below use this order's side even
            // when the caller did not set it.
            isBuy = orderSpec.getBuySell() == BuySell.BUY;
            JPanel labelPanel = new JPanel(new BorderLayout());
            labelPanel.setBackground(backgroundColor);

            JPanel headerPanel = new JPanel(new BorderLayout());
            headerPanel.setBackground(backgroundColor);

            // Create header text and add to panel.
            JLabel label = new JLabel(headingText, JLabel.CENTER);
            label.setFont(HEADER_LABEL_FONT);
            label.setForeground(foregroundColor);
            label.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            headerPanel.add(label, BorderLayout.NORTH);

            // Create Buy or Sell text and add to panel.
            if(!displayBuySell) {
               	label = new JLabel(bundle.getString(isBuy ? "BuyText" : "SellText"), JLabel.CENTER);
            	label.setBackground(buySellLabelBgColor);
            	label.setForeground(buySellLabelFgColor);
            	label.setOpaque(true);
            	label.setBorder(BorderFactory.createLoweredBevelBorder());
            	headerPanel.add(label, BorderLayout.CENTER);
            }            

            labelPanel.add(headerPanel, BorderLayout.NORTH);

            // With one specification a single bordered panel is shown; with two, each gets its own
            // titled sub-panel.
            if (orderSpec2 == null)
            {
                // The labels...
                OrderPanel orderPanel = new OrderPanel(operation, orderSpec, orderId, 1, wholeSaleType);
                orderPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(8, 0, 8, 0)));
                labelPanel.add(orderPanel, BorderLayout.CENTER);
            }
            else
            {
                // Two orders: one titled panel for each, stacked vertically.

                JPanel labelPanel2 = new JPanel(new BorderLayout());
                labelPanel2.setBackground(backgroundColor);

                // First order...
                JPanel subLabelPanel = new JPanel(new BorderLayout());
                subLabelPanel.setBackground(backgroundColor);
                subLabelPanel.setBorder(BorderFactory.createEtchedBorder());

                // Label
                if(displayBuySell) {
                	label = new JLabel(bundle.getString("BSConfFirstOrder"), JLabel.CENTER);
                	label.setForeground(GUISettings.getDisplaySettings().getColor(105));
                } else {
                	label = new JLabel(bundle.getString("ConfFirstOrder"), JLabel.CENTER);
                	label.setForeground(ORDER_LABEL_COLOR); // Green.
                }

                label.setFont(HEADER_LABEL_FONT);
                subLabelPanel.add(label, BorderLayout.NORTH);

                // Order
                OrderPanel orderPanel = new OrderPanel(operation, orderSpec, orderId, 1, wholeSaleType);
                subLabelPanel.add(orderPanel, BorderLayout.CENTER);

                // Second order...
                JPanel subLabelPanel2 = new JPanel(new BorderLayout());
                subLabelPanel2.setBackground(backgroundColor);
                subLabelPanel2.setBorder(BorderFactory.createEtchedBorder());

                // Label
                if(displayBuySell){
                	label = new JLabel(bundle.getString("BSConfSecondOrder"), JLabel.CENTER);
                    label.setForeground(GUISettings.getDisplaySettings().getColor(103));
                }else{
                	label = new JLabel(bundle.getString("ConfSecondOrder"), JLabel.CENTER);
                	label.setForeground(ORDER_LABEL_COLOR); // Green.
                }

                label.setFont(HEADER_LABEL_FONT);
                subLabelPanel2.add(label, BorderLayout.NORTH);

                // Order
                orderPanel = new OrderPanel(operation, orderSpec2, orderId, 2, wholeSaleType);
                subLabelPanel2.add(orderPanel, BorderLayout.CENTER);

                // Add to appropriate side of panel
                if(displayBuySell) {
                    labelPanel2.add(subLabelPanel, BorderLayout.SOUTH);
                    labelPanel2.add(subLabelPanel2, BorderLayout.NORTH);
                } else {
                	labelPanel2.add(subLabelPanel, BorderLayout.NORTH);
                	labelPanel2.add(subLabelPanel2, BorderLayout.SOUTH);
                }
 
                labelPanel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(8, 0, 8, 0)));
                labelPanel.add(labelPanel2, BorderLayout.CENTER);
            }

            // The override runs the price-band check when Yes is pressed (except for cancels) and
            // returns 1 if the user declines a price prompt, 0 otherwise.
            DialogPane dialogPane = new DialogPane(labelPanel, -1, -1, null, new Object[] { DialogPane.YES_BUTTON, DialogPane.NO_BUTTON },
                                                   DialogPane.YES_BUTTON)
            {
                public int actionApproved()
                {
                    // No confirmation for cancels
                    if (operation != CANCEL_ORDER)
                    {
                        if (!verifyOrderPrice(orderSpec, this))
                        {
                            return 1;
                        }
                    }

                    return 0;
                }
            };

            // Apply the Pats button style to the dialog buttons.
            DialogPaneUI ui = (DialogPaneUI) dialogPane.getUI();
            JComponent[] buttonComponents = ui.getButtonComponents();

            // Every button component of the pane is restyled; non-button components are left
            // alone.
            for (int buttonIndex = 0, length = buttonComponents.length; buttonIndex < length; ++buttonIndex)
            {
                Component component = buttonComponents[buttonIndex];
                if (component instanceof AbstractButton)
                {
                    AbstractButton button = (AbstractButton) component;
                    PatsButton.patsifyButton(button, null);
                }
            }

            // The mouse is positioned according to the user's setting for this operation before
            // the dialog is created.
            setMouseLocation(dialogPane, operation);

            JDialog dialog = dialogPane.createDialog(theDialogsFather, bundle.getString("ConfTitle"));

            // Reapplies the last dialog's location, overriding the default placement from
            // createDialog.
            if (this.lastPosition != null)
            {
                dialog.setLocation(this.lastPosition);
            }

            // The pane's value is read after setVisible returns, and the location is saved for the
            // next dialog.
            dialog.setVisible(true);

            // Remember position of dialog next time...
            this.lastPosition = dialog.getLocation();

            boolean result;
            Object obj = dialogPane.getValue();

            ((DialogPaneUI) dialogPane.getUI()).restoreMouseLocation();

            // Only the Yes button counts as confirmation; No, closing the window or any other
            // value gives false.
            if (obj == DialogPane.YES_BUTTON)
            {
                result = true;
            }
            else
            {
                result = false;
            }

            // The dialog is disposed and the message panel detached from the pane once the answer
            // has been read.
            dialog.dispose();
            dialogPane.setMessage(null);

            dialogPane = null;
            return result;
        }

        // No parent component means no dialog, so the order is treated as confirmed.
        return true;
    }

    /**
     * Multi-order variant of confirmOrder showing one summary panel with no order id; it always
     * shows the Buy/Sell strip, has no two-panel layout and leaves button styling untouched.
     */
    private boolean confirmOrders(int operation, String headingText, final OrderSpecification orderSpec, Order order, Component theDialogsFather, boolean activeTrading)
    {
        boolean wholeSaleType = false;
        // Only an OCO partner marks this summary as OCO; the wholesale type test used in
        // confirmOrder is not applied here.
        if (orderSpec.getOcoOppOrderSpecification() != null)
        {
            wholeSaleType = true;
        }

        if (!activeTrading)
        {
            return verifyOrderPrice(orderSpec, theDialogsFather);
        }

        if (theDialogsFather != null)
        {
            isBuy = orderSpec.getBuySell() == BuySell.BUY;
            JPanel labelPanel = new JPanel(new BorderLayout());
            labelPanel.setBackground(backgroundColor);

            JPanel headerPanel = new JPanel(new BorderLayout());
            headerPanel.setBackground(backgroundColor);

            // Create header text and add to panel.
            JLabel label = new JLabel(headingText, JLabel.CENTER);
            label.setFont(HEADER_LABEL_FONT);
            label.setForeground(foregroundColor);
            label.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            headerPanel.add(label, BorderLayout.NORTH);

            // Create Buy or Sell text and add to panel.
            label = new JLabel(bundle.getString(isBuy ? "BuyText" : "SellText"), JLabel.CENTER);
            label.setBackground(buySellLabelBgColor);
            label.setForeground(buySellLabelFgColor);
            label.setOpaque(true);
            label.setBorder(BorderFactory.createLoweredBevelBorder());
            headerPanel.add(label, BorderLayout.CENTER);

            labelPanel.add(headerPanel, BorderLayout.NORTH);

            // The labels...
            OrderPanel orderPanel = new OrderPanel(operation, orderSpec, null, 1, wholeSaleType);
            orderPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(8, 0, 8, 0)));
            labelPanel.add(orderPanel, BorderLayout.CENTER);

            DialogPane dialogPane = new DialogPane(labelPanel, -1, -1, null, new Object[] { DialogPane.YES_BUTTON, DialogPane.NO_BUTTON },
                                                   DialogPane.YES_BUTTON)
            {
                public int actionApproved()
                {
                    // No confirmation for cancels
                    if (operation != CANCEL_ORDER)
                    {
                        if (!verifyOrderPrice(orderSpec, this))
                        {
                            return 1;
                        }
                    }

                    return 0;
                }
            };

            setMouseLocation(dialogPane, operation);

            JDialog dialog = dialogPane.createDialog(theDialogsFather, bundle.getString("ConfTitle"));

            if (this.lastPosition != null)
            {
                dialog.setLocation(this.lastPosition);
            }

            dialog.setVisible(true);

            // Remember position of dialog next time...
            this.lastPosition = dialog.getLocation();

            Object obj = dialogPane.getValue();
            ((DialogPaneUI) dialogPane.getUI()).restoreMouseLocation();
            // True only for the Yes button.
            return obj == DialogPane.YES_BUTTON;
        }

        return true;
    }

    /**
     * Returns the shared instance after recolouring it for the given side, so callers must use it
     * right away before another call changes the colours.
     */
    private static OrderConfirmation getInstance(BuySell buySell)
    {
        if (singleton == null)
        {
            singleton = new OrderConfirmation();
        }

        singleton.initialize(buySell);
        return singleton;
    }
    
    /**
     * Variant for protection dialogs that refreshes only the fonts; colour fields keep whatever
     * the last side-specific call set.
     */
    private static OrderConfirmation getInstance()
    {
        if (singleton == null)
        {
            singleton = new OrderConfirmation();
        }

        singleton.initProt();
        return singleton;
    }
    
    /**
     * largeFont is always the default font plus LARGER_FONT_OFFSET points.
     */
    private void initProt(){
    	 normalFont = GUISettings.getDisplaySettings().getDefaultFont();
         largeFont = normalFont.deriveFont(normalFont.getSize() + LARGER_FONT_OFFSET);
    }

    private void initialize(BuySell buySell)
    {
        boolean buyOrder = buySell == BuySell.BUY;
        // Buy orders use display colours 100, 99, 103 and 104, sell orders 102, 101, 105 and 106,
        // for foreground, background and the Buy/Sell strip background and foreground.
        Color defaultForegroundColor = GUISettings.getDisplaySettings().getDefaultColor(buyOrder ? 100 : 102);
        foregroundColor = GUISettings.getDisplaySettings().getColor(buyOrder ? 100 : 102);
        backgroundColor = GUISettings.getDisplaySettings().getColor(buyOrder ? 99 : 101);
        buySellLabelBgColor = GUISettings.getDisplaySettings().getColor(buyOrder ? 103 : 105);
        buySellLabelFgColor = GUISettings.getDisplaySettings().getColor(buyOrder ? 104 : 106);
        // If the user's foreground equals the default for this side, row labels use the fixed dark
        // blue; otherwise they follow the custom foreground.
        labelColor = foregroundColor.equals(defaultForegroundColor) ? DEFAULT_LABEL_COLOR : foregroundColor;
        normalFont = GUISettings.getDisplaySettings().getDefaultFont();
        largeFont = normalFont.deriveFont(normalFont.getSize() + LARGER_FONT_OFFSET);
    }

    /**
     * Builds a display-only specification for cancel, activate and deactivate dialogs from the
     * order's current state, with the inactive flag false and open/close 0.
     */
    private static OrderSpecification createCancelOrderSpecification(Order theOrder)
    {
        OrderInfo orderInfo = theOrder.getOrderInfo();
        int lots = orderInfo.getWorkingLots();

        // Working lots are shown normally, but when the order state equals 15 the total lot count
        // is shown instead.
        if (orderInfo.getOrderState() == 15)
        {
            lots = orderInfo.getLots();
        }
        OrderSpecification spec = new OrderSpecification(theOrder.getBuySell(), theOrder.getTradable(), orderInfo.getTraderAccount(), theOrder.getOrderType(), orderInfo.getPrice(), orderInfo.getPrice2(), lots, false, 0, orderInfo.getGTD(), orderInfo.getReference());
        
        spec.setBigReference(orderInfo.getBigReference());
        return spec;
    }

    /**
     * Maps the operation code to a settings index: amend 1, cancel 3, goto-market or broker
     * intervention 2, and new, activate, deactivate and any other code 0.
     */
    private void setMouseLocation(DialogPane dialogPane, int operation)
    {
        int dialogOperation;
        switch (operation)
        {
            case AMEND_ORDER :
                dialogOperation = 1;
                break;

            case CANCEL_ORDER :
                dialogOperation = 3;
                break;

            // This case matches GOTO_MARKET as well, since both constants are 3.
            case BROKER_INTERVENTION_SUBMIT_ALL :
                dialogOperation = 2;
                break;

            case NEW_ORDER :
            default :
                dialogOperation = 0;
        }

        int buttonToPressMouseOver = tradingSettings.getDialogMouseLocation(dialogOperation);

        // Setting 0 centres the mouse, 1 places it over Yes, 2 over No; any other value leaves the
        // mouse where it is.
        switch (buttonToPressMouseOver)
        {
            case 0 :
                dialogPane.setMouseLocation(DialogPane.CENTER_MOUSE);
                break;

            case 1 :
                dialogPane.setMouseLocation(DialogPane.YES_BUTTON);
                break;

            case 2 :
                dialogPane.setMouseLocation(DialogPane.NO_BUTTON);
                break;

            default :
                // Do nothing
        }
    }

    /**
     * Order type ids 42 to 45 each have their own heading; any other type, or no type, gets the
     * inactive or normal new-order heading depending on the specification's inactive flag.
     */
    private static String getNewOrderHeadingText(OrderSpecification orderSpec)
    {
        OrderType orderType = orderSpec.getOrderType();
        if (orderType != null)
        {
            switch (orderType.getOrderTypeId())
            {
                case 42 :
                    return bundle.getString("ConfirmSendCross");
                case 43 :
                    return bundle.getString("ConfirmSendBasis");
                case 44 :
                    return bundle.getString("ConfirmSendBlock");
                case 45 :
                    return bundle.getString("ConfirmSendAgainstActuals");
                default :
            }
        }

        return bundle.getString(orderSpec.isInactive() ? "ConfNewInactiveText" : "ConfNewText");
    }

    /**
     * Two-column grid of right-aligned labels and left-aligned values for one order specification;
     * every add step increments gridy on both constraint objects so each label stays on the same
     * row as its value.
     */
    private class OrderPanel extends JPanel
    {
        /**
         * Shared by both constraint objects, so every row has the same 1-pixel vertical and
         * 3-pixel horizontal padding.
         */
        private Insets labelInsets = new Insets(1, 3, 1, 3);
        private GridBagConstraints labelConstraints;
        private GridBagConstraints fieldConstraints;

        OrderPanel(int operation, OrderSpecification orderSpec, String orderId, int panelNumber, boolean isOCO)
        {
            this.setOpaque(false);
            this.setLayout(new GridBagLayout());
            // Labels sit in column 0 anchored east; values in column 1 take all extra width and
            // are anchored west.
            this.labelConstraints = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                           this.labelInsets, 0, 0);
            this.fieldConstraints = new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                           this.labelInsets, 0, 0);

            Tradable tradable = orderSpec.getTradable();

            // Without a tradable the panel stays empty, since every row below needs it.
            if (tradable == null)
            {
                return;
            }

            OrderType orderType = orderSpec.getOrderType();

            if (orderId != null)
            {
                addKeyedField("ConfOrderId", orderId, normalFont);
            }

            // The account row is always added, so the specification must carry a trader account.
            addKeyedField("ConfAcct", orderSpec.getTraderAccount().getFullDisplayName(), normalFont);

            if (orderType != null)
            {
                addKeyedField("ConfType", orderType.getShortDisplayName(), normalFont);
            }
            
            // Reference rows appear only for non-empty strings.
            if (orderSpec.getReference() != null && orderSpec.getReference().length() > 0)
			{
					addKeyedField("ConfRef", orderSpec.getReference(), normalFont);
			}
            
            if (orderSpec.getBigReference() != null && orderSpec.getBigReference().length() > 0)
            {
            		addKeyedField("Conf2ndRef", orderSpec.getBigReference(), normalFont);
            }

            
            int lots = orderSpec.getLots();
            // Signed volume for the margin calculation: positive for buys and negative for sells,
            // taken from the shared isBuy flag.
            int vol = OrderConfirmation.isBuy ? lots : -lots;
            if (tradable instanceof Contract)
            {
                // Contract rows show the tradable's type description as the label and its name
                // through the width-capped label.
                addField(tradable.getTypeDescription() + ":", tradable.getFullDisplayName(), largeFont, true);

                if (tradable instanceof com.peltalor.api.Strategy)
                {
                    Strategy strategy = (Strategy) tradable;
                    // Strategy legs are listed only for strategy types other than 1000 and 46 with
                    // two to four legs, and only when the setting for the current operation is on.
                    if ((strategy.getStrategyType() != 1000) && (strategy.getStrategyType() != 46) && ((strategy.getNumberOfLegs() > 1) && (strategy.getNumberOfLegs() <= 4)))
                    {
                        if ((operation == NEW_ORDER) && GUISettings.getDisplaySettings().isShowStrategyDetailInTradeConfirm())
                        {
                            addStrategyDetails(strategy, lots);
                        }
                        else if ((operation == AMEND_ORDER) && GUISettings.getDisplaySettings().isShowStrategyDetailInAmendConfirm())
                        {
                            addStrategyDetails(strategy, lots);
                        }
                    }
                }
            }

            Session session = SessionContext.getSessionContext().getSession();
            // Margin rows are added only when the session supports feature 1.
            if (session.isFeatureSupported(1)){
                try
                {
                    // Without a required price, fall back to the tradable's price
                	Price tradePrice = ((orderType != null) && (orderType.getNumPricesReqd() > 0)) ? orderSpec.getPrice() : tradable.getPrice(1);
                    double margin = tradable.getMarginForTrade(orderSpec.getTraderAccount(), tradePrice, vol);

                    addKeyedField("ConfMargin", NUMBER_FORMAT.format(margin), largeFont);

                    // Only new orders show a total, computed as the account's current margin plus
                    // this trade's margin, e.g. 1500 plus 250 gives 1750.
                    if(operation == NEW_ORDER){
                    	double totalMargin = orderSpec.getTraderAccount().getMargin();
                    	totalMargin += margin;
                    	addKeyedField("ConfTotalMargin", NUMBER_FORMAT.format(totalMargin), largeFont);
                    }
                }
                catch (OrderException ex)
                {
                    logger.error("Failed to calculate margin", ex);
                }
            }

            if (lots != -1)
            {
                boolean addLots = true;
                boolean isJT = SessionContext.getSessionContext().isJTrader();
                // In a JTrader session the second panel of an OCO pair omits the lots row; a lot
                // count of -1 omits it everywhere.
                if (isJT && (panelNumber == 2) && isOCO)
                {
                    addLots = false;
                }

                if (addLots)
                {
                    addKeyedField("ConfLots", String.valueOf(lots), largeFont);
                }
            }

            if (orderType != null)
            {
                // One or two price rows follow the number of prices the order type needs; a type
                // needing none shows no price and no order value.
                int prices = orderType.getNumPricesReqd();
                if (prices >= 1)
                {
                    Price price = orderSpec.getPrice();
                    PriceLabel priceLabel = new PriceLabel();
                    priceLabel.setPrice(price, tradable.getTicksPerPoint());
                    addKeyedField("ConfPrice", priceLabel, largeFont);

                    if (prices >= 2)
                    {
                        price = orderSpec.getPrice2();
                        priceLabel = new PriceLabel();
                        priceLabel.setPrice(price, tradable.getTicksPerPoint());
                        addKeyedField("ConfPrice2", priceLabel, largeFont);
                    }
                    
                    // Order value appears only in global-trading sessions and never for
                    // stop-market types.
                    if (SessionContext.getSessionContext().getSession().isGlobalTrading() && !orderType.isStopMarket())
                    {
                        String orderValue = getValue(orderSpec, orderType, lots, prices);
                        addKeyedField("ConfOrderValue", orderValue, largeFont);
                    }
                    
                }
            }

            Date expiryDate = tradable.getExpiryDate();
            if (expiryDate != null)
            {
                // Compare whole epoch days to show the expiry when the contract expires within a day.
                long expiryDay = expiryDate.getTime() / ONE_DAY;
                long thisDay = System.currentTimeMillis() / ONE_DAY;
                long daysRemaining = expiryDay - thisDay;

                if (daysRemaining <= 1)
                {
                    addKeyedField("ConfExpiry", dateFormat.format(expiryDate), normalFont);
                }
            }

            // The good-till-date row is added whenever the type needs a date, showing an empty
            // value if none was given.
            if ((orderType != null) && (orderType.getNumDatesReqd() > 0))
            {
                String gtd = "";
                Date dateTmp = orderSpec.getGtd();
                if (dateTmp != null)
                {
                    // Formatted day-first with English rules regardless of the user locale, e.g.
                    // the 5th of March 2024 becomes 05/03/24.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
                    gtd = sdf.format(dateTmp);
                }
                addKeyedField("ConfGTD", gtd, normalFont);
            }
            
            // Protection details
            if (orderSpec instanceof ProtectionOrderSpecification){
            	// The label is anchored to the top so it aligns with the first line of the
            	// multi-row protection panel, then reset for later rows.
            	labelConstraints.anchor = GridBagConstraints.NORTHEAST;
            	addKeyedField("ConfProtectDetails", createProtectionPanel(orderSpec, (ProtectionOrderSpecification) orderSpec),normalFont);
            	labelConstraints.anchor = GridBagConstraints.EAST;
            }
        }

        /**
         * Adds one row per leg with the side, scaled lot count and leg name.
         */
        private void addStrategyDetails(Strategy strategy, int lots)
        {
            for (int i = 0; i < strategy.getNumberOfLegs(); ++i)
            {
                StrategyLeg leg = strategy.getLeg(i);
                BuySell side = leg.getBuySell();
                String fullName = leg.getTradable().getFullDisplayName();
                // Integer lots follow the leg ratio, so 5 lots on a leg with ratio 2 show 10 lots.
                int lotsByRatio = lots * leg.getVolumeRatio();
                String sideName;
                // For a sell order every leg's side is reversed, so a leg defined as Buy displays
                // as Sell.
                if (isBuy) {
                	sideName = side == BuySell.BUY ? BuySell.BUY.getDisplayName() : BuySell.SELL.getDisplayName();
                } else {
                	sideName = side == BuySell.BUY ? BuySell.SELL.getDisplayName() : BuySell.BUY.getDisplayName();
                }

                if (leg.getDelta() == 0)
                {
                    addField(sideName + " " + lotsByRatio + " lots:", fullName, normalFont, true);
                }
                else
                {
                    // Delta legs show lots times delta divided by 100 as a decimal; 10 lots with
                    // delta 50 show 5.0 lots.
                    double lotsByDelta = lots * leg.getDelta();
                    addField(sideName + " " + (lotsByDelta / 100) + " lots:", fullName, normalFont, true);
                }
            }
        }
        
        /**
         * Computes the displayed order value as price times lots times the tradable's one-point
         * value, formatted through the tradable's price format.
         */
        private String getValue(OrderSpecification orderSpec, OrderType orderType, int lots, int prices)
        {
            // one point = x units of trade currency we can calculate
            // order value = prices * lots * one point
            double value = orderSpec.getPrice().getPrice() * lots * orderSpec.getTradable().getOnePoint();
            
            // Stop types with two prices value the order on the second price; e.g. price2 100, 5
            // lots and one point of 10 give 5000.
            if (prices >= 2 && orderType.isStop())
          	 	value = orderSpec.getPrice2().getPrice() * lots * orderSpec.getTradable().getOnePoint();
           
            Price p = orderSpec.getTradable().getPriceFormat().getPriceFor(value);
            String orderValue = p.getStringValue();
            
            return orderValue;
        }

        /**
         * Looks the label text up by resource key, then adds a plain value.
         */
        private void addKeyedField(String key, String value, Font font)
        {
            addField(bundle.getString(key), value, font, false);
        }

        private void addField(String labelString, String value, Font font, boolean adjustValue)
        {
            JLabel label = createLabel(labelString, font, labelColor);
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            this.add(label, this.labelConstraints);
            // Advancing gridy after each add keeps the label and value columns in step row by row.
            ++this.labelConstraints.gridy;

            // This value may be a strategy name and need adjusting...
            if (adjustValue)
            {
                // Values that may be long, such as contract or strategy names, use a
                // font-adjusting label whose preferred width is capped.
                label = new FontAdjustingLabel(value, null, SwingConstants.LEFT);
                label.setFont(font);
                label.setForeground(foregroundColor);
                Dimension ps = label.getPreferredSize();
                // The cap is 400 pixels on a 4K display and 225 otherwise, applied only when the
                // label reports a positive preferred height.
                int maxWidth = ScreenAdapter.is4kDispaly() ? 400 : 225;
                if ((ps != null) && (ps.height > 0))
                {
                    if (ps.width > maxWidth)
                    {
                        label.setPreferredSize(new Dimension(maxWidth, label.getPreferredSize().height));
                    }
                }
            }
            else
            {
                label = createLabel(value, font, foregroundColor);
                label.setHorizontalAlignment(SwingConstants.LEFT);
            }
            this.add(label, this.fieldConstraints);
            ++this.fieldConstraints.gridy;
        }

        /**
         * Component variant used for price labels and the protection panel; the component receives
         * the row font and the side's foreground colour.
         */
        private void addKeyedField(String key, Component comp, Font font)
        {
            JLabel label = createLabel(bundle.getString(key), font, labelColor);
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            this.add(label, this.labelConstraints);
            ++this.labelConstraints.gridy;

            comp.setFont(font);
            comp.setForeground(foregroundColor);
            this.add(comp, this.fieldConstraints);
            ++this.fieldConstraints.gridy;
        }

        private JLabel createLabel(String text, Font font, Color foreground)
        {
            JLabel label = new JLabel(text);
            label.setFont(font);
            label.setForeground(foreground);

            return label;
        }
        
        /**
         * Adds one row to the protection grid for a profit target; a null target adds nothing.
         * level[0] is a tick offset and level[1] a quantity.
         */
        private void addProtectLevel(JPanel pan, GridBagConstraints gbc, int profitLevel, OrderSpecification orderSpec, ProtectionOrderSpecification poSpec, int[] level){
        	if (level != null){
        		// The tick type decides whether the offset is shown as a step count or as a price
        		// computed from the order price.
        		OrderHandler.ProtectOrderTickType type = OrderHandler.ProtectOrderTickType.fromInteger(poSpec.getTickType());
        		// gbc is shared with createProtectionPanel, so each call starts a new row below
        		// the previous one.
        		gbc.gridx = 0;
        		gbc.gridy++;
        		gbc.ipadx = 0;
        		pan.add(createLabel("+"+String.valueOf(profitLevel), normalFont, foregroundColor), gbc);
        		gbc.gridx++;
        		gbc.ipadx = 3;
        		// A tick type other than the two handled here adds no middle cell, leaving Qty
        		// directly after the level number's cell.
        		switch (type) {
        			case POTT_TICK:
        				pan.add(createLabel("Steps="+Math.abs(level[0]), normalFont, foregroundColor), gbc);
        				break;
        			case POTT_PRICE:
        				
        				// The displayed price is the order price moved by the offset in ticks,
        				// formatted with the user's fractional-price settings.
        				String priceStr = orderSpec.getTradable().getPriceFormat().format(orderSpec.getPrice().addTicks(level[0]),
                                                                                  GUISettings.getDisplaySettings().getFractionalPricesRequired(),
                                                                                  GUISettings.getDisplaySettings().getLCDFractionalPricesRequired());
        				pan.add(createLabel("Price="+priceStr, normalFont, foregroundColor), gbc);
        				
        				break;
        		}
        		gbc.gridx++;
        		gbc.ipadx = 3;
        		// The quantity is shown as stored, without taking an absolute value.
        		pan.add(createLabel("Qty="+level[1], normalFont, foregroundColor), gbc);
        		
        	}
        }
        
        /**
         * Stacks up to three profit-target rows and then a stop row into a small grid that becomes
         * the value of the protection row.
         */
        private JPanel createProtectionPanel(OrderSpecification orderSpec, ProtectionOrderSpecification poSpec)
        {
        	OrderHandler.ProtectOrderTickType type = OrderHandler.ProtectOrderTickType.fromInteger(poSpec.getTickType());
        	JPanel pan = new JPanel(new GridBagLayout());
        	pan.setOpaque(false);
        	GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,2,0,2),0,0);
        	// Targets are numbered 1 to 3 in the first column; missing targets are skipped, so
        	// numbering can have gaps.
        	addProtectLevel(pan, gbc, 1, orderSpec, poSpec, poSpec.getProfitTarget1());
        	addProtectLevel(pan, gbc, 2, orderSpec, poSpec, poSpec.getProfitTarget2());
        	addProtectLevel(pan, gbc, 3, orderSpec, poSpec, poSpec.getProfitTarget3());
            
        	gbc.gridx = 0;
        	gbc.gridy++;
        	    	   
        	// Trailing stops are labelled differently, always show steps and add a frequency cell.
        	boolean trStop = poSpec.getStopType() == ProtectionOrderSpecification.StopType.TRAILING_STOP;
        	
        	pan.add(createLabel(!trStop ? "Stop" : "Trailing Stop", normalFont, foregroundColor), gbc);
            gbc.gridx++;
        	
        	// A fixed stop with price-type ticks shows the stop as a price; every other case shows
        	// the absolute step count.
        	if (type == OrderHandler.ProtectOrderTickType.POTT_PRICE && !trStop){
        		String priceStr = orderSpec.getTradable().getPriceFormat().format(orderSpec.getPrice().addTicks(poSpec.getLossLimitSteps()),
                                                                              GUISettings.getDisplaySettings().getFractionalPricesRequired(),
                                                                              GUISettings.getDisplaySettings().getLCDFractionalPricesRequired());
				pan.add(createLabel("Price="+priceStr, normalFont, foregroundColor), gbc);
        	} else {
        		pan.add(createLabel("Steps="+Math.abs(poSpec.getLossLimitSteps()), normalFont, foregroundColor), gbc);
        	}
        	
        	if (trStop){
        		gbc.gridx++;
        		pan.add(createLabel("Freq="+poSpec.getFrequency(), normalFont, foregroundColor), gbc);
        	}

            return pan;
        }
    }
    
	/**
	 * Shows a protection confirmation panel and returns true only for Yes. OP selects the
	 * alternative title key used for automatic protection.
	 */
	private boolean displayTheDialogAndReturnTheValue(JPanel panel,
			boolean protection, Component theDialogsFather, int operation, boolean OP) {
		DialogPane dialogPane = protection ? new DialogPane(panel, -1, -1,
				null, new Object[] {DialogPane.YES_BUTTON, DialogPane.NO_BUTTON},
		DialogPane.YES_BUTTON) {
			// No price check is run for protection dialogs, so Yes is always accepted.
			public int actionApproved() {
				return 0;
			}
		} : null;

		// Every caller in this class passes NEW_ORDER, so the new-order mouse setting applies.
		setMouseLocation(dialogPane, operation);

		JDialog dialog;
		if (OP){
			dialog = dialogPane.createDialog(theDialogsFather, bundle.getString("ConfTitleOP"));
		} else {
			dialog = dialogPane.createDialog(theDialogsFather, bundle.getString("ConfTitle"));
		}

		if (this.lastPosition != null) {
			dialog.setLocation(this.lastPosition);
		}

		dialog.setVisible(true);

		// Remember position of dialog next time...
		this.lastPosition = dialog.getLocation();

		boolean result;
		Object obj = dialogPane.getValue();

		((DialogPaneUI) dialogPane.getUI()).restoreMouseLocation();

		// Any value other than the Yes button, including closing the window, is treated as a
		// refusal.
		result = obj == DialogPane.YES_BUTTON;

		dialog.dispose();
		dialogPane.setMessage(null);

		dialogPane = null;

		return result;
	}
    
    /**
     * Asks the user to confirm manual protection for the trader's position in a tradable; returns
     * false without a dialog for Prism strategies or when the exchange has no usable
     * loss-protection order type.
     */
    public static boolean confirmProtection(ProtectionSpecification spec, Tradable t, TraderAccount ta){
    	if (t instanceof PrismStrategy)
    		return false;
    	// The parent is the desktop's selected window when it is a Swing component; otherwise the
    	// dialog gets no parent.
    	ManagedWindow temp = DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
    	Component parent = null;
    	if (temp instanceof Component)
    		parent = (Component) temp;
    	// Only fonts are refreshed here, since the protection panel draws with the large and
    	// header fonts.
    	OrderConfirmation confirmation = getInstance(); 	
    	try {
			// Any exception while resolving the loss-protection type is treated the same as a
			// missing type.
			if (t.getExchange().getOrderType(spec.getLossProtectionOrderType()) == null)
				return false;
		} catch (Exception e) {
			return false;
		}
    	return confirmation.confirmProtection_private(NEW_ORDER, parent, spec, t, ta);
    }
    
    private boolean confirmProtection_private(final int operation, Component theDialogsFather, ProtectionSpecification spec, Tradable t, TraderAccount tA){ 	    	 	
    	ConfirmPanel confPanel = new ConfirmPanel(spec, t, tA);
    	return displayTheDialogAndReturnTheValue(confPanel, true, theDialogsFather, operation, false);
    }
    
    
    /*
     * Automatic protection
     */
    public static boolean confirmAutoProtection(ProtectionSpecification spec, Tradable t, TraderAccount ta){
    	
    	// Same checks as confirmProtection, but the dialog uses the automatic-protection panel and
    	// title.
    	if (t instanceof PrismStrategy)
    		return false;
    	
    	ManagedWindow temp = DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
    	Component parent = null;
    	if (temp instanceof Component)
    		parent = (Component) temp;
    	OrderConfirmation confirmation = getInstance(); 	
    	try {
			if (t.getExchange().getOrderType(spec.getLossProtectionOrderType()) == null)
				return false;
		} catch (Exception e) {
			return false;
		}
    	return confirmation.confirmAutoProtection_private(NEW_ORDER, parent, spec, t, ta);
    }
    
    private boolean confirmAutoProtection_private(final int operation, Component theDialogsFather, ProtectionSpecification spec, Tradable t, TraderAccount tA){ 	    	 	
    	// The auto flag changes the headings, forces the position to flat in the order lines and
    	// changes the bottom strip.
    	ConfirmPanel confPanel = new ConfirmPanel(spec, t, tA, true);
    	return displayTheDialogAndReturnTheValue(confPanel, true, theDialogsFather, operation, true);
    }
    
    /**
     * Protection summary with a heading and spacer strip at the top, the instrument, account and
     * tick settings in the middle, a side strip beneath them, and the resulting limit and stop
     * order lines at the bottom.
     */
    private class ConfirmPanel extends JPanel {
    	
    	/**
    	 * Strip colour from the protection settings, with light orange as its default.
    	 */
    	private Color spacer = new GUIColor("PROTECTION_CONF", "StatusMelBgColor", GUIColors.COLOR_LIGHT_ORANGE, "MelBgDesc").getColor();
    	/**
    	 * SPACER is the top strip; SPACER2 is the side strip that centrePanel and southPanel both
    	 * recolour.
    	 */
    	private JLabel SPACER;
    	private JLabel SPACER2;
    	
    	/**
    	 * Constructor
    	 * @param spec the protection specification
    	 * @param t the tradable
    	 * @param ta the account for this panel
    	 * @param auto whether this is for automatic protection
    	 */
    	public ConfirmPanel(ProtectionSpecification spec, Tradable t, TraderAccount ta, boolean auto){
    		buildGui(spec, t, ta, auto);
    	}
    	
    	// Non-automatic protection panel
    	public ConfirmPanel(ProtectionSpecification spec, Tradable t, TraderAccount ta){
    		buildGui(spec, t, ta, false);
    	}
    	
    	private void buildGui(ProtectionSpecification spec, Tradable t, TraderAccount ta, boolean auto){
    		
    		this.setBackground(Color.LIGHT_GRAY);
    		// Both strips must exist before the sub-panels are built, since northPanel and
    		// centrePanel add them and southPanel restyles SPACER2 after centrePanel; the auto
    		// strip therefore ends up with centrePanel's text and southPanel's colours.
    		buildSpacer(t, ta);
    		JPanel northPanel = northPanel(auto);
    		JPanel centrePanel = centrePanel(spec, t, ta, auto);
    		JPanel southPanel = southPanel(t, ta, spec, auto);
    		
    		northPanel.setOpaque(false);
    		centrePanel.setOpaque(false);
    		southPanel.setOpaque(false);
    		
    		JPanel p = new JPanel(new BorderLayout());  
    		p.add(northPanel, BorderLayout.NORTH);
    		p.add(centrePanel, BorderLayout.CENTER);
    		p.add(southPanel, BorderLayout.SOUTH);
    		p.setOpaque(false);
    		// Both strips get the panel's minimum width and the top strip's minimum height.
    		SPACER.setMinimumSize(new Dimension(this.getMinimumSize().width, SPACER.getMinimumSize().height));
    		SPACER2.setMinimumSize(new Dimension(this.getMinimumSize().width, SPACER.getMinimumSize().height));
    		this.add(p);
    	}
    	
    	/**
    	 * Builds the top strip and the side strip from the trader's net position in the tradable.
    	 */
    	private void buildSpacer(Tradable t, TraderAccount ta){
    		/*Spacer/long strip on both the top and bottom*/
    		SPACER = new JLabel("aaaaaa", SwingConstants.CENTER);

    		// Foreground and background are the same colour, so the placeholder text is invisible
    		// and only sizes the strip.
    		SPACER.setBackground(spacer);
    		SPACER.setForeground(spacer);
    		SPACER.setOpaque(true);
    		SPACER.setBorder(BorderFactory.createLoweredBevelBorder());
    		
    		//Position, Buy or Sell strip at the bottom that depends on the position of the trader on the tradable instrument
    		boolean positivePosition = ((t.getTraderPosition(ta).getBoughtLots() - t.getTraderPosition(ta).getSoldLots()) <= 0);
    		
			// The Buy text and colours are chosen when bought minus sold is zero or negative, i.e.
			// flat or short; a long position gets Sell.
			if (positivePosition)
				SPACER2 = new JLabel(bundle.getString("BuyText"), SwingConstants.CENTER);
			else
				SPACER2 = new JLabel(bundle.getString("SellText"), SwingConstants.CENTER);
    		
    		Color color = GUISettings.getDisplaySettings().getColor(positivePosition ? 103 : 105);
    		Color bg = GUISettings.getDisplaySettings().getColor(positivePosition ? 104 : 106);
    		SPACER2.setBackground(color);
    		SPACER2.setForeground(bg);
    		SPACER2.setHorizontalAlignment(SwingConstants.CENTER);
    		SPACER2.setOpaque(true);
    		SPACER2.setBorder(BorderFactory.createLoweredBevelBorder());
    	}
    	
    	/**
    	 * Builds the two order lines, appending to each the resulting price as the average
    	 * position price moved by the lock-in ticks; with no position, or in auto mode, no price
    	 * is added and the side strip is restyled instead.
    	 */
    	private JPanel southPanel(Tradable t, TraderAccount ta, ProtectionSpecification spec, boolean auto){
	    	//buildup of all the strings that are printed on the bottom panel (Depends if the orders are buy or sell)
	    	int pos = t.getTraderPosition(ta).getBoughtLots() - t.getTraderPosition(ta).getSoldLots();
	    	// Auto mode always takes the flat branch, whatever the real position is.
	    	if (auto)
	    		pos = 0;
	    	// The stop line starts with the exchange's display name for the loss-protection type,
	    	// already checked to exist by the public entry points.
	    	String type = t.getExchange().getOrderType(spec.getLossProtectionOrderType()).getFullDisplayName();
	    	// Lot count is the absolute net position, so short 4 and long 4 both read 4 lots.
	    	int lots = Math.abs(t.getTraderPosition(ta).getBoughtLots() - t.getTraderPosition(ta).getSoldLots());
	    	// The average price is converted into a Price through the tradable's format so that
	    	// ticks can be added.
	    	Price avP = t.getPriceFormat().getPriceFor(t.getTraderPosition(ta).getAveragePrice());
	    	
	    	//some strings
	    	String limitF = bundle.getString("ProLimit") + " ";
	    	String stopF = type+ " ";
	    	String orderS = bundle.getString("ProOrder");
	    	String lotsS = " " + bundle.getString("Profor") + " " + lots + " " + bundle.getString("Prolots") + " ";
	    	
	    	//ticks
	    	int profitLI = spec.getProfitLockIn();
	    	int lossLI = spec.getLossLockIn();
	    	
	    	//logic now to display
	    	if (pos != 0){
	    		// Here the net is non-zero, so this flag is true only for a short position.
	    		boolean positivePosition = pos <= 0;
	    		
	    		limitF+=orderS + lotsS;
	    		stopF+=orderS + lotsS;
	    		
	    		// For a short position the stop line gets the average plus the profit lock-in
	    		// ticks and the limit line the average minus the loss lock-in ticks; e.g. profit 5
	    		// and loss 3 give +5 and -3 ticks.
	    		if (positivePosition){	    		
	    			Price p2 = avP.addTicks(profitLI);
	    			Price p3 = avP.addTicks(lossLI*-1);
	    			stopF+= p2.getStringValue();
	    			limitF+=p3.getStringValue();
	    		} else {
	    			// For a long position the stop line gets the average minus the profit lock-in
	    			// ticks and the limit line the average plus the loss lock-in ticks.
	    			Price p2 = avP.addTicks(lossLI);
	    			Price p3 = avP.addTicks(profitLI*-1);
	    			stopF+= p3.getStringValue();
	    			limitF+=p2.getStringValue();
	    		}
	    	} else {
	    		// Flat or auto: the side strip switches to black text on the spacer colour, and
	    		// outside auto mode it reads the no-position message.
	    		SPACER2.setBackground(spacer);
	    		SPACER2.setForeground(Color.BLACK);
	    		if (!auto){
	    			SPACER2.setText(bundle.getString("ProNoPos"));
	    		}
	    		SPACER2.setHorizontalAlignment(SwingConstants.CENTER);
	    	}
	    	
	    	JLabel limit = new JLabel(limitF, SwingConstants.CENTER);
	    	limit.setFont(largeFont);
	    	
	    	JLabel stop = new JLabel(stopF, SwingConstants.CENTER);
	    	stop.setFont(largeFont);
	    	
	    	// The grid has three rows but only two labels, leaving the third row empty as spacing.
	    	JPanel panel = new JPanel(new GridLayout(3,1));		
	    	panel.add(limit);
	    	panel.add(stop);
	    	panel.setOpaque(false);
	    					
	    	return panel;	    	
	    	
	    } 
    	
    	/**
    	 * Four label/value rows: instrument, account, profit lock-in ticks and stop-loss lock-in
    	 * ticks, with the side strip underneath.
    	 */
    	private JPanel centrePanel(ProtectionSpecification spec, Tradable t, TraderAccount ta, boolean auto){
    		String ticks = " " + bundle.getString("Proticks");
    		// Four rows by two columns, filled left to right so each right-aligned label sits
    		// beside its value.
    		JPanel s = new JPanel(new GridLayout(4,2));
    		JLabel blank = new JLabel("");
    		blank.setBackground(s.getBackground());
    		String s1;
    		if (auto)
    			s1 = bundle.getString("ProAutoOn");
    		else
    			s1 = bundle.getString("ProPosOn");
    		JLabel c0r1 = new JLabel(s1+" ", SwingConstants.RIGHT);
    		// The instrument is shown as exchange, commodity and date joined by backslashes.
    		JLabel c1r1 = new JLabel(t.getExchange() + "\\" + t.getCommodity() + "\\" + t.getDate());
    		JLabel c0r2 = new JLabel(bundle.getString("Proforac")+" ", SwingConstants.RIGHT);
    		JLabel c1r2 = new JLabel(ta.getFullDisplayName());
    		JLabel c0r3 = new JLabel(bundle.getString("ProTPA")+" ", SwingConstants.RIGHT);
    		JLabel c1r3 = new JLabel(spec.getProfitLockIn()+ticks);
    		JLabel c0r4 = new JLabel(bundle.getString("ProSLA")+" ", SwingConstants.RIGHT);
    		JLabel c1r4 = new JLabel(spec.getLossLockIn()+ticks);
    		
    		
    		s.add(c0r1);
    		s.add(c1r1);
    		s.add(c0r2);
    		s.add(c1r2);
    		s.add(c0r3);
    		s.add(c1r3);
    		s.add(c0r4);
    		s.add(c1r4);
    		s.setOpaque(false);
    		
    		JPanel rtn = new JPanel(new BorderLayout());
    		rtn.add(s, BorderLayout.CENTER);
    		// In auto mode the side strip becomes an "Order Types:" caption; southPanel runs later
    		// and changes its text colour to black.
    		if (auto){
    			SPACER2.setText("Order Types:");
        		SPACER2.setBackground(spacer);
        		SPACER2.setForeground(spacer);
    		}
    		rtn.add(SPACER2, BorderLayout.SOUTH);
    		
    		return rtn;
    	}
    	
    	/**
    	 * Heading text depends on auto mode, with the top spacer strip directly beneath it.
    	 */
    	private JPanel northPanel(boolean auto){
	    	// Heading label above the top spacer strip
	    	JPanel n;
	    	n = new JPanel(new BorderLayout());
	    	JLabel head;
	    	if (!auto)
	    		head = new JLabel(bundle.getString("ProHead"), SwingConstants.CENTER);
	    	else
	    		head = new JLabel(bundle.getString("ProAuto"), SwingConstants.CENTER);
	    	head.setFont(HEADER_LABEL_FONT);
	    	n.add(head, BorderLayout.NORTH);
	    	n.add(SPACER, BorderLayout.SOUTH);
	    	n.setOpaque(false);
	    	head.setOpaque(false);
	    	
    		return n;
    	}
    }
}
