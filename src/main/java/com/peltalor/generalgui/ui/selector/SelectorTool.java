package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

public class SelectorTool extends AbstractTradingTool {

   /** Name of the tool */
   public final static String TOOL_NAME = "Selector";

   private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

   /** Singleton instance of the TradableTree UI */
   private static TradableSelectorPanel theOneAndOnly;

   /**
    * Constructs a new Selector
    */
   public SelectorTool()
   {
      super(false, true, false);
   }

   /**
    * Set the session
    * @param session
    */
   public void setSession(Session session)
   {
      // do nothing
   }

   /**
    * Returns whether the tool is enabled
    * @return <code>true</code>
    */
   public boolean isEnabled()
   {
      return true;
   }

   /**
    * Activate the Selector
    * @return a reference to the Selector
    */
   public ManagedWindow activate() {
       if (theOneAndOnly == null) {

           theOneAndOnly = new TradableSelectorPanel();
       }
       else {
           theOneAndOnly.setIconified(false);
           theOneAndOnly.moveToFront();
           theOneAndOnly.requestFocus();
       }

       return theOneAndOnly;
   }


   public Object[] getParams(){
      ManagedWindow selector = DesktopController.getInstance().getFirstInstance(SelectorPanel.class);
      if(selector == null)
         return new Object[] {new Class[]{Session.class}, new Object[]{SessionContext.getSessionContext().getSession()}};
      else {
         selector.setIconified(false);
         selector.moveToFront();
         return null;
      }
   }

   /**
    * The tradable is ignored; same as getParams().
    */
   public Object[] getParams(Tradable t){
       return getParams();
   }

   /**
    * The tradables are ignored; same as getParams().
    * @param tradables
    */
   public Object[] getParams(ArrayList tradables){
       return getParams();
   }

   /**
    * @return false as this tool only needs a session
    */
   public boolean needsTradable()
   {
      return false;
   }

   /**
    * Returns the tooltip
    * @return the tooltip
    */
   public String getTooltip()
   {
      return bundle.getString("Selector.tooltip");
   }

   /**
    * Get the settings menu.
    */
   public JMenu getSettingsMenu()
   {
      return null;
   }

   /**
    * Returns the toolbar button
    * @return the toolbar button
    */
   public AbstractButton getToolBarButton(DesktopController desktopController)
   {
      return new TradingToolButton(this, bundle, desktopController);
   }

   /**
    * Returns the window names
    * @return window name
    */
   public String getDefinedWindowName(){
      return "SELECTOR";
   }

    @Override
    public String getToolName() {
        return TOOL_NAME;
    }

    @Override
    public TradeInitiator[] getTradeInitiators() {
        return null;
    }


    /**
     * Activate this tool against a list of tradables.
     * @return an instance of this tool activated for the specified tradable, or <code>null</code> if this tool does
     * not support such activation.
     */
    public ManagedWindow activate(ArrayList tradables) {
        return null;
    }

    public ManagedWindow activate(Tradable t) {
        return activate();
    }

    public GUIColor[] getColors() {
        return null;
    }

    @Override
    public List<SettingsScreen> getSettingsScreens() {
        List<SettingsScreen> screens = new ArrayList<SettingsScreen>();
        screens.add(new SelectorSettingsScreen());
        return screens;
    }

    /**
     * @param cxt the TradingContext of this activation
     * @return a Trading Tool instance or <code>null</code> if TradingContext cannot be used by this Trading Tool
     */
    public ManagedWindow activate(TradingContext cxt) {
        return activate();
    }

    /**
     * Registers the given selector panel as the singleton instance if none is set yet.
     */
    static void setTradableSelectorPanelInstance(TradableSelectorPanel selector) {
        if (theOneAndOnly == null) {
            theOneAndOnly = selector;
        }
    }

    public KeyStroke getDefaultShortcutKey() {
        if(getShortcutKey() != null)
           return getShortcutKey();
        else
           return (KeyStroke) Utils.getDefaultToolKeyStrokeMap().get(TOOL_NAME);
    }
}
