package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormTextField;

import java.awt.AWTEvent;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

/**
 * A form text field contain Price values.  Popup the PriceTicker when the mouse enters the field.
 *
 */
public class PriceField extends FormTextField implements ActionListener, PropertyChangeListener {

    private Tradable tradable;
    private PriceTicker priceTicker;
    private int tickerLocation;
    private int initialSelectLocation;
    private boolean tickerRequired;
    private boolean buy;

    /**
     * Constructs a new PriceField with 8 columns.
     */
    public PriceField() {
        this(null, 8);
    }

    public PriceField(int columns) {
        this(null, columns);
    }

    /**
     * Constructs a new PriceField.
     * @param price initial price (not used)
     * @param columns number of columns of the field
     */
    public PriceField(Price price, int columns) {
        super(columns);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        setAllowsEmptyField(true);
        addPropertyChangeListener(this);
    }

    public void setTradable(Tradable tradable) {
        if (tradable != this.tradable) {
            this.tradable = tradable;
            setValue(currentValue);
            removePriceTicker();
        }
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    /**
     * Set the constraints for displaying the TickerPanel when the mouse
     * enters the form.  Optimal constraints are 
     * <CODE> SwingConstants.LEFT </CODE> and
     * <CODE> SwingConstants.RIGHT </CODE> for locations.
     * @param tickerLocation location of the ticker
     * @param initialSelectLocation initial select position
     */
    public void setTickerConstraints(int tickerLocation, int initialSelectLocation) {
        this.tickerLocation = tickerLocation;
        this.initialSelectLocation = initialSelectLocation;
        tickerRequired = true;
    }


    public Object getDefaultValue() {
        return null;
    }
    
    public Object validate(String value) throws ParseException {
        if (tradable != null) {
            Object price = tradable.getPriceFor(value);
            if (price == null) {
                throw new ParseException(value, 0);
            } else {
                return price;
            }
        }
        return null;
    }
    
    /**
     * Convert a PriceField.Value to text.
     * @param value Object to represent in text.
     */
    protected String convertToText(Object value) {
        
        if (tradable != null && value != null && value instanceof Price) {
            Price price = (Price)value;
            GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
            return price.getStringValue(displaySettings.getFractionalPricesRequired(), 
                    displaySettings.getLCDFractionalPricesRequired());
        }
        return "";
    }
    
    /**
     * Start listening to the settings object.
     */
    public void addNotify() {
        super.addNotify();
        GUISettings.getSettings().addPropertyChangeListener(this);
    }

    /**
     * Since we are removed from the GUI, stop listening to the settings object.
     */
    public void removeNotify() {
        super.removeNotify();
        GUISettings.getSettings().removePropertyChangeListener(this);
        if (priceTicker != null) {
            removePriceTicker();
        }
    }

    protected void removePriceTicker() {
        if (priceTicker != null) {
            priceTicker.dispose();
            priceTicker = null;
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if (name.equals("NumbersGroup")) {
            setValue(currentValue);
        }
    }


    public void actionPerformed(ActionEvent evt) {
        if (priceTicker != null && tradable != null) {
            if (evt.getActionCommand() == "ValueSelected") {
                setValue(priceTicker.getPrice(), true);
            }
        } 
        removePriceTicker();
    }

    protected void processMouseEvent(MouseEvent evt) {
        super.processMouseEvent(evt);
        if (tickerRequired && evt.getID() == MouseEvent.MOUSE_ENTERED) {
            if (priceTicker != null && priceTicker.isShowing()) {
                return;
            } else if (isEditable() && isEnabled() && tickerRequired && tradable != null) {
                Price price = null;
                try {
                    price = (Price) getValue();
                } catch (ParseException ex) {
                }
                if (price == null) {
                    price = tradable.getPriceFor(0.0);
                }
                Rectangle bounds = getBounds();
                bounds.x = bounds.y = 0;
                PriceTicker.TickerType tickerType = buy ? PriceTicker.TickerType.BUY_TICKER
                        : PriceTicker.TickerType.SELL_TICKER;
                priceTicker = PriceTicker.show(this, bounds, tickerLocation, initialSelectLocation, 
                        price, tradable, tickerType, this);
            }
        }
    }
    
    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void mouseClicked(MouseEvent evt) {
    }
}
