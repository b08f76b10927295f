/*
 * Decides which messages a message bar shows by dispatching on the message's subtype. Order, fill
 * and RFQ messages pass only when the subclass's isTradableRelevant accepts their tradable and the
 * matching MessagePoster display setting allows them. User messages pass only when they were
 * raised in the same window as the component given at construction. All other messages pass.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.api.Fill;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.Filter;
import com.peltalor.util.Message;
import com.peltalor.util.Message.MessageSeverity;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public abstract class StandardMessageBarFilter implements Filter<Message>
{
    private static final Logger logger = Logger.getLogger(StandardMessageBarFilter.class);
    
    private Component errorComp;
    
    public StandardMessageBarFilter( Component errorComp )
    {
        this.errorComp = errorComp;
    }
    
    public boolean accepts(Message msg)
    {
        if ( msg instanceof OrderMessage )
        {
            return acceptOrderMessage( (OrderMessage) msg );
        } 
        else if ( msg instanceof FillMessage )
        {
            return acceptFillMessage( (FillMessage) msg );
        } 
        else if ( msg instanceof RFQMessage )
        {
            return acceptsRfqMessage( (RFQMessage) msg );
        } 
        else if ( msg instanceof UserMessage ) 
        { // Tries to figure out which window the user was viewing that caused the user error.
            return acceptUserMessage( (UserMessage) msg ); 
        } 
        else // Accept any other messages that do not pertain to orders 
        {
            // Messages of any other type are shown.
            return true;
        }
    }

    private boolean acceptOrderMessage(OrderMessage orderMessage)
    {
        // An order without a tradable is shown, skipping both the relevance test and the orders
        // display setting.
        if ( orderMessage.getOrder() == null || orderMessage.getOrder().getTradable() == null )
        {
            return true;
        }

        if ( isTradableRelevant( orderMessage.getOrder().getTradable() ) )
        {
            // Alerts ignore the orders display setting. When tag alerts are hidden, only alerts on
            // orders placed by the session's own user are shown, with user names compared ignoring
            // case.
            if ( orderMessage.getSeverity() == MessageSeverity.ALERT )
            {
                if ( !MessagePoster.isTagAlertsShownInMessageBar() )
                {
                    String user = SessionContext.getSessionContext().getSession().getUserName();
                    String msgUser = orderMessage.getOrder().getOrderInfo().getUser();
                    // A null order user makes equalsIgnoreCase return false, so the alert is
                    // hidden.
                    return (user.equalsIgnoreCase(msgUser)) ? true : false;
                } 
                else
                {
                    return true;
                }
            } 
            else
            {
                return MessagePoster.isOrdersShownInMessageBar();
            }
        }
        else
        {
            return false;
        }
    }

    private boolean acceptFillMessage(FillMessage fillMessage)
    {
        Fill fill = fillMessage.getFill();
        // Unlike orders, a fill with no tradable is rejected.
        if (fill == null || fill.getTradable() == null)
        {
            return false;
        }
        
        if ( isTradableRelevant( fill.getTradable() ) )
        {
            return MessagePoster.isFillsShownInMessageBar();
        }
        else
        {
            return false;
        }
    }

    private boolean acceptUserMessage(UserMessage userMessage)
    {
        Component reporter = userMessage.getComponent();
        // Both components are compared by their window ancestors. If neither sits in a window,
        // both ancestors are null and the message is accepted.
        return reporter != null  && SwingUtilities.getWindowAncestor( reporter ) == SwingUtilities.getWindowAncestor( errorComp );
    }
    
    private boolean acceptsRfqMessage( RFQMessage message )
    {
        // The RFQ setting is checked first, so while RFQs are hidden even those without a tradable
        // are rejected. Otherwise an RFQ with no tradable is shown.
        if ( !MessagePoster.isRFQsShownInMessageBar() )
        {
            return false;
        }
        
        if ( message.getRfq() == null || message.getRfq().getTradable() == null )
        {
            return true;
        }

        return isTradableRelevant( message.getRfq().getTradable() );
    }
    
    /**
     * Determines if a message the corresponds to the specified tradable should be displayed.
     */
    public abstract boolean isTradableRelevant( Tradable t );
}
