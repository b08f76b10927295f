/*
 * Builds a grid of toggle buttons, one per order type in the exchange's list model, and preselects
 * the button whose type equals the given order type. Every button reports to the single listener
 * passed at construction, with the order type's text as its action command. setExchange clears the
 * pane and rebuilds the grid for another exchange while keeping that listener.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListModel;

/**
 * Pane of toggle buttons for choosing one of an exchange's order types.
 */
public class OrderTypePopup extends HelpEnabledWindowPane
{
    private Exchange exchange;
    private OrderType orderType;
    private ActionListener actionListener;
    
    /**
     * @param  exchange		The Exchange constructor should be used with	
     * @param  orderType	An OrderType object
     */
    public OrderTypePopup
    (
	Exchange exchange,
	OrderType orderType,
	ActionListener actionListener
    )
    {
	// These fields must be set before buildGui runs, since it reads the exchange, the selection
	// and the listener.
	this.exchange = exchange;
	this.orderType = orderType;
	this.actionListener = actionListener;
    setRestorable(false);
	buildGui();
    }

    public boolean isQueryOnExitAllowed()
    {
        return false;
    }
    
    /**
     * Use this method to reset the component's orderList.
     * This component can be reused for different Exchanges.
     */
    public void setExchange
    (
	Exchange exchange,
	OrderType orderType
    )
    {
	// A null exchange is ignored and the current buttons stay in place.
	if (exchange == null)
	    return;

	// Clears the old grid so that buttons from the previous exchange do not pile up under the new
	// ones.
	if (this.exchange != null)
	    removeAll();

	this.exchange = exchange;
	this.orderType = orderType;
	buildGui();
    }

    protected void buildGui()
    {
	ListModel lm = exchange.getOrderTypes();
	int i = 0;
	int columns;
	JPanel buttonPanel;
	ButtonGroup buttonGroup;
	JToggleButton tmpButton;
	String buttonString;
	OrderType ot;
	
	// With no order-type list, nothing is added and the pane stays empty.
	if(lm == null)
	    return;

        // An even count uses two columns and an odd count uses three. For example, 4 types give 2
        // rows of 2, and 5 types give 2 rows of 3 with one empty cell. The 0 row count lets the
        // grid add rows as needed.
        columns =  lm.getSize()%2 == 0? 2:3;
	buttonPanel = new JPanel(new GridLayout(0, columns));
	buttonGroup = new ButtonGroup();
	
        i = 0;
        tmpButton = null;
        buttonString = null;
        ot = null;

	for(i = 0; i < lm.getSize(); i++)
        {
	    ot = (OrderType)lm.getElementAt(i);
	    
	    buttonString = ot.toString();
	    tmpButton = new JToggleButton(buttonString);

	    // The ButtonGroup makes selecting one button deselect the others.
	    buttonGroup.add(tmpButton);
	    
	    // If orderType is null or not in the list, no button starts selected.
	    if(ot.equals(orderType))
		tmpButton.setSelected(true);
	    
	    // The listener gets only the order type's text, so it must map that text back to an
	    // OrderType itself.
	    tmpButton.setActionCommand(buttonString);
	    tmpButton.addActionListener(actionListener);
	    tmpButton.setFocusable(false);

	    buttonPanel.add(tmpButton);
        }

	this.add(buttonPanel, BorderLayout.CENTER);
    }
    
    protected void init() {}
    

}
