package com.peltalor.generalgui.util;

import com.peltalor.api.Order;
import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.PopupButton;
import com.peltalor.util.SystemPropertyReader;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class EventLogger implements ActionListener, KeyEventDispatcher {

    private static EventLogger eventLogger = new EventLogger();
    private static final Logger logger = Logger.getLogger(EventLogger.class);
    private KeyboardFocusManager focusManager;
    private Set<Component> componentList = new HashSet<Component>();

    private boolean isEventLogging = false;
    
    
    private EventLogger() {
        //Event logging is switched on by the logEvents JNLP property.
        String logEvents = SystemPropertyReader.getJNLPProperty("logEvents");
        if (logEvents != null && logEvents.equalsIgnoreCase("True"))
            isEventLogging = true;
    }

    public static EventLogger getInstance() {
        return eventLogger;
    }

    public void registerForActionEventLogging(AbstractButton button) {
        if(isEventLogging){
            if (button instanceof PopupButton) {
                listenPopupButtonComponents((PopupButton) button);
            }
            button.addActionListener(this);
        }
    }

    public void registerForKeyEventLogging(Component component) {
        if(isEventLogging){
            if (focusManager == null) {
                focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                focusManager.addKeyEventDispatcher(this);
            }
            componentList.add(component);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) e.getSource();
            OrderHandler orderHandler = getOrderHandler(button);

            StringBuilder st = new StringBuilder();
            st.append(button.getName());

            if (orderHandler != null) {
                if (orderHandler.getSelectedOrders() != null && orderHandler.getSelectedOrders().length > 0) {
                    st.append("\u0001");
                    st.append("Selected Orders: ");
                    for (Order order : orderHandler.getSelectedOrders()) {
                        st.append(order.getOrderInfo().getPATSId());
                        st.append(" ");
                    }
                }
                if (orderHandler.getSelectedTradable() != null) {
                    st.append("\u0001");
                    st.append("Selected Tradable: " + orderHandler.getSelectedTradable().getFullDisplayName());
                }
            }
            logMessage(st.toString());
        }
    }

    public boolean dispatchKeyEvent(KeyEvent e) {
        String screenName = giveScreenName((Component) e.getSource());
        if (screenName != null) {
            KeyStroke ks = KeyStroke.getKeyStrokeForEvent(e);
            logMessage(screenName + " " + ks);
        }
        return false;
    }

    private OrderHandler getOrderHandler(Component component) {
        OrderHandler orderHandler = null;
        while (component != null && !(component instanceof JWTWindowPane))
            component = component.getParent();

        if (component instanceof JWTWindowPane) {
            orderHandler = ((JWTWindowPane) component).getOrderHandler();
        }
        return orderHandler;
    }

    private void logMessage(String message) {
        try {
            ProMarkDingoLogger.logInfoMessage(message);
        } catch (Exception e) {
            logger.error("Failed to log message : " + message);
        }
    }

    private String giveScreenName(Component component) {
        for (Component c : componentList) {
            if (SwingUtilities.isDescendingFrom(component, c)) {
                return c.getName();
            }
        }
        return null;
    }

    private void listenPopupButtonComponents(PopupButton popupButton) {
        if (popupButton.getPopupComponent() instanceof JPopupMenu) {
            JPopupMenu popupMenu = (JPopupMenu) popupButton.getPopupComponent();

            int itemNo = 1;
            for (Component menu : popupMenu.getComponents()) {
                if (menu instanceof JMenuItem) {
                    ((JMenuItem) menu).setName(popupButton.getName() + ".Item" + itemNo++ + ": " + menu.getName());
                    ((JMenuItem) menu).addActionListener(this);
                }
            }
        }
    }
}
