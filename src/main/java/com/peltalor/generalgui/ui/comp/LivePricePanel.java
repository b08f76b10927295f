/*
 * Displays the bid, offer and last prices of one tradable in three label/price rows, and re-reads
 * all three whenever the tradable reports a price change. When an OrderHandler is set, a
 * property-change listener follows that handler's selected tradable and its implied-price switch,
 * and calls setTradable and setImpliedPrices. setTradable moves this panel's price-listener
 * registration from the old tradable to the new one. updatePrices refreshes the labels and gives
 * them equal widths. Clicking a price fires PRICE_SELECTED_PROPERTY. With tracking, the row labels
 * are mutually exclusive check boxes, and each refresh re-fires the tracked price. dispose
 * detaches the panel from the tradable and the handler.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Component to show the best Bid/Offer/Last prices.
 * <br><br>NOTES:
 * <br>- Can operate in implied or non-implied price mode
 * <br>- Fires a {@link #PRICE_SELECTED_PROPERTY} when a price is clicked,
 * for example to place an order elsewhere in the environment.
 * Depending on constructor options, can also provide 'selected price'
 * sensitivity when an underlying tracker is looking for a specific
 * price update.
 */
public class LivePricePanel extends JPanel 
             implements PriceListener, Disposable {

    /**
     * Supplies the localized "Bid", "Offer", "Last" and "ImpliedPrices" texts; if the bundle
     * cannot be found, class initialization fails with MissingResourceException.
     */
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    /** 
     * PropertyChange #1 :  The property when a price is selected by a click.
     * New property value = bid/offer/last Price
     */
    public static final String PRICE_SELECTED_PROPERTY = "priceSelected";
    
    /** PropertyChange #2:  The property when a new price tracker is selected.
     * New property value is the selected TrackingPrice
     */
    public static final String TRACKER_SELECTED_PROPERTY = "trackerSelected";

    /**
     * Each row label is a JCheckBox when tracking is enabled and a JLabel otherwise; updatePrices
     * and clearSelection tell the two apart with instanceof AbstractButton.
     */
    private Component lbBid;
    /**
     * Created in field initializers, so the three price labels exist before buildGUI runs.
     */
    private PriceLabel priceBid = new PriceLabel();
    private Component lbOffer;
    private PriceLabel priceOffer = new PriceLabel();
    private Component lbLast;
    private PriceLabel priceLast = new PriceLabel();
    /**
     * Stays null when the panel is built without implieds; in that case the implied field below
     * holds the implied-price state instead.
     */
    private AbstractButton impliedButton;
    private boolean implied;
    /**
     * Tradable whose prices are shown and which has this panel registered as a listener; null
     * shows empty prices and makes updatePrices do nothing.
     */
    private Tradable tradable;
    private OrderHandler orderHandler;

    /**
     * Created once and reused, so the removePropertyChangeListener call in setOrderHandler or
     * dispose is passed the same instance that was added.
     */
    private OrderHandlerPropertyListener orderHandlerListener;
  
    /** 
     * Build a simple LivePricePanel.
     * Implieds enabled, no tracking.
     */
    public LivePricePanel() {
        // Passes NONE as the initial tracker, which with tracking off only matters as an unused
        // selection.
        this(true, false, TrackingPrice.NONE);
    }
  
    /** 
     * Build a LivePricePanel with options.
     * 
     * @param wantsImplieds Implieds toggle button enabled (true)
     * @param wantsTracking Tracker buttons enabled (true)
     * @param trackingPrice Initially selected tracker
     */
    public LivePricePanel(boolean wantsImplieds, 
                          boolean wantsTracking, 
                          TrackingPrice trackingPrice) {
        buildGUI(wantsImplieds, wantsTracking, trackingPrice);
    }
    
    /** 
     * Start listening for this tradable's prices.
     * @param t Tradable
     */
    public void setTradable(Tradable t) {
        // Compares by identity, so passing the current tradable again does nothing and cannot
        // register the listener twice.
        if (tradable != t) {
            // Deregisters from the previous tradable first, so it no longer calls priceChange on
            // this panel.
            if (tradable != null) tradable.removePriceListener(this);
            tradable = t;
            if (tradable != null) {
                tradable.addPriceListener(this);

                // Get price objects for bid (0), offer (1) and last (5)
                priceBid.setPrice(tradable.getPrice(0),
                                    tradable.getTicksPerPoint());
                priceOffer.setPrice(tradable.getPrice(1),
                                    tradable.getTicksPerPoint());
                Price lastPrice = tradable.getPrice(5);
                priceLast.setPrice(lastPrice,
                                    tradable.getTicksPerPoint());
            }
            else {
                // A null tradable blanks all three labels, using a tick scale of zero.
                priceBid.setPrice(null, 0);
                priceOffer.setPrice(null, 0);
                priceLast.setPrice(null, 0);
            }

            // Trigger price updates (not if reverting to null)
            if (tradable != null) updatePrices();
        }
    }
    
    /** 
     * Set the handler to listen to.
     * Listens for implieds toggles, tradable selection.
     * @param orderHandler OrderHandler to listen to
     */
    public void setOrderHandler(OrderHandler orderHandler) {
        // Switching handlers moves the single listener instance from the old handler to the new
        // one.
        if (this.orderHandler != orderHandler) {
            if (this.orderHandler != null) {
                this.orderHandler.removePropertyChangeListener(orderHandlerListener);
            } 
            if (orderHandlerListener == null) {
                orderHandlerListener = new OrderHandlerPropertyListener();
            }
            this.orderHandler = orderHandler;
            if (this.orderHandler != null) {
                this.orderHandler.addPropertyChangeListener(orderHandlerListener);
                // Pulls the new handler's current tradable and implied state right away, so the
                // panel matches without waiting for a property change; passing null leaves both as
                // they were.
                setTradable(this.orderHandler.getSelectedTradable());
                setImpliedPrices(this.orderHandler.getImpliedPrices());
            }
        }
    }

    /** Called by Price Dispatcher; updates the prices on the Swing thread. */
    public void priceChange(PriceEvent evt) {
        // Each event queues a single full refresh on the event thread; the event itself is not
        // read, because updatePrices re-reads every price from the tradable.
        SwingUtilities.invokeLater(
            new Runnable() {public void run() { updatePrices(); } });
    }
    
    /** Flush out listeners to objects no longer needing the panel. */
    public void dispose() {
        // The tradable field is kept after removal.
        if (tradable != null) tradable.removePriceListener(this);
        if (orderHandler != null) {
            orderHandler.removePropertyChangeListener(orderHandlerListener);
            orderHandler = null;
        }
    }

    /** Update all foreground colours. */
    public void setForeground(Color fg) {
        // The null check matters because JPanel construction can call setForeground before
        // buildGUI has created the row labels.
        super.setForeground(fg);
        if (lbBid != null) {
            lbBid.setForeground(fg);
            priceBid.setForeground(fg);
            lbOffer.setForeground(fg);
            priceOffer.setForeground(fg);
            lbLast.setForeground(fg);
            priceLast.setForeground(fg);
        }
    }

    /** Set the Implieds state and refresh the prices. */ 
    public void setImpliedPrices(boolean b) {
        // When the toggle button exists, its selected state is the stored value. setSelected does
        // not fire an action event, so the refresh below has to be called explicitly.
        if (impliedButton != null) impliedButton.setSelected(b);
        else implied = b;
        updatePrices();
    }

    /** Return the state of the Implieds button. */ 
    public boolean isImpliedPrices() {
        if (impliedButton == null) return implied;
        else return impliedButton.isSelected();
    }

    /** Enable/disable the entire panel */
    public void setEnabled(boolean b) {
        // The guard covers calls made during JPanel construction, before the fields and the rows
        // exist.
        super.setEnabled(b);
        if (priceBid == null || priceOffer == null || priceLast == null 
		        || lbBid == null || lbOffer == null || lbLast == null) {
			return;
		}			
        priceBid.setEnabled(b);
        priceOffer.setEnabled(b);
        priceLast.setEnabled(b);
        lbBid.setEnabled(b);
        lbOffer.setEnabled(b);
        lbLast.setEnabled(b);	
    }
    
    // Build panel
    private void buildGUI(boolean wantsImplieds, 
                          boolean trackingEnabled, 
                          TrackingPrice initialTrackingPrice) {
        // Set up Bid/Offer/Last Labels. May be check-boxes.
        if (trackingEnabled) {
            // Selecting one tracker box clears the other two. For example, clicking Bid unchecks
            // Offer and Last, fires TRACKER_SELECTED_PROPERTY with BID (or NONE when Bid was
            // unticked), then refreshes. That refresh also fires PRICE_SELECTED_PROPERTY with the
            // current bid.
            JCheckBox b;
            lbBid = b = new JCheckBox(bundle.getString("Bid"), 
                                      TrackingPrice.BID == initialTrackingPrice);
            // Zero margins keep the check-box labels as compact as the plain labels.
            b.setMargin(new Insets(0, 0, 0, 0));
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((JCheckBox)lbOffer).setSelected(false);
                    ((JCheckBox)lbLast).setSelected(false);
                    TrackingPrice selectedPrice = 
                        ((JCheckBox)lbBid).isSelected()
                            ? TrackingPrice.BID 
                            : TrackingPrice.NONE;
                    // The old value is always null, so the property change fires on every click,
                    // even when the same tracker is chosen again.
                    firePropertyChange(TRACKER_SELECTED_PROPERTY,
                                       null, 
                                       selectedPrice);
                    updatePrices();
                }
            });
            lbOffer = b = new JCheckBox(bundle.getString("Offer"), 
                                        TrackingPrice.OFFER == initialTrackingPrice);
            b.setMargin(new Insets(0, 0, 0, 0));
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((JCheckBox)lbBid).setSelected(false);
                    ((JCheckBox)lbLast).setSelected(false);
                    TrackingPrice selectedPrice =                    
                        ((JCheckBox)lbOffer).isSelected()
                            ? TrackingPrice.OFFER 
                            : TrackingPrice.NONE;
                    firePropertyChange(TRACKER_SELECTED_PROPERTY,
                                       null, 
                                       selectedPrice);
                    updatePrices();
                }
            });
            lbLast = b = new JCheckBox(bundle.getString("Last"), 
                                       TrackingPrice.LAST == initialTrackingPrice);
            b.setMargin(new Insets(0, 0, 0, 0));
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((JCheckBox)lbOffer).setSelected(false);
                    ((JCheckBox)lbBid).setSelected(false);
                    TrackingPrice selectedPrice = 
                        ((JCheckBox)lbLast).isSelected()
                            ? TrackingPrice.LAST 
                            : TrackingPrice.NONE;
                    firePropertyChange(TRACKER_SELECTED_PROPERTY,
                                       null, 
                                       selectedPrice);
                    updatePrices();
                }
            });
        }
        else {
            // Plain labels make every instanceof AbstractButton test false, so no tracking events
            // are ever fired.
            lbBid = new JLabel(bundle.getString("Bid"));
            lbOffer = new JLabel(bundle.getString("Offer"));
            lbLast = new JLabel(bundle.getString("Last"));
        }
        
        // One column with as many rows as added: three price rows, plus the implied toggle when
        // wantsImplieds is true.
        setLayout(new GridLayout(0, 1));
        setOpaque(false);
        // Each row puts the label on the left edge and the price on the right edge.
        JPanel bidRow = new JPanel(new BorderLayout());
        bidRow.add(lbBid, BorderLayout.WEST);
        bidRow.add(priceBid, BorderLayout.EAST);
        add(bidRow);
        JPanel offerRow = new JPanel(new BorderLayout());
        offerRow.add(lbOffer, BorderLayout.WEST);
        offerRow.add(priceOffer, BorderLayout.EAST);
        add(offerRow);
        JPanel lastRow = new JPanel(new BorderLayout());
        lastRow.add(lbLast, BorderLayout.WEST);
        lastRow.add(priceLast, BorderLayout.EAST);
        add(lastRow);

        if (wantsImplieds) {
            // From here on, isImpliedPrices reads this button instead of the implied field.
            impliedButton = new ImpliedPricesAction().addTo(this);
            impliedButton.setOpaque(true);
        } else if (orderHandler != null) {
            implied = orderHandler.getImpliedPrices();
        }
        
        //Listeners for prices
        priceBid.addMouseListener(new PriceLabelMouseListener());
        // Each label gets its own listener instance, so the colours saved on mouse-enter belong to
        // that label alone.
        priceOffer.addMouseListener(new PriceLabelMouseListener());        
        priceLast.addMouseListener(new PriceLabelMouseListener());        
    }

    // Utility method to repaint prices.
    private void updatePrices() {
        // Returns quietly when there is no tradable, for example when construction calls
        // setImpliedPrices or after setTradable(null).
        if (priceBid == null || priceLast == null || priceOffer == null
		        || tradable == null) {
            return;
        }			
		
        // Clearing the fixed size lets getPreferredSize report each label's natural size for its
        // new text instead of the width forced by the previous refresh.
        priceBid.setPreferredSize(null);
        priceOffer.setPreferredSize(null);
        priceLast.setPreferredSize(null);
		
        // Update prices with appropriate implieds
        if (isImpliedPrices()) {
            priceBid.setPrice(tradable.getPrice(0, true),
			            tradable.getTicksPerPoint());
            priceOffer.setPrice(tradable.getPrice(1, true),
			            tradable.getTicksPerPoint());
        }
        else {
            priceBid.setPrice(tradable.getPrice(0, false),
			            tradable.getTicksPerPoint());
            priceOffer.setPrice(tradable.getPrice(1, false),
			            tradable.getTicksPerPoint());
        }
        // Last (5) is read without an implied flag in both modes.
        priceLast.setPrice(tradable.getPrice(5),
		        tradable.getTicksPerPoint());	        

        // Give all price labels the widest preferred width
        Dimension dm = priceBid.getPreferredSize();
        // Equalises widths using the bid label's height. For example, widths 40, 52 and 47 all
        // become 52, so the prices line up in a column.
        if (dm != null) {
            int maxHeight = dm.height;
            int maxWidth = dm.width;
            dm = priceOffer.getPreferredSize();
            // Keeps the larger of the running maximum and this label's width.
            maxWidth = dm != null && maxWidth > dm.width ? maxWidth : dm.width;
            dm = priceLast.getPreferredSize();
            maxWidth = dm != null && maxWidth > dm.width ? maxWidth : dm.width;
            // If either measured size is zero, for instance while labels are still empty, each
            // label keeps its natural size.
            if (maxHeight > 0 && maxWidth > 0) {
                dm = new Dimension(maxWidth, maxHeight);
                priceBid.setPreferredSize(dm);
                priceOffer.setPreferredSize(dm);
                priceLast.setPreferredSize(dm);
            }
        }
		
		// If the selected tracker's price has just been updated,
		// then send out a notice
    	if (lbBid instanceof AbstractButton  
    	        && ((AbstractButton)lbBid).isSelected()) {
    		// The boxes are exclusive, and the checks run in bid, offer, last order, so at most
    		// one event fires per refresh. Because the old value is null, it fires even when the
    		// price has not changed.
    		firePropertyChange(PRICE_SELECTED_PROPERTY, null, 
    		                   priceBid.getPrice());
    	} else if (lbOffer instanceof AbstractButton 
    	        && ((AbstractButton)lbOffer).isSelected()) {
    		firePropertyChange(PRICE_SELECTED_PROPERTY, null, 
    		                   priceOffer.getPrice());
    	} else if (lbLast instanceof AbstractButton 
    	        && ((AbstractButton)lbLast).isSelected()) {
    		firePropertyChange(PRICE_SELECTED_PROPERTY, null, 
    		                   priceLast.getPrice());
    	}
    }

    /** 
     * Listen for changes to the selected tradable and the implied price
     * switch, and alter panel appearance to reflect those changes.
     */
    private final class OrderHandlerPropertyListener 
            implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            // Re-reads the tradable from the handler rather than from the event's new value.
            if (propertyName.equals("selectedTradable")) {
                if (orderHandler != null) {
                    setTradable(orderHandler.getSelectedTradable());
                }
            }
            else if (propertyName.equals("IMPLIEDS")) {
                // Expects the IMPLIEDS event to carry a Boolean new value.
                setImpliedPrices(((Boolean)evt.getNewValue()).booleanValue());
            }
        }
    }

    /** 
     * Highlight the price labels under the mouse, and send out a 
     * PRICE_SELECTED_PROPERTY when they are clicked upon.  
     */
    private final class PriceLabelMouseListener extends MouseAdapter {

        /**
         * Colours saved on mouse-enter and put back on mouse-exit.
         */
        private Color originalForeGround;
        private Color originalBackGround;

        public void mouseClicked(MouseEvent e) {
            if (e.getSource() instanceof PriceLabel) {
                PriceLabel label = (PriceLabel)e.getSource();
                // A disabled price label ignores clicks, so no PRICE_SELECTED_PROPERTY is fired
                // for it.
                if(label.isEnabled()) {
                    firePropertyChange(PRICE_SELECTED_PROPERTY, 
                                       null, 
                                       label.getPrice());
                }
            }
        }

        /** Mouse over the price label. */
        public void mouseEntered( MouseEvent e )
        {
            // Only enabled components are highlighted.
            if(e.getSource() instanceof JComponent && ((JComponent)e.getSource()).isEnabled())
            {
                JComponent label = (JComponent)e.getSource();
                originalForeGround = label.getForeground();
                originalBackGround = label.getBackground();
                label.setForeground(SystemColor.textHighlightText);
                label.setBackground(SystemColor.textHighlight);
                // Opacity must be on for the highlight background to be painted at all.
                label.setOpaque(true);
            }
        }
        
        /** Mouse away from the price label. */
        public void mouseExited( MouseEvent e )
        {
            if(e.getSource() instanceof JComponent)
            {
                JComponent label = (JComponent)e.getSource();
                label.setForeground(originalForeGround);
                label.setBackground(originalBackGround);
                // Turns opacity back off so the row panel shows through again.
                label.setOpaque(false);
            }
        }
    }

    /** Implicit listener for Implied toggle button. */
    private final class ImpliedPricesAction extends BasicAction {

        public ImpliedPricesAction() {
            super(bundle.getString("ImpliedPrices"));
            // Initial toggle value comes from the general GUI settings, stored under the action's
            // BooleanValue key.
            putValue("BooleanValue", 
		             GUISettings.getGeneralSettings().getImplieds());
        }

        /**
         * A click has already changed the button's selection, so the refresh reads the new implied
         * state through isImpliedPrices.
         */
        public void actionPerformed(ActionEvent evt) {
            if (tradable != null) updatePrices();
        }
    }
    
    /**
     * Clear the tracking selection
     */
    public void clearSelection(){
        // Unchecks any tracker boxes without firing TRACKER_SELECTED_PROPERTY or refreshing,
        // because setSelected raises no action event; plain labels are left alone.
        if (lbBid instanceof AbstractButton) {
            ((AbstractButton)lbBid).setSelected(false);
        }
        if (lbOffer instanceof AbstractButton) {
            ((AbstractButton)lbOffer).setSelected(false);
        }
        if (lbLast instanceof AbstractButton) {
            ((AbstractButton)lbLast).setSelected(false);
        }
    }
}
