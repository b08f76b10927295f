/*
 * A USER_INPUT message carrying a severity, a text and the component that reported it.
 * StandardMessageBarFilter compares that component's window to decide which message bar shows the
 * message.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.util.Message;

import java.awt.Component;

import org.apache.log4j.Logger;

public class UserMessage extends Message
{
    private static final Logger logger = Logger.getLogger(UserMessage.class);
        
    private Component component;
    
    public UserMessage( MessageSeverity severity, String message, Component component )
    {
        super( severity, ProMarkMessageSubTypes.USER_INPUT.toString(), message );
        this.component = component;
    }
    
    public Component getComponent()
    {
        return component;
    }
}
