/*
 * Builds a one-row strip of two buttons for pulling orders. One is a popup button whose menu lists
 * the order handler's pull actions; the other is wired to the handler's pull-all-account action.
 * The handler must be stored before the menu is built, because createPullButtonMenu reads it.
 * JTrader sessions reverse the button order.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.PopupButton;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A ButtonBar for pulling
 */
public class PullButtonBar extends JPanel {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    protected static final Color PULL_ALL_BG_COLOR = Color.red;
    
    protected OrderHandler orderHandler;
    protected com.peltalor.swingext.PopupButton pullButton;
    protected PullAllButton pullAllButton;
    
    
    public PullButtonBar(OrderHandler initOrderHandler) {
        // GridLayout(1,0) keeps a single row and adds a column per component, giving both buttons
        // equal width.
        setLayout(new GridLayout(1,0));
        orderHandler = initOrderHandler;

        // Set up pull ...
        JPopupMenu popupMenu = createPullButtonMenu();
        pullButton = new PopupButton(bundle.getString("PullTrades"), null, popupMenu);
        pullButton.setMargin(new Insets(0,0,0,0));
        pullButton.setPopupPlacement(1);
        pullButton.setAutoResize(true);
        pullButton.setIcon(ImageManager.getLocalizedImageIcon(bundle, "Popup_image"));

        // Set up pull all account ...
        pullAllButton = new PullAllButton(orderHandler.getAction(OrderHandler.PULL_ALL_ACCOUNT_ORDERS_ACTION));
        // In a JTrader session pull-all goes first and both buttons get 5-pixel side margins;
        // otherwise the pull popup comes first.
        if (SessionContext.getSessionContext().isJTrader()) {
            pullButton.setMargin(new Insets(0, 5, 0, 5));
            pullAllButton.setMargin(new Insets(0, 5, 0, 5));
            add(pullAllButton);
            add(pullButton);
        } else {
            add(pullButton);
            add(pullAllButton);
        }
        // Runs after the branch, so pull-all ends with zero margins in either mode while the pull
        // button keeps what the branch set.
        pullAllButton.setMargin(new Insets(0,0,0,0));
        pullAllButton.setText(bundle.getString("PullAllAccountOrders"));
        
    }
    
    /**
     * Replaces the menu built from getPullActions in the constructor.
     */
    public void setPopupComponent(JPopupMenu popupMenu) {
        pullButton.setPopupComponent(popupMenu);
    }
    
    public void addToLogging(String rootName) {
        // Names derive from rootName, so a root of Orders yields Orders.Pull and Orders.PullAll.
        pullButton.setName(rootName + ".Pull");
        pullAllButton.setName(rootName + ".PullAll");
        EventLogger.getInstance().registerForActionEventLogging(pullButton);
        EventLogger.getInstance().registerForActionEventLogging(pullAllButton);
    }    
    
    /**
     * Creates the Pull Button Menu
     */
    protected JPopupMenu createPullButtonMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        BasicAction [] actions = orderHandler.getPullActions();
        // Adds one menu entry per action, in the handler's array order; an empty array leaves the
        // menu empty.
        for (int i=0; i<actions.length; i++) {
            actions[i].addTo(popupMenu);
        }
        return popupMenu;
    }
        
           
}
