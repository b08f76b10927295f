/*
 * Builds the general settings screen for one side of a buy or sell ticket. The constructor stores
 * the side, then creates a tab-order panel, an on-top panel, a floating-confirmation panel and a
 * shared-ticket panel, registering each with the SettingsScreen base and laying them out in one
 * row at the top. The tab-order and floating panels read from and write to the buy or sell values
 * of the shared trading settings, choosing by the stored side. Floating panels on different
 * screens keep their check boxes in step through the Bus while the shared-ticket setting is on.
 */
package com.peltalor.eetrader.ui.ticket;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.settings.OnTopSettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The general settings screen for a buy or sell ticket
 */
class TicketSettingsScreen extends SettingsScreen
{
    /**
     * Read by every panel factory below, so it must be set before any of them runs.
     */
    BuySell side;
    
    private TabOrderPanel createTabOrderPanel()
    {
        return new TabOrderPanel( bundle.getString( "BuyDefaultsTitle" ), side );
    }
    
    OnTopSettingsPanel otsPanel;
    private OnTopSettingsPanel createOnTopSettingsPanel()
    {
        // Any side other than BUY falls back to the sell ticket's on-top key.
        return otsPanel = new OnTopSettingsPanel( bundle, side == BuySell.BUY ? "buyTicketOnTop" : "sellTicketOnTop" );
    }
    
    
    FloatingTicketSettings ftsPanel;
    private FloatingTicketSettings createFloatingTicketSettings()
    {
        return ftsPanel = new FloatingTicketSettings(side);
    }
    
    private SharedTicketSettingsPanel createSharedTicketSettingsPanel()
    {
        return new SharedTicketSettingsPanel();
    }
    
    public TicketSettingsScreen(BuySell side)
    {
        super( new BorderLayout() );
        // Initialize the panels that are displayed on the frame 
        this.side = side;
        TabOrderPanel tabp = createTabOrderPanel();
        OnTopSettingsPanel otsc = createOnTopSettingsPanel();
        FloatingTicketSettings flts = createFloatingTicketSettings();
        SharedTicketSettingsPanel stsp = createSharedTicketSettingsPanel();
        // The array order is both the left-to-right order in the row and the order in which the
        // panels are registered.
        add( createContainer(new SettingsPanel[] { tabp, otsc, flts, stsp } ), BorderLayout.NORTH );
        setName( bundle.getString( "General" ) );
    }
    
    private JPanel createContainer( SettingsPanel[] comps )
    {
        // A default GridLayout has one row and adds a column for each component, so the panels sit
        // side by side at equal widths.
        JPanel p = new JPanel( new GridLayout() );
        for ( SettingsPanel sp : comps )
        {
            registerPanel( sp );
            p.add( sp );
        }
        return p;
    }
    
    public void init(){}
    
    
    
    class TabOrderPanel extends SettingsPanel
    {
        protected JRadioButton lotsThenPrice, priceThenLots;
        protected ButtonGroup buttonGroup;
    
        protected BuySell buySell;
    
