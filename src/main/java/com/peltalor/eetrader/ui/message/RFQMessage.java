/*
 * Wraps an RFQ as an INFO message whose text comes from the bundle key "RFQMessage" filled with
 * the tradable's full display name, old volume, price volume and RFQ time. The RFQ is kept for
 * filters to inspect.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.RFQ;
import com.peltalor.util.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

public class RFQMessage extends Message
{    
    private static final ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );
    private static final DateFormat rfqTimeFormat = new SimpleDateFormat("h:mm:ss a" );
    
    private RFQ rfq;
    
    public RFQMessage( RFQ rfq )
    {
        // The rfq must be non-null, because its fields are read to build the text before it is
        // stored.
        super( MessageSeverity.INFO, ProMarkMessageSubTypes.RFQ.toString(), bundle, "RFQMessage", new Object[] { rfq.getTradable().getFullDisplayName(), rfq.getOldVolume(), rfq.getPrice().getVolume(), rfqTimeFormat.format(rfq.getTime() ) });
        this.rfq = rfq;
    }
    
    public RFQ getRfq()
    {
        return rfq;
    }
}
