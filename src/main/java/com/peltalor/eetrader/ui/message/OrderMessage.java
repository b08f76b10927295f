/*
 * Turns order exceptions and order manager progress notifications into messages posted to the
 * global message handler. reportOrderProgress maps the numeric notification type to a resource
 * key, severity and subtype, formats the bundle text with the order and an extra string as
 * arguments, and wraps the result in an OrderMessage that keeps the order.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderType;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class OrderMessage extends Message {

    private static final ResourceBundle BUNDLE = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    private final Order order;

    public OrderMessage(MessageSeverity severity,
            ProMarkMessageSubTypes subType, String message, Order order) {
        super(severity, subType.toString(), message);
        this.order = order;
    }

    /**
     * Exceptions are posted as a plain ALERT Message with the ORDER subtype, so no order is
     * attached.
     */
    public static void reportOrderException(OrderException exception) {
        MessageHandler.getMessageHandler().addMessage(new Message(MessageSeverity.ALERT, ProMarkMessageSubTypes.ORDER.toString(), exception.getLocalizedMessage()));
    }

    public static void reportOrderProgress(OrderManager.OrderProgressNotification notification) {
        Order order = notification.getOrder();

        OrderType ot = order.getOrderType();

        // Orders whose type id is 15 post nothing at all.
        if(ot != null && ot.getOrderTypeId() == 15)
            return;

        String textKey;
        MessageSeverity severity;
        ProMarkMessageSubTypes subType = ProMarkMessageSubTypes.ORDER;

        // Notification type codes from the order manager
        switch (notification.getType()) {
        case 0:
            textKey = "OrderReceivedProgress";
            severity = MessageSeverity.INFO;
            break;
        case 1:
            textKey = "OrderAmendmentReceivedProgress";
            severity = MessageSeverity.INFO;
            break;
        case 2:
            textKey = "OrderCancellationReceivedProgress";
            severity = MessageSeverity.INFO;
            
            // A cancellation is escalated to an ALERT with the CANCEL subtype only when
            // isShowAlert holds; otherwise it stays an INFO under ORDER.
            if (isShowAlert(order)) {
                textKey = "OrderCancellationWithMessageReceived";
                severity = MessageSeverity.ALERT;
                subType = ProMarkMessageSubTypes.CANCEL;
            }
            break;
        case 3:
            textKey = "OrderRejectedProgress";
            severity = MessageSeverity.ALERT;
            subType = ProMarkMessageSubTypes.REJECT;
            break;
        case 4:
            textKey = "OrderAmendmentRejectedProgress";
            severity = MessageSeverity.ALERT;
            subType = ProMarkMessageSubTypes.REJECT;
            break;
        case 5:
            textKey = "OrderCancellationRejectedProgress";
            severity = MessageSeverity.ALERT;
            subType = ProMarkMessageSubTypes.REJECT;
            break;
        case 7:
            textKey = "AccountLimitBreachMessage";
            severity = MessageSeverity.ALERT;
            subType = ProMarkMessageSubTypes.ACCOUNT_LIMIT_BREACH;
            break;
        // Type 6 and any other code not listed post no message.
        default:
            return;
        }
        
        // The extra text starts empty, becomes the trader account's display name when one exists,
        // and is replaced by the order's reason for REJECT and CANCEL; a null reason is printed by
        // MessageFormat as "null".
        String additionalText = "";

        if (order.getOrderInfo().getTraderAccount() != null)
            additionalText = order.getOrderInfo().getTraderAccount()
                    .getFullDisplayName();

        if (subType == ProMarkMessageSubTypes.REJECT || subType == ProMarkMessageSubTypes.CANCEL)
            additionalText = order.getOrderInfo().getReason();

        // The order fills placeholder {0} and the extra text fills {1} of the bundle pattern.
        Message message = new OrderMessage(severity, subType, MessageFormat
                .format(BUNDLE.getString(textKey), order, additionalText),
                order);
        MessageHandler.getMessageHandler().addMessage(message);
    }

    public Order getOrder() {
        return order;
    }

    /**
     * True only for FIX algo order types whose reason is non-empty.
     */
    private static boolean isShowAlert(Order order) {
        boolean isShowAlert = false;

        if (order.getOrderType() != null && OrderType.isFixAlgo(order.getOrderType().getOrderTypeId())) {
            String reason = order.getOrderInfo().getReason();

            if (reason != null && reason.length() > 0)
                isShowAlert = true;
        }

        return isShowAlert;
    }
}