        public TabOrderPanel(String title, BuySell buySell)
        {
            setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(), title));
            this.buySell = buySell;
            buildGUI();
        }
        
        private void buildGUI()
        {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            buttonGroup = new ButtonGroup();
            
            String title = bundle.getString( "PriceThenLots" );
            priceThenLots = new JRadioButton( title );
            add(priceThenLots);
            buttonGroup.add(priceThenLots);
            
            title = bundle.getString("LotsThenPrice");
            lotsThenPrice = new JRadioButton( title );
            add(lotsThenPrice);
            buttonGroup.add(lotsThenPrice);
        }
        
        /**
         * Only the first two entries are compared. {2, 1, 0} selects price-then-lots, while {1, 2,
         * 0}, or two equal entries, selects lots-then-price.
         */
        protected void setValues(int[] tabOrder)
        {
            if (tabOrder[0] > tabOrder[1])
                priceThenLots.setSelected(true);
            else
                lotsThenPrice.setSelected(true);
        }
        
        /**
         * Returns arrays that setValues maps back to the same button, so a commit followed by a
         * load restores the selection.
         */
        protected int[] getValues()
        {
            if (priceThenLots.isSelected())
                return new int[] {2, 1, 0}; 
            else
                return new int[] {1, 2, 0};
        }
        

        public void abort() {}

        public void commit()
        {
            final GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
            if ( this.buySell == BuySell.BUY )
                tradingSettings.setBuyTabOrder( getValues() );
            else
                tradingSettings.setSellTabOrder( getValues() );
        }

        public void load()
        {
            final GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
            if ( this.buySell == BuySell.BUY )
                setValues( tradingSettings.getBuyTabOrder() );
            else
                setValues( tradingSettings.getSellTabOrder() );
        }

        /**
         * Changes only the radio button; the stored tab order stays as it is until commit runs.
         */
        public void resetToDefaults( boolean globalReset )
        {
            this.priceThenLots.setSelected( true );
        }
    }
    
    private static class FloatingTicketSettings extends SettingsPanel
    {
        /**
         * Captured once when the panel is built, and load, commit and reset all use this
         * reference, while the click handler fetches the settings afresh to test the shared-ticket
         * flag.
         */
        GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
    
        JCheckBox floatingConfirmationCheck = new JCheckBox( bundle.getString( "SettingsConfirmTrades" ) );
        protected BuySell buySell;
        
        FloatingTicketSettings(BuySell buySell)
        {
            this.buySell = buySell;
            buildGUI();
            
            // A user click posts this panel on the bus, but only while tickets are shared, so the
            // matching panel on other screens can copy the new state.
            floatingConfirmationCheck.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if ( GUISettings.getTradingSettings().getSharedTicket() )
                        Bus.getTypedAccessor().post(FloatingTicketSettings.this);
                }
            });
            
            // Listens under the class key, so every live floating panel hears every post. Calling
            // setSelected does not fire an ActionEvent, so copying the state does not re-post and
            // start a loop.
            Bus.getTypedAccessor().addListener(FloatingTicketSettings.class, new Bus.Listener(){
                public void grab(Object key, Object value)
                {
                    FloatingTicketSettings otherGuy = (FloatingTicketSettings)value;
                    
                    // Ignore the message if we posted it
                    if (otherGuy == FloatingTicketSettings.this)
                        return;
    
                    floatingConfirmationCheck.setSelected(otherGuy.floatingConfirmationCheck.isSelected());
                }
            });
        }
        
        private void buildGUI()
        {
            setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
            String title = bundle.getString( "FloatingTicketSetting" );
            setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(), title));
            add(floatingConfirmationCheck);
            
        }
        
        public void load()
        {
            boolean floatingConfirmation;
            if (buySell == BuySell.BUY)
                floatingConfirmation = tradingSettings.getBuyFloatingConfirmation();
            else
                floatingConfirmation = tradingSettings.getSellFloatingConfirmation();
    
            floatingConfirmationCheck.setSelected(floatingConfirmation);
        }
        
        public void commit()
        {
            boolean floatingConfirmation = floatingConfirmationCheck.isSelected();
            
            if (buySell == BuySell.BUY)
                tradingSettings.setBuyFloatingConfirmation(floatingConfirmation);
            else
                tradingSettings.setSellFloatingConfirmation(floatingConfirmation);
        }
        
        /**
         * Discards an uncommitted click by reloading the box from the stored settings.
         */
        public void abort()
        {
            load();
        }
    
        /**
         * Unlike the tab-order reset, this writes the default of true into the stored settings
         * right away as well as ticking the box.
         */
        public void resetToDefaults( boolean globalReset )
        {
            if (buySell == BuySell.BUY)
                tradingSettings.setBuyFloatingConfirmation( true );
            else
                tradingSettings.setSellFloatingConfirmation( true );
            floatingConfirmationCheck.setSelected( true );
        }
    
    }
    
    private class SharedTicketSettingsPanel extends SettingsPanel
    {
        public void load(){}

        public void commit()
        {
        }
        
        public void abort(){}

        public void resetToDefaults( boolean globalReset )
        {
        }
    }
}
