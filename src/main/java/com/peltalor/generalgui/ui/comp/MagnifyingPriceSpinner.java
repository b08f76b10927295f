/*
 * Shows a Price in a centered text field driven by a big-button price spinner. Changes to the
 * spinner's value and to the "NumbersGroup" setting both land in setFieldValue, which rewrites the
 * field from the spinner's current Price. The spinner and the settings registration are held until
 * dispose, which unhooks both before the base class cleans up.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

/**
 * Magnifying spinner 
 * 
 *
 */
@SuppressWarnings("serial")
public class MagnifyingPriceSpinner extends MagnifyingSpinner implements ChangeListener, PropertyChangeListener {
    /**
     * Shared by all instances; the fractional flags are read on each format, so current values
     * apply.
     */
    private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
    private PriceSpinnerWithBigButtons spinner;
    
    /**
     * Create the panel.
     */
    public MagnifyingPriceSpinner() {
        buildGui();
        // Reformats the field when this setting changes; dispose removes this registration.
        GUISettings.getSettings().addPropertyChangeListener("NumbersGroup", this);
    }

    @Override
    protected void setFieldValue() {
        // Returns early while the spinner is unset, leaving the field as it was.
        if (spinner == null) return;
        Price p = spinner.getValue();
        // Formats with both fractional-display flags; a null price clears the field instead.
        if (p != null) lotsField.setText(p.getStringValue(displaySettings.getFractionalPricesRequired(), displaySettings.getLCDFractionalPricesRequired()));
        else lotsField.setText("");
    }

    @Override
    protected void initPopup() {
        // Not required
    }

    @Override
    protected void createSpinnerWithBigButtons() {
        // Stores one object in the base field and in the typed field, so both refer to the same
        // spinner.
        magnSpinner = spinner = new PriceSpinnerWithBigButtons(false);
        spinner.addChangeListener(this);
    }
    
    @Override
    public void dispose() {
        if (spinner != null) spinner.removeChangeListener(this);
        // Unregisters from the settings so they no longer call back into a disposed component.
        GUISettings.getSettings().removePropertyChangeListener("NumbersGroup", this);
        super.dispose();
    }

    @Override
    protected JTextField createTextField(){
        lotsField = new JTextField();
        lotsField.setAlignmentX(Component.CENTER_ALIGNMENT);
        lotsField.setHorizontalAlignment(SwingConstants.CENTER);
        return lotsField;
    }

    public void setPrice(Price price) {
        if (spinner != null) {
            // Null passes through and clears the spinner and field.
            if (price != null) spinner.setValue(price.getClone());
            else spinner.setValue(null);
        }
    }

    public Price getPrice() {
        // Unlike the setters, this requires the spinner to exist.
        return spinner.getValue();
    }

    public void setTradable(Tradable tradable) {
        if (spinner != null) spinner.setTradable(tradable);
    }

    public void stateChanged(ChangeEvent changeEvent) {
        setFieldValue();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        setFieldValue();
    }

    /**
     * Add document listener
     *
     * @param listener the listener
     */
    public void addDocumentListener(DocumentListener listener){
        // Listeners see every text change, including rewrites made by setFieldValue.
        lotsField.getDocument().addDocumentListener(listener);
    }

    /**
     * Remove document listener
     *
     * @param listener the listener
     */
    public void removeDocumentListener(DocumentListener listener){
        lotsField.getDocument().removeDocumentListener(listener);
    }
}
