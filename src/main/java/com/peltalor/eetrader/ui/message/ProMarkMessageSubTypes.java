/*
 * Message subtypes whose toString returns a localized label from the messages bundle instead of
 * the constant name.
 */
package com.peltalor.eetrader.ui.message;

import java.util.ResourceBundle;

public enum ProMarkMessageSubTypes {
    API,
    INTERNAL_ERROR,
    USER_INPUT,
    STRATEGY,
    PRICEALARM,
    VOLUMEALARM,
    RFQ,
    REJECT,
    CANCEL,
    ORDER,
    ACCOUNT_LIMIT_BREACH,
    FILL,
    PRISM,
    BESTX;

    private static final ResourceBundle bundle;

    static {
        bundle = ResourceBundle.getBundle("com.peltalor.eetrader.ui.message.messages");
    }

    @Override
    public String toString() {
        // REJECT, for example, looks up "TYPE_REJECT"; a missing key makes getString throw
        // MissingResourceException.
        return bundle.getString("TYPE_" + name());
    }
}
