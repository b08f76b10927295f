/*
 * Builds and posts one message for each reported fill. A fill tied to an order names the order's
 * id, and a fill with only a tradable names that tradable. A fill with neither produces a plain
 * alert message instead of a FillMessage. Fill messages keep the fill and the user name read when
 * they were created.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class FillMessage extends Message {
    private static final ResourceBundle bundle = ResourceBundle.getBundle(
            "com.peltalor.generalgui.ui.ui_resources");
    private static final String FILLMESSAGE = bundle.getString("FillMessage");
    private static final String EXTERNAL_FILLMESSAGE = bundle.getString("ExternalFillMessage");
    private static final String FILL_ERROR = bundle.getString("FillError");
    private Fill fill;
    private String userName;
    
    private FillMessage(String message, Fill fill) {
        super(MessageSeverity.INFO, ProMarkMessageSubTypes.FILL.toString(), message);
        this.fill = fill;
        // The user name is read once here, so getUserName returns the value the fill had when the
        // message was built.
        this.userName = fill.getUserName();
    }

    public static void reportFill(Fill fill) {
        Order o = fill.getOrder();
        Message message;
        if (o != null) {
            message = new FillMessage(MessageFormat.format(FILLMESSAGE, (Object[])
                    new String[] { o.getOrderInfo().getPATSId() }), fill);
        }
        else {
            Tradable t = fill.getTradable();
            if (t != null) {
                message = new FillMessage(MessageFormat.format(EXTERNAL_FILLMESSAGE, (Object[])
                        new String[] { t.getFullDisplayName()}), fill);
            }
            else {
                // This fallback carries no fill, because neither an order nor a tradable is
                // available to describe it.
                message = new Message(MessageSeverity.ALERT,
                        ProMarkMessageSubTypes.API.toString(), FILL_ERROR);
            }
        }
        MessageHandler.getMessageHandler().addMessage(message);
    }
 
    public Fill getFill() {
        return fill;
    }

    public String getUserName(){
        return userName;
    }
}
