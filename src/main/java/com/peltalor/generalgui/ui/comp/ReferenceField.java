package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;
import com.peltalor.util.autocomplete.AutoTextField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * A reference field which communicates with an OrderHandler to extract or store reference information in which
 * ever field is appropriate (and specified).
 * <p>
 * 
 */
public class ReferenceField 
    extends AutoTextField
    implements Disposable, AmendableComponent
{
    public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

    private static Logger logger = Logger.getLogger(ReferenceField.class);

    /**
     * The maximum length (or number of characters) of text which can be
     * entered into the text field.
     */
    public static final int MAX_LENGTH = 25;

    /**
     *  Keep a reference to the order handler.
     */
    private OrderHandler            orderHandler;

    private OHReferenceListener     orderHandlerListener;

    private OrderHandler.Reference refType;

    /**
     * Set only while this field is pushing its own text into the order handler. If the handler
     * fires the change straight back, the flag stops the listener from calling setText while the
     * document is still notifying its listeners.
     */
    private boolean innerUpdate;

    /**
     * Create the reference field using the standard reference field in the OrderHandler
     * @param orderHandler
     */
    public ReferenceField(OrderHandler orderHandler)
    {
        this(orderHandler, OrderHandler.Reference.REFERENCE);
    }

    /**
     * Construct the reference field which can be used to access the reference or bigreference information with
     * the given orderhandler
     * @param orderHandler the orderhandler 
     * @param refType the type of the reference
     */
    public ReferenceField(OrderHandler orderHandler, OrderHandler.Reference refType)
    {
        super(orderHandler.getReferenceSuggestions(refType));

        this.refType = refType;
        setStrict(false);
        this.orderHandler = orderHandler;

        orderHandlerListener = new OHReferenceListener();
        // The focus listener registers itself in its constructor, so no reference to it needs to
        // be kept.
        new FocListener();

        // The initial text is set before the document listener is added, so loading the value does
        // not write it straight back to the order handler.
        setText((this.refType == OrderHandler.Reference.REFERENCE) ? orderHandler.getReference() : orderHandler.getBigReference());

        getDocument().addDocumentListener(new DocumentListener(){
            public void insertUpdate(DocumentEvent e) {
                updateOrderHandler();
            }
            
            public void removeUpdate(DocumentEvent e) {
                updateOrderHandler();
            }
            
            public void changedUpdate(DocumentEvent e) {}
        });

        setMaxInput(MAX_LENGTH);
    }

    /**
     * The old listener must be detached while orderHandler still names the old handler. The new
     * listener reads the field when it is built, so the assignment has to come first. The setText
     * call then fires the document listener and writes the same text into the new handler.
     */
    public void setOrderHandler(OrderHandler orderHandler)
    {
        if (this.orderHandler != null && orderHandlerListener != null)
        {
            orderHandlerListener.dispose();
        }
        
        this.orderHandler = orderHandler;
        orderHandlerListener = new OHReferenceListener();

        setText((this.refType == OrderHandler.Reference.REFERENCE) ? orderHandler.getReference() : orderHandler.getBigReference());
    }
    
    public void dispose()
    {
        orderHandlerListener.dispose();
    }

    public int getTabOrder()
    {
        // Returns -1 for every instance.
        return -1;
    }

    /**
     * Listener which listens for property changes from the order handler and sets the internal reference from
     * those changes.
     * <p>
     * 
     */
    private class OHReferenceListener implements PropertyChangeListener, Disposable
    {
        /**
         * Construct the listener and add it to the order handler.
         */
        OHReferenceListener()
        {
            orderHandler.addPropertyChangeListener("reference", this); //$NON-NLS-1$
            orderHandler.addPropertyChangeListener("bigReference", this); //$NON-NLS-1$
        }

        /**
         * If there has been a change in the interesting property. (UNLESS THE ORDER HANDLER IS CHANGING THE
         * PROPERTY ITSELF).
         * 
         * @param evt the property change event.
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (!innerUpdate)
            {
                String existingText = getText();
                String newValue = valueOf(evt.getNewValue());
                String propName = evt.getPropertyName();
    
                // The comparison ignores case, so a value that differs from the typed text only in
                // letter case never replaces it.
                if (existingText == null || !existingText.equalsIgnoreCase(newValue))
                {
                    // Both properties are watched, but only the one matching refType is copied
                    // into the field.
                    if ((refType == OrderHandler.Reference.REFERENCE && "reference".equalsIgnoreCase(propName))) //$NON-NLS-1$
                    {
                        setText(newValue);
                    }
                    else if ((refType == OrderHandler.Reference.BIG_REFERENCE && "bigReference".equalsIgnoreCase(propName))) //$NON-NLS-1$
                    {
                        setText(newValue);
                    }
                }
            }
        }

        /**
         * Makes a string from an object with null meaning the empty String.
         * 
         * @param obj the object
         * @return string version of the object
         */
        private String valueOf(Object obj)
        {
            // A null property value clears the field.
            return obj == null ? "" : obj.toString(); //$NON-NLS-1$
        }

        /**
         * Release the listener and remove it from the order handler
         */
        public void dispose()
        {
            // Removes the listener from whichever handler orderHandler names now, so this must run
            // before that field is changed.
            orderHandler.removePropertyChangeListener("reference", this);  //$NON-NLS-1$
            orderHandler.removePropertyChangeListener("bigReference", this);  //$NON-NLS-1$
        }
    }

    /**
     * Set the inner update flag and update the reference into the order handler with the new text.
     */
    private void updateOrderHandler()
    {
        innerUpdate = true;

        try
        {
            if (refType == OrderHandler.Reference.REFERENCE)
            {
                orderHandler.setReference(getText());
            }
            else
            {
                orderHandler.setBigReference(getText());
            }
        }
        finally
        {
            // Cleared in finally so that a failing setter does not leave later handler updates
            // ignored.
            innerUpdate = false;
        }
    }

    /**
     * Implements a listener which selects the contents of the text field when the field gains focus and then
     * updates the order handler when that focus is lost.
     * <p>
     * 
     */
    private class FocListener implements FocusListener
    {
        /**
         * Construct the listener and add it to this component
         */
        FocListener()
        {
            addFocusListener(this);
        }

        /*
         * Implement FocusListener
         */

        public void focusGained(FocusEvent e)
        {
            select(0, getDocument().getLength());
        }

        public void focusLost(FocusEvent e)
        {
            // Pushes the text again on focus loss, even though every edit has already been sent
            // through the document listener.
            updateOrderHandler();
        }
    }
}
