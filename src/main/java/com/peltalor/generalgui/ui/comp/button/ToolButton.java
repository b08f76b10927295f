/*
 * Builds buttons that open trading tools taken by name from the shared ToolBarModel, using the
 * given dock area owner to supply trading contexts. Each get method creates a new JButton with a
 * label from the bundle, a scaled icon or a green background, and an action listener. The listener
 * looks up its tool once, when it is created, and on each click activates the tool and shows the
 * resulting window through ShowManagedWindow. The tradable property is plain storage with a getter
 * and a setter.
 */
package com.peltalor.generalgui.ui.comp.button;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolUtil;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.util.ShowManagedWindow;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;

/**
 * A convenience class to allow the addition of a tool button to a panel.
 */
public class ToolButton extends JButton {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final Insets BUTTON_INSETS = new Insets(0, 5, 0, 5);

	private Tradable tradable;
	/**
	 * Tool icons are scaled to 13 by 13 pixels.
	 */
	private static final int imageWidth = 13;
	private static final int imageHeight = 13;
	private ToolBarModel toolBarModel;
    private DockAreaOwner dockArea;

    public ToolButton(DockAreaOwner owner) {
    	this.toolBarModel = ToolBarModel.getInstance();
        this.dockArea = owner;
    }

	public JButton getReflectorButton() {
    	JButton reflectorButton = new JButton(bundle.getString("ReflectorTabTitle"));
        LocalImageIcon reflectorIcon = ImageManager.getScaledIcon(bundle.getString("Reflector_image"), imageWidth, imageHeight);
        reflectorButton.setIcon(reflectorIcon);
        reflectorButton.setMargin(BUTTON_INSETS);
        reflectorButton.addActionListener(new ActionListener() {
        	// The tool is fetched and cast to TradingTool once per button, when the listener is
        	// created, not on every click.
        	TradingTool tool = (TradingTool) toolBarModel.getTool("Reflector");
            public void actionPerformed(ActionEvent e) {
                // The tool's floating flag tells the dock area which kind of context to return;
                // the first argument is passed as null.
                TradingContext cxt = dockArea.getTradingContext(null, tool.isFloating());
                ManagedWindow mw = tool.activate(cxt);
                // The reflector's window must be a HelpEnabledWindowPane for this cast, so that
                // the tool fonts can be applied to it.
                TradingToolUtil.updateWindowFont((HelpEnabledWindowPane)mw);
                ShowManagedWindow.getInstance().showManagedWindow(mw);
            }
        });
        return reflectorButton;
    }

	public JButton getChartsButton() {
    	JButton chartsButton = new JButton(bundle.getString("ChartsTitle"));
        LocalImageIcon chartsIcon = ImageManager.getScaledIcon(bundle.getString("Charts_image"), imageWidth, imageHeight);
        chartsButton.setIcon(chartsIcon);
        chartsButton.setMargin(BUTTON_INSETS);
        chartsButton.addActionListener(new ActionListener(){
        	TradingTool tool = (TradingTool) toolBarModel.getTool("Charts");
            public void actionPerformed(ActionEvent e){
            	// Unlike the other two buttons, Charts is activated without a trading context.
            	ShowManagedWindow.getInstance().showManagedWindow(tool.activate());
            }
        });
        return chartsButton;
    }


    public JButton getTradeButton() {


        JButton tradeButton = new JButton(bundle.getString("TradeButton"));
        tradeButton.setMargin(BUTTON_INSETS);
        tradeButton.setBackground(Color.green);
        // Visibility is decided once, when the button is built, from the session's support for
        // feature 0.
        tradeButton.setVisible(SessionContext.getSessionContext().getSession().isFeatureSupported(0));
        tradeButton.addActionListener(new ActionListener() {
        	TradingTool tool = (TradingTool) toolBarModel.getTool("TradeTicket");

            public void actionPerformed(ActionEvent e) {

            	TradingContext cxt = dockArea.getTradingContext(null, tool.isFloating());
            	OrderHandler orderHandler = cxt.getOrderHandler();
	            // Clears the handler's selected orders before the ticket is activated with this
	            // same context.
	            orderHandler.setSelectedOrders(null);

                ManagedWindow mw = tool.activate(cxt);
                ShowManagedWindow.getInstance().showManagedWindow(mw);
            }
        });
        return tradeButton;
    }


	public void setTradable(Tradable tradable) {
		this.tradable = tradable;
	}

	public Tradable getTradable() {
		return tradable;
	}
}
