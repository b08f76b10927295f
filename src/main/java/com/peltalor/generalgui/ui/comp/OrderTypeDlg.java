package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.swingext.desktop.PatsDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListModel;

/**
 * Dialog of toggle buttons for choosing one of an exchange's order types.
 */
public class OrderTypeDlg extends PatsDialog
{
    private Exchange exchange;
    private OrderType orderType;
    private ActionListener actionListener;
    private int[] supportedTickets;
    private int[] supportedOrderTypeIds;
    private AbstractWidget.TradeTicketType tradeTicketType = AbstractWidget.TradeTicketType.PROMARK;
    private boolean isOco = false;

    /**
     * @param  parent		Owner GUI component
     * @param  exchange		The Exchange constructor should be used with	
     * @param  orderType	An OrderType object
     * @param  supportedTickets	Ticket type ids whose order types are shown
     */
    public OrderTypeDlg
    (
	JDialog parent,
	Exchange exchange,
	OrderType orderType,
	ActionListener actionListener,
        int[] supportedTickets
    )
    {
	this(parent, exchange, orderType, actionListener, supportedTickets, null, AbstractWidget.TradeTicketType.PROMARK, false);
    }

    /**
     * @param  parent		Owner GUI component
     * @param  exchange		The Exchange constructor should be used with	
     * @param  orderType	An OrderType object
     * @param  supportedTickets	Ticket type ids whose order types are shown
     */
    public OrderTypeDlg
    (
	JFrame parent,
	Exchange exchange,
	OrderType orderType,
	ActionListener actionListener,
        int[] supportedTickets
    )
    {
	this(parent, exchange, orderType, actionListener, supportedTickets, null, AbstractWidget.TradeTicketType.PROMARK, false);
    }

    /**
     * @param  parent		Owner GUI component
     * @param  exchange		The Exchange constructor should be used with	
     * @param  orderType	An OrderType object
     * @param  supportedTickets	Ticket type ids whose order types are shown
     */
    public OrderTypeDlg
    (
	JFrame parent,
	Exchange exchange,
	OrderType orderType,
	ActionListener actionListener,
        int[] supportedTickets,
        int[] supportedOrderTypeIds,
        AbstractWidget.TradeTicketType tradeTicketType,
        boolean isOco
    )
    {
	super(parent);
	init(exchange, orderType, actionListener, supportedTickets, supportedOrderTypeIds, tradeTicketType, isOco);
    }

    /**
     * @param  parent		Owner GUI component
     * @param  exchange		The Exchange constructor should be used with	
     * @param  orderType	An OrderType object
     * @param  supportedTickets	Ticket type ids whose order types are shown
     */
    public OrderTypeDlg
    (
	JDialog parent,
	Exchange exchange,
	OrderType orderType,
	ActionListener actionListener,
        int[] supportedTickets,
        int[] supportedOrderTypeIds,
        AbstractWidget.TradeTicketType tradeTicketType,
        boolean isOco
    )
    {
	super(parent);
	init(exchange, orderType, actionListener, supportedTickets, supportedOrderTypeIds, tradeTicketType, isOco);
    }

    /**
    *   Setup GUI component 
     */
    private void init
    (
	Exchange exchange,
	OrderType orderType,
	ActionListener actionListener,
        int[] supportedTickets,
        int[] supportedOrderTypeIds,
        AbstractWidget.TradeTicketType tradeTicketType,
        boolean isOco
    )
    {
	this.exchange = exchange;
	this.orderType = orderType;
	this.actionListener = actionListener;
        setSupportedTickets(supportedTickets);
        this.supportedOrderTypeIds = supportedOrderTypeIds;
        this.tradeTicketType = tradeTicketType;
        this.isOco = isOco;
	buildGui();
    }

    /**
     *  shallow copy 
     */
    private void setSupportedTickets(int[] supportedTickets) {
       this.supportedTickets = (int[])supportedTickets.clone();
    }

    public void setSupportedOrderTypeIds(int[] supportedOrderTypeIds) {
       this.supportedOrderTypeIds = supportedOrderTypeIds;
    }

    public void dispose()
    {
	super.dispose();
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
	if (exchange == null)
	    return;

	if (this.exchange != null)
	    getContentPane().removeAll();

	this.exchange = exchange;
	this.orderType = orderType;
	buildGui();
        pack();
    }

    protected void buildGui()
    {
	Container c = getContentPane();
	ListModel lm = exchange.getOrderTypes();
	int i = 0;
        int count = 0;
	int columns;
        int index;
	JPanel buttonPanel;
	ButtonGroup buttonGroup;
	JToggleButton tmpButton;
	String buttonString;
	OrderType ot;
	
	if(lm == null)
	    return;

        for (index = lm.getSize(); --index>=0; ) {
           OrderType ot1 = (OrderType)lm.getElementAt(index);   

           boolean isValid = true;

           if (isTicketSupported(ot1) && isOrderTypeSupported(ot1) && isValid) {
              count++;
           }
        }

        if (count == 0) return;

        columns = count > 3 ? (count % 2 == 0 ? 2 : 3): count;
	buttonPanel = new JPanel(new GridLayout(0, columns));
	buttonGroup = new ButtonGroup();
	
        i = 0;
        tmpButton = null;
        buttonString = null;
        ot = null;

	for(i = 0; i < lm.getSize(); i++)
        {
	    ot = (OrderType)lm.getElementAt(i);
            if (isTicketSupported(ot) && isOrderTypeSupported(ot)) {
	       buttonString = ot.toString();
	       tmpButton = new JToggleButton(buttonString);

	       buttonGroup.add(tmpButton);
	    
	       if(ot.equals(orderType))
		   tmpButton.setSelected(true);
	    
	       tmpButton.setActionCommand(buttonString);
	       tmpButton.addActionListener(actionListener);
	       tmpButton.setFocusable(false);
               if (OrderType.isFixAlgo(ot.getOrderTypeId())) {
                  tmpButton.setForeground(Color.RED);
               }

	       buttonPanel.add(tmpButton);
            }
        }

	c.add(buttonPanel, BorderLayout.CENTER);
    }
    
    protected void init() {}

    private boolean isTicketSupported(OrderType type) {
       
       for (int allowed: supportedTickets) {
          if (type.getTicketTypeId() == allowed) return true;
       }
       
       return false;
    }


    private boolean isOrderTypeSupported(OrderType orderType) {
       boolean isSupported = false;
       if (supportedOrderTypeIds != null) {
          for (int id: supportedOrderTypeIds) {
             if (orderType.getOrderTypeId() == id) {
                isSupported = true;
                break;
             }
          }
       }
       else {
          isSupported = true; 
       }

       if (isSupported && !this.isOco) isSupported &= (orderType.getOrderTypeId() == 6? false: true);
       if (tradeTicketType == AbstractWidget.TradeTicketType.JTRADER) {  
          isSupported &= (orderType.isWholeSale() || orderType.isAlgo() ||
                          orderType.isFixAlgo() || orderType.getOrderTypeId() == 134? false: true);
       }

       return isSupported;
    }
}
