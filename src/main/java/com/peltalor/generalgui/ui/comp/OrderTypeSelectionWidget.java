/*
 * Provides a Swing widget for picking an order type from an exchange's order types, shown either
 * as a read-only text field with a "..." button that opens an OrderTypeDlg, or as a pulldown combo
 * box. Both views are cards in one CardLayout, and the general settings' selection mode decides
 * which card shows. The outer widget holds the current exchange and order type, and its setters
 * push them into every view; a choice made in either view comes back through setOrderType and then
 * notifyActionListeners. It follows the order handler's selectedTradable to switch exchange and
 * the settings' General property to switch view, and dispose detaches both listeners.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.log4j.Logger;

/**
 * Both view components read and write the outer fields (exchange, orderType, filters, and the
 * shared text field, button and combo), so a change to any of these is seen by both views at once.
 */
public class OrderTypeSelectionWidget extends AbstractWidget
    implements PropertyChangeListener, Disposable {

    /**
     * Property name passed to firePropertyChange when the selected order type changes by identity.
     */
    private static final String ORDER_TYPE_CHANGED = "orderType";

    public static final String COPYRIGHT =
        "Copyright (c) Acme Trading Software Co 2000-2005";

    /**
     * Action command given to the "..." button and passed to notifyActionListeners after a user
     * choice in either view.
     */
    public final static String ORDERTYPE_SELECTION_ACTION = "ORDERTYPE_SELECTION_ACTION";
    
    private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
    private static final Logger logger = Logger.getLogger(OrderTypeSelectionWidget.class);

    private Exchange exchange;

    private OrderType orderType;

    private OrderHandler orderHandler;

    private String title;

    private TradeTicketType tradeTicketType = TradeTicketType.PROMARK;

    private boolean isOco = false;

    /**
     * Ticket type ids allowed in the list; an order type whose ticket type id is not in this array
     * is never offered.
     */
    private int[] supportedTickets;

    private AbstractOrderTypeComponent ordertypeComponent;

    private List<AbstractOrderTypeComponent> widgetList =
        new LinkedList<AbstractOrderTypeComponent>();

    private JTextField orderTypeTextField;

    private JButton popupButton;

    private FormComboBox orderTypeCombo;

    /**
     * Order type ids allowed in the list; null means no id restriction, only the OCO and JTRADER
     * rules in isOrderTypeSupported apply.
     */
    private int[] supportedOrderTypeIds;

    static {
        // Fills the list inherited from AbstractWidget that setGuiType checks, so only the popup
        // and pulldown cards can be shown.
        supportedGuiList = Arrays.asList(new WidgetGuiType[]{WidgetGuiType.POPUP,
            WidgetGuiType.PULLDOWN});
    }
    
    public static synchronized boolean isGuiTypeSupported(WidgetGuiType widgetGuiType){
    	return supportedGuiList.contains(widgetGuiType);
    }

    public OrderTypeSelectionWidget(Exchange exchange,
                                    OrderType orderType,
                                    String title, int[] supportedTickets) {
        // Passes a null handler and no order type id filter, so every id the other rules allow is
        // offered.
        this(null, exchange, orderType, title, supportedTickets, TradeTicketType.PROMARK);
    }

    public OrderTypeSelectionWidget(OrderHandler orderHandler,
                                    Exchange exchange,
                                    OrderType orderType,
                                    String title, int[] supportedTickets,
                                    TradeTicketType tradeTicketType) {
        // Leaves supportedOrderTypeIds null, which lets isOrderTypeSupported accept any id apart
        // from the OCO and JTRADER exclusions.
        this(orderHandler, exchange, orderType, title, supportedTickets, null, tradeTicketType);
    }
    
    private void setSupportedTickets(int[] supportedTickets){
    	// A copy is kept so later changes to the caller's array cannot change which tickets the
    	// widget accepts.
    	this.supportedTickets=(int[])supportedTickets.clone();
    }

    public OrderTypeSelectionWidget(OrderHandler orderHandler,
                                    String title, int[] supportedTickets, TradeTicketType tradeTicketType) {
       
    	// The exchange and starting order type come from the handler's selected tradable; any
    	// missing link in the chain leaves both null, and the views start empty.
    	Tradable tradable = orderHandler == null?null:orderHandler.getSelectedTradable();       
        Exchange defaultExchange = tradable == null?null:tradable.getExchange(); 
        // order type id 2 is the default selection
        OrderType defaultOrderType = defaultExchange == null?null:defaultExchange.getOrderType(2);
        
        // All state must be set before buildGui, because building the pulldown fills the combo
        // from exchange, orderType and the filters at once.
        setSupportedTickets(supportedTickets);
        this.orderHandler = orderHandler;        
        this.exchange = defaultExchange; 
        this.orderType = defaultOrderType;
        this.title = title;
        this.tradeTicketType = tradeTicketType;
        
        if(orderHandler != null) {
            orderHandler.addPropertyChangeListener(this);
        }        
        
        // buildGui, then updateWidgetType, so the cards exist before one is chosen; settings are
        // listened to last, once the GUI is ready.
        buildGui();                
        updateWidgetType();        
        GUISettings.getSettings().addPropertyChangeListener(this);
    }

    public OrderTypeSelectionWidget(OrderHandler orderHandler,
                                    Exchange exchange,
                                    OrderType orderType,
                                    String title, int[] supportedTickets, int[] supportedOrderTypeIds,
                                    TradeTicketType tradeTicketType) {
        this(orderHandler, exchange, orderType, title, supportedTickets, supportedOrderTypeIds, tradeTicketType, false);
    }

    public OrderTypeSelectionWidget(OrderHandler orderHandler,
                                    Exchange exchange,
                                    OrderType orderType,
                                    String title, int[] supportedTickets, int[] supportedOrderTypeIds,
                                    TradeTicketType tradeTicketType, boolean isOco) {

        setSupportedTickets(supportedTickets);
        this.orderHandler = orderHandler;
        this.exchange = exchange;
        this.orderType = orderType;
        this.title = title;
        this.tradeTicketType = tradeTicketType;
        this.isOco = isOco;

        if(orderHandler != null) {
            orderHandler.addPropertyChangeListener(this);
        }

        // Assigned before buildGui, since the pulldown's first fill and the dialog both use this
        // filter.
        this.supportedOrderTypeIds = supportedOrderTypeIds;
        buildGui();
        updateWidgetType();
        GUISettings.getSettings().addPropertyChangeListener(this);
    }

    /**
     * Moves this widget's listener from the old handler to the new one, so events from the old
     * handler stop, then takes the new handler's exchange if it has a selected tradable.
     */
    public void setOrderHandler(OrderHandler newOrderHandler){
        if(orderHandler != null) {
            orderHandler.removePropertyChangeListener(this);
        }
        orderHandler = newOrderHandler;
        orderHandler.addPropertyChangeListener(this);

        Tradable tradable = orderHandler.getSelectedTradable();

        if (tradable != null) {
            setExchange(tradable.getExchange());
        }
    }

    private void buildGui() {

        // CardLayout shows the first card added, so the popup view is visible until
        // updateWidgetType picks another.
        setLayout(new CardLayout());

        // The popup component must be built first: its buildGui creates orderTypeCombo, which the
        // pulldown component then fills and adds to its own panel.
        ordertypeComponent = new OrderTypePopupComponent();
        widgetList.add(ordertypeComponent);
        add(ordertypeComponent, WidgetGuiType.POPUP.toString());

        ordertypeComponent = new OrderTypePulldownComponent();
        widgetList.add(ordertypeComponent);
        add(ordertypeComponent, WidgetGuiType.PULLDOWN.toString());
        
        setOpaque(false);
    }

    public Component getFocusComponent() {
        // Selection mode 1 shows the popup card, so focus goes to its button; any other mode gets
        // the combo.
        if (generalSettings.getSelectionMode()==1) {
            return popupButton;
        }
        return orderTypeCombo;
    }


    public void setOrderType(OrderType orderType) {

        // The event fires only on an identity change, but the loop below still runs, so both views
        // are put back in step even when the value is unchanged.
        if (this.orderType != orderType) {
            OrderType old = this.orderType;
            this.orderType = orderType;

            firePropertyChange(ORDER_TYPE_CHANGED, old, orderType);
        }

        for (AbstractOrderTypeComponent widget : widgetList) {
            widget.setOrderType(orderType);
        }
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setExchange(Exchange exchange) {

        // A null exchange is ignored; the same exchange is ignored too, unless it has LME
        // behaviour, in which case the order type lookup and the refill of the views run again.
        if ((exchange == null) ||
            (exchange == this.exchange) && (exchange.getExchangeBehaviour() != Exchange.ExchangeBehaviour.LME)) {
            return;
        }

        OrderType newOrderType = null;
        OrderType oldOrderType = getOrderType();

        // Keeps the same order type id on the new exchange where one exists, for example id 5 on
        // the old exchange maps to the new exchange's id 5; otherwise the empty placeholder is
        // used for the empty exchange, and otherwise id 2.
        if(oldOrderType != null){
            newOrderType = exchange.getOrderType(oldOrderType.getOrderTypeId());
        }

        if(newOrderType == null && exchange == AnyChoiceUtil.EMPTY_EXCHANGE){
            newOrderType = AnyChoiceUtil.EMPTY_ORDER_TYPE;
        }

        if(newOrderType == null){
            newOrderType = exchange.getOrderType(2);
        }
        // The field is set before the views refill, because their filters and the dialog read it.
        this.exchange = exchange;

        for (AbstractOrderTypeComponent widget : widgetList) {
            // The views refill with the order type still held; the new one is applied after this
            // loop by setOrderType.
            widget.setExchange(exchange, orderType);

        }

        // If the exchange has neither the old id nor id 2, the views keep their refill and the
        // held order type is left as it was.
        if (newOrderType != null){
            setOrderType(newOrderType);
        }
    }

    public void setSelectedIndex(int index) {
        for (AbstractOrderTypeComponent widget : widgetList) {
            widget.setSelectedIndex(index);
        }
    }

    /**
     * Maps a dialog action command back to an order type by matching toString among the order
     * types that pass both filters; returns null with no exchange or no match.
     */
    private OrderType getOrderTypeForSelection(String orderTypeSelection) {

        if (exchange == null) {
            return null;
        }

        ListModel orderTypes = exchange.getOrderTypes();

        for (int i=0; i < orderTypes.getSize(); i++) {
            OrderType ot = (OrderType) orderTypes.getElementAt(i);
            if (isTicketSupported(ot) && isOrderTypeSupported(ot)) {
                if (ot.toString().equals(orderTypeSelection)) {
                    return ot;
                }
            }
        }
        return null;
    }

    private boolean isTicketSupported(OrderType type){
        for(int allowed : supportedTickets){
            if(type.getTicketTypeId() == allowed){
                return true;
            }
        }
        return false;
    }

    /**
     * Three rules in turn: the id list (null allows all), no id 6 unless the widget is OCO, and,
     * for JTRADER tickets, no wholesale, algo, FIX algo or id 134 types. For example, a non-OCO
     * JTRADER widget with a null list rejects id 6 at the second rule and an algo type at the
     * third.
     */
    private boolean isOrderTypeSupported(OrderType orderType) {
        boolean isSupported = false;
        if (supportedOrderTypeIds != null) {
            for (int suppported : supportedOrderTypeIds) {
                if (orderType.getOrderTypeId() == suppported) {
                    isSupported = true;
                    break;
                }
            }
        } else {
            isSupported = true;
        }

        if (isSupported && !isOco) {
            // don't accept oco type for everything but oco widget
            isSupported = (isSupported & (orderType.getOrderTypeId() != 6));
        }

        if(tradeTicketType == AbstractWidget.TradeTicketType.JTRADER) {
            // disable wholesale, algo and order type 134
            isSupported &= (!orderType.isWholeSale() && !orderType.isAlgo() && !orderType.isFixAlgo()
                    && orderType.getOrderTypeId() != 134);
        }

        return isSupported;
    }

    /**
     * The array is stored, not copied, then every view refills with the new filter.
     */
    public void setSupportedOrderTypes(int[] supportedOrderTypeIds) {
        this.supportedOrderTypeIds = supportedOrderTypeIds;
        refreshOrderTypeCombo();
    }

    /**
     * Reapplies the current exchange and order type so each view rebuilds its list under the
     * present filters.
     */
    private void refreshOrderTypeCombo() {
        for (AbstractOrderTypeComponent widget : widgetList) {
            widget.setExchange(exchange, orderType);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
    	// General settings changes can alter the selection mode, so the shown card is re-picked.
    	if("General".equals(evt.getPropertyName())){
    		updateWidgetType();    		
    	}

        if (evt.getPropertyName().equals("selectedTradable")) {
            // Only the handler is registered for this event; a null tradable clears the exchange
            // and empties both views without changing orderType.
            Tradable tradable = orderHandler.getSelectedTradable();

            if (tradable != null) {
                setExchange(tradable.getExchange());
            } else {
                exchange = null;

                for (AbstractOrderTypeComponent widget : widgetList) {
                    widget.setExchange(exchange, orderType);
                }
            }
            updateWidgetType();
        }
    }
    
    private void updateWidgetType(){
    	// Mode 2 shows the pulldown and mode 1 the popup; any other mode leaves the current card
    	// showing. The exception from setGuiType is logged, not passed on.
    	int mode =generalSettings.getSelectionMode();    	
    	try{
    		if(mode== 2){
    			setGuiType(WidgetGuiType.PULLDOWN);
    		}else if(mode==1){
    			setGuiType(WidgetGuiType.POPUP);	
    		}	    		
    	}catch(Exception ex){
    		logger.error("Unsupported GUI type selected: ",ex);
    	}
    }
    
    public String getActionCommand() {
        return ORDERTYPE_SELECTION_ACTION;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Acts only on the first component, which buildGui makes the popup view, and only while
     * selection mode 1 shows it.
     */
    public void setPopupVisible(Window parent,Point location, boolean visible){
        AbstractOrderTypeComponent component = widgetList.get(0);
        if(component instanceof  OrderTypePopupComponent) {
            if (generalSettings.getSelectionMode()==1) {
                component.setPopupVisible(parent,location, visible);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        for (AbstractOrderTypeComponent widget : widgetList) {
            widget.setEnabled(enabled);
        }
    }

    public void setEditable(boolean editable) {
        for (AbstractOrderTypeComponent widget : widgetList) {
            widget.setEditable(editable);
        }
    }

    /**
     * Reports enabled if any view is enabled, not only the one on show.
     */
    public boolean isEnabled() {
        for (AbstractOrderTypeComponent widget : widgetList) {
            if (widget.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Common contract for the two cards; every outer setter fans out to each instance in
     * widgetList.
     */
    private abstract class AbstractOrderTypeComponent extends JPanel {

        public static final String COPYRIGHT =
            "Copyright (c) Acme Trading Software Co 2000-2005";

        public abstract void setOrderType(OrderType orderType);

        public abstract void setExchange(Exchange exchange, OrderType orderType);

        public abstract void setEnabled(boolean enabled);
        public abstract boolean isEnabled();
        
        public abstract void setEditable(boolean editable);

        public abstract void setPopupVisible(Window parent, Point location, boolean visible);

        public abstract void setSelectedIndex(int index);
    }

    private class OrderTypePopupComponent extends AbstractOrderTypeComponent {

        public static final String COPYRIGHT =
            "Copyright (c) Acme Trading Software Co 2000-2005";

        private OrderTypeDlg orderTypeDlg;

        public OrderTypePopupComponent() {
            super();
            buildGui();
        }

        public void setEnabled(boolean enabled) {
            // Disables the field and the button together; isEnabled below reads only the field.
            orderTypeTextField.setEnabled(enabled);
            popupButton.setEnabled(enabled);
        }
        public boolean isEnabled(){
        	return orderTypeTextField.isEnabled();
        }

        public void setEditable(boolean editable) {
            orderTypeTextField.setEditable(editable);
        }

        public void setPopupVisible(Window parent, Point location, boolean visible){
            if(visible){
                showPopup(parent, location);
            } else{
                hidePopup();
            }
        }

        /**
         * The index counts only order types that are non-null and pass both filters; for example,
         * with types [A unsupported, B, C] index 1 gives C. An index past the end leaves the text
         * as it was, and only the text changes, not orderType.
         */
        public void setSelectedIndex(int index) {
            if(exchange == null){
                return;
            }

            ListModel orderTypes = exchange.getOrderTypes();
            int tmpIndex=0;

            for (int i=0; i < orderTypes.getSize(); i++) {
                OrderType ot = (OrderType) orderTypes.getElementAt(i);
                if (ot != null && isTicketSupported(ot) && isOrderTypeSupported(ot)) {
                    if(tmpIndex == index){
                        orderTypeTextField.setText(ot.getFullDisplayName());
                        return;
                    }
                    tmpIndex++;
                }
            }
        }

        public void setExchange(Exchange exchange, OrderType orderType) {
            // An open dialog is refilled for the new exchange; with no dialog only the text is
            // updated.
            if(orderTypeDlg != null){
                orderTypeDlg.setExchange(exchange, orderType);
            }

            setOrderType(orderType);
        }

        public void setOrderType(OrderType orderType) {

        	if (orderType == null) {
                orderTypeTextField.setText("");
                return;
            }
        	
            orderTypeTextField.setText(orderType.getFullDisplayName());
        }

        private void buildGui() {

            // Creates the combo shared with the pulldown view, which must exist before
            // OrderTypePulldownComponent is built.
            orderTypeCombo = new FormComboBox();
            setLayout(new GridBagLayout());

            // The text field goes in column 1 with weight 1 so it takes the spare width; the
            // button then goes in column 2 with weight 0.
            GridBagConstraints gbc =
                new GridBagConstraints(1,0,1,1,1.0,0,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(0,0,0,0),0,0);

            orderTypeTextField = new JTextField(10) {
                public void setText(String t){
                    super.setText(t);
                    // Moves the caret to the start so the beginning of a long name shows in the
                    // 10-column field.
                    setCaretPosition(0);
                }
                public String getToolTipText(){
                    // The tooltip always shows the full current text, which is useful when the
                    // name is cut off.
                    return super.getText();
                }
            };
            orderTypeTextField.setEditable(false);
            // Needed because overriding getToolTipText alone does not register the field with the
            // tooltip manager, which setToolTipText would normally do.
            ToolTipManager.sharedInstance().registerComponent(orderTypeTextField);
            if(orderType != null){
                orderTypeTextField.setText(orderType.toString());
            }
            add(orderTypeTextField, gbc);

            gbc.gridx++;
            gbc.weightx = 0;

            popupButton = new JButton("...");
            popupButton.setMargin(GuiUtils.getNoMargin());
            popupButton.setActionCommand(ORDERTYPE_SELECTION_ACTION);
            popupButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    showPopup(null, null);
                }
            });

            add(popupButton, gbc);

            gbc.gridx = 0;
            gbc.weightx = 0;
            gbc.insets = new Insets(0,0,0,1);


            setOpaque(false);
        }

        private void showPopup(Window parent, Point location) {

            // No dialog for a missing or empty exchange, so the button does nothing until a real
            // exchange is set.
            if (exchange == null || (exchange == AnyChoiceUtil.EMPTY_EXCHANGE)) {
                return;
            }

            // A dialog is only built when none exists, so pressing the button while one is open
            // does nothing; the reference is cleared when the dialog closes or a choice is made.
            if (orderTypeDlg == null) {
                if(parent == null){
                    // The button passes no parent, so the window holding this panel is used as the
                    // dialog's owner.
                    parent = SwingUtilities.getWindowAncestor(this);
                }

                if (parent instanceof JDialog) {
                    orderTypeDlg =
                        new OrderTypeDlg((JDialog) parent, exchange, orderType,
                                         new PopupActionListener(),
                                         supportedTickets, supportedOrderTypeIds,
                                         tradeTicketType, isOco);
                } else if (parent instanceof JFrame) {
                    orderTypeDlg =
                        new OrderTypeDlg((JFrame) parent, exchange, orderType,
                                         new PopupActionListener(),
                                         supportedTickets, supportedOrderTypeIds,
                                         tradeTicketType, isOco);
                }
                orderTypeDlg.addWindowListener(new PopupWindowListener());
                // With no location given, the dialog opens at this component's position on screen.
                orderTypeDlg.setLocation((location == null)?getLocationOnScreen():location);
                orderTypeDlg.pack();
                orderTypeDlg.setTitle(title);
                orderTypeDlg.setVisible(true);
            }
        }

        private void hidePopup(){
            // Dropping the reference makes the next showPopup build a fresh dialog with the
            // current exchange and filters.
            if (orderTypeDlg != null){
                orderTypeDlg.setVisible(false);
                orderTypeDlg = null;
            }
        }

        private class PopupActionListener
            implements ActionListener {

            public void actionPerformed(ActionEvent ae) {

                // The dialog's action command carries the chosen order type's text, which is
                // matched against the filtered list.
                OrderType tmpOrderType = getOrderTypeForSelection(ae.getActionCommand());

                if (tmpOrderType != null) {
                    OrderTypeSelectionWidget.this.setOrderType(tmpOrderType);
                    orderType = tmpOrderType;
                    orderTypeTextField.setText(orderType.toString());
                }

                // The dialog is hidden and disposed before listeners are told, so a listener that
                // opens it again gets a new instance.
                if (orderTypeDlg != null) {
                    orderTypeDlg.setVisible(false);
                    orderTypeDlg.dispose();
                    orderTypeDlg = null;
                }

                OrderTypeSelectionWidget.this.setOrderType(tmpOrderType);
                notifyActionListeners(ORDERTYPE_SELECTION_ACTION);
            }
        }

        private class PopupWindowListener
            extends WindowAdapter {

            public void windowClosing(WindowEvent e) {

                // Whether the user closes the window or it is closed by code, the dialog is
                // released and the reference cleared so showPopup can build a new one.
                if (orderTypeDlg != null) {
                    orderTypeDlg.dispose();
                    orderTypeDlg.removeWindowListener(this);
                    orderTypeDlg = null;
                }
            }

            public void windowStateChanged(WindowEvent e) {
                super.windowStateChanged(e);
            }

            public void windowClosed(WindowEvent we ) {
                if (orderTypeDlg != null) {
                    orderTypeDlg.dispose();
                    orderTypeDlg.removeWindowListener(this);
                    orderTypeDlg = null;
                }
            }

        }
    }

    private class OrderTypePulldownComponent extends AbstractOrderTypeComponent implements ActionListener{

        public static final String COPYRIGHT =
            "Copyright (c) Acme Trading Software Co 2000-2005";

        public OrderTypePulldownComponent() {
            super();

            buildGui();
        }

        public void setOrderType(OrderType orderType) {

            // A null type clears the selection; a non-null type that fails either filter is
            // ignored and the current selection stays.
            if (orderType == null || !isTicketSupported(orderType) || !isOrderTypeSupported(orderType)) {
               if(orderType == null){
                   orderTypeCombo.setSelectedItem(null);
               }
                return;
            }

            if (orderType != null) {
                orderTypeCombo.setSelectedItem(orderType);
            }
        }

        public void setExchange(Exchange exchange, OrderType orderType) {

            // The combo is emptied first, so a null exchange leaves it empty.
            orderTypeCombo.removeAllItems();

            if (exchange == null) {
                return;
            }

            ListModel orderTypes = exchange.getOrderTypes();

            for (int i=0; i < orderTypes.getSize(); i++) {
                OrderType ot = (OrderType) orderTypes.getElementAt(i);
                if (ot != null && isTicketSupported(ot) && isOrderTypeSupported(ot)) {
                    orderTypeCombo.addItem(ot);
                }
            }
            
            // Keeps the given order type selected if it passes the filters; otherwise
            // selectOrderType picks the first entry or none.
            if(orderType != null && isTicketSupported(orderType) && isOrderTypeSupported(orderType)){
                orderTypeCombo.setSelectedItem(orderType);
            } else {
                selectOrderType();
            }
        }

        // select the first entry, or clear the selection if the list is empty
        private void selectOrderType() {
            if (orderTypeCombo.getModel().getSize() > 0) {
                orderTypeCombo.setSelectedIndex(0);
            } else {
                orderTypeCombo.setSelectedIndex(-1);
            }
        }

        public void setEnabled(boolean enabled) {
            orderTypeCombo.setEnabled(enabled);
        }

        public boolean isEnabled(){
			return orderTypeCombo.isEnabled();
		}

        public void setEditable(boolean editable) {
            orderTypeCombo.setEditable(editable);
        }

        public void setPopupVisible(Window parent, Point location, boolean visible) {
            // Shows or hides the combo box itself; parent and location are not used.
            orderTypeCombo.setVisible(visible);
        }

        public void setSelectedIndex(int index) {
            // Indexes past the end are ignored; the index counts entries in the filtered combo
            // list.
            if(orderTypeCombo.getModel().getSize() > index){
                orderTypeCombo.setSelectedIndex(index);
            }
        }

        private void buildGui() {

            setLayout(new BorderLayout());

            // The combo is filled before this listener is added, so the first fill sends no
            // selection notifications.
            setExchange(exchange, orderType);

            add(orderTypeCombo,BorderLayout.CENTER);
            orderTypeCombo.addActionListener(this);
            setOpaque(false);
        }
        
        public void actionPerformed(ActionEvent ae){
        	OrderType orderType =(OrderType) orderTypeCombo.getSelectedItem();
        	
        	if(orderType != null){
        		orderTypeCombo.setToolTipText(orderType.getFullDisplayName());
        	}
        	
        	// Compares by identity with the held order type; setOrderType puts the same item back
        	// into this combo, which can raise another action event, and that event then finds no
        	// change and stops.
        	if(OrderTypeSelectionWidget.this.orderType != orderTypeCombo.getSelectedItem()){
        		 OrderTypeSelectionWidget.this.setOrderType(orderType);
        		 notifyActionListeners(ORDERTYPE_SELECTION_ACTION);
        	}        	
        }
    }

    public void setToolTipText(String fieldText, String popupButtonText){
        // Null or blank text is ignored, so an existing tooltip stays when only one of the two is
        // given.
        if(fieldText != null &&  ! fieldText.trim().equals("")){
            orderTypeTextField.setToolTipText(fieldText);
        }

        if(popupButtonText != null &&  ! popupButtonText.trim().equals("")){
            popupButton.setToolTipText(popupButtonText);
        }
    }

	/**
	 * Detaches from the settings and the handler so neither keeps calling or referencing this
	 * widget once it is discarded.
	 */
	public void dispose() {
		GUISettings.getSettings().removePropertyChangeListener(this);
		if(orderHandler!= null){
			orderHandler.removePropertyChangeListener(this);
		}
	}

	public void setDesktop(Desktop desktop) {
	}

	/**
	 * Card names are the WidgetGuiType strings used when buildGui added the cards, so a supported
	 * type always names an existing card.
	 */
	public void setGuiType(WidgetGuiType widgetGuiType) throws Exception {
		if(isGuiTypeSupported(widgetGuiType) == false){
			throw new Exception("GUI type not supported");
		}
		
		((CardLayout)getLayout()).show(this,widgetGuiType.toString());
	}

}
