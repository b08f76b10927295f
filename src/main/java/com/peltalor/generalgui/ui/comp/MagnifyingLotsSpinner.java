/*
 * Shows and edits an order handler's lot count in a text field, with a magnified spinner for
 * editing. The handler is the single source of the value: property-change and trade-action
 * listeners registered in initPopup push each change back into the field text and its border.
 * setFieldValue formats the lots, scaled by the handler's lots multiple when one is set.
 * refreshBorder colours the border to show whether auto lots applies and whether the lots were
 * edited. dispose unregisters both listeners.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionEvent;
import com.peltalor.generalgui.ui.orders.TradeActionListener;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.NumberFormatter;

/**
 * Magnifying Spinner
 *
 *
 */
@SuppressWarnings("serial")
public class MagnifyingLotsSpinner extends MagnifyingSpinner  {
    private OrderHandler orderHandler;
    private JTextField field;
    public Font DEFAULT_FONT = GUISettings.getGeneralSettings().getFontFromSettings();
    private PropertyChangeListener pcListener;
    private TradeActionListener taListener;
    Border defaultBorder;
    /**
     * Create the panel.
     */
    public MagnifyingLotsSpinner(OrderHandler orderHandler) {
        // The handler is stored before buildGui because setFieldValue, initPopup and
        // createSpinnerWithBigButtons all read it.
        this.orderHandler = orderHandler;
        buildGui();
        refreshBorder();
       }
    
  //Constructor to set Font for this Spinner
    public MagnifyingLotsSpinner(OrderHandler orderHandler,Font font) {
    	// The field initializer has already set the settings font; this replaces it before
    	// buildGui so createTextField applies the caller's font.
    	DEFAULT_FONT=font;
        this.orderHandler = orderHandler;
        buildGui();
        refreshBorder();
       }
    
    @Override
    public void dispose() {
        // Each listener is null until initPopup runs, so only listeners actually added are
        // removed.
        if (pcListener != null) orderHandler.removePropertyChangeListener(pcListener);
        if (taListener != null) orderHandler.removeTradeActionListener(taListener);
        super.dispose();
    }
    
    /**
     * Set the value on the display field
     */
    protected void setFieldValue() {
        if (orderHandler == null) return;
        int value = orderHandler.getLots();
        OrderHandler.LotsMultiple lotsMultiple = orderHandler.getLotsMultiple();
        if (lotsMultiple != null ) {
            // The format is cloned so that raising its fraction digits leaves the shared format
            // unchanged. Example: 2500 lots with multiplier 1000 show as "2.5".
            DecimalFormat format = (DecimalFormat) lotsMultiple.getDecimalFormat().clone();
            format.setMaximumFractionDigits(6);
            String text = format.format((double) value / lotsMultiple.getMultiplier());
            field.setText(text);
        }
        else field.setText(""+value);
    }

    /**
     * Create popup for editing the fields
     */
    protected void initPopup() {
        pcListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // A lots change refreshes text and border, an autoLots change only the border, and
                // a multiplier change only the text.
                if (event.getPropertyName() == "lots") {
                    setFieldValue();
                    refreshBorder();
                } else if (event.getPropertyName() == "autoLots") {
                    refreshBorder();
                } else if (event.getPropertyName() == "lotsMultipler") {
                    setFieldValue();
                }
            }
        };
        orderHandler.addPropertyChangeListener(pcListener);
        taListener = new TradeActionListener() {
            public void tradeActionPerformed(TradeActionEvent e) {
                // After a trade the handler's lots go back to the default, then the field and
                // border are redrawn from it.
                orderHandler.resetLotsToDefault();
                setFieldValue();
                refreshBorder();
            }
        };
        orderHandler.addTradeActionListener(taListener);
        
        refreshBorder();
    }

    /**
     * create the popup spinner
     */
    protected void createSpinnerWithBigButtons() {
        if (magnSpinner == null) {
            magnSpinner = new LotsSpinnerWithBigButtons(orderHandler, false);
        }
    }

    /**
     * create the display field
     */
    protected JTextField createTextField() {
        NumberFormatter nf = new NumberFormatter(NumberFormat.getIntegerInstance());
        nf.setAllowsInvalid(false);
        nf.setMinimum(0);
        nf.setMaximum(Integer.MAX_VALUE);
        // field and lotsField refer to the same text field, so either name updates what is shown.
        lotsField = field = new JTextField();
        lotsField.setFont(DEFAULT_FONT);
        lotsField.setAlignmentX(Component.CENTER_ALIGNMENT);
        lotsField.setHorizontalAlignment(SwingConstants.CENTER); 

        return lotsField;
    }
    
    public AbstractAction getResetAction() {
        return magnSpinner.getResetAction();
    }
    
    public boolean hasNumberFocus() {
        return magnPopup.isVisible();
    }
    
    /**
     * Sets a yellow etched border when auto lots is on, the tradable has default lots and the lots
     * were edited, and a blue one when they were not edited; otherwise it restores the original
     * border.
     */
    private void refreshBorder() {
        if (defaultBorder == null) {
            // The field's first border is captured once so it can be restored after a coloured
            // border replaces it.
            defaultBorder = lotsField.getBorder();
        }
        if (orderHandler != null && orderHandler.getAutoLots() && orderHandler.isDefaultLotsSetForTradable()) {
            if (orderHandler.isLotsEdited())
                lotsField.setBorder(BorderFactory.createEtchedBorder(Color.YELLOW, Color.BLACK));
            else 
                lotsField.setBorder(BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK));                            
        } else {
            lotsField.setBorder(defaultBorder);
        }
    }
    
    @Override
    public void setFont(Font f) {
        super.setFont(f);
        updateDimension();
    }
    /**
     * set dimension for the spinner
     */
    private void updateDimension(){
        //Configuring size for the JTextField so, that it won't grow with increase in
        //the font size
        if(lotsField != null){
            // The font is reset from the general settings, so the field does not take the font
            // passed to setFont.
            lotsField.setFont(GUISettings.getGeneralSettings().getFontFromSettings());
            setMaximumSize(new Dimension(80, 20));
            setMinimumSize(new Dimension(40, 20));
            FontMetrics fontMetrics = lotsField.getFontMetrics(lotsField.getFont());
            int height = fontMetrics.getHeight();
            // Width stays at 80 and only the height follows the font, so a larger font makes the
            // spinner taller, not wider.
            setPreferredSize(new Dimension(80, height));
        }
    }
}
