package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * A spinner control with big up and down buttons and prices the value. 
 * It listens for changes in the number display settings.
 */
public class PriceSpinnerWithBigButtons extends SpinnerWithBigButtons implements PropertyChangeListener {

    private static final Logger logger = Logger.getLogger(PriceSpinnerWithBigButtons.class);
    
    /**
     * Read once when the class loads and shared by every spinner.
     */
    private static final GUIDisplaySettings DISPLAY_SETTINGS = GUISettings.getDisplaySettings();
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * The name for this type of event
     */
    public static final String PRICE_EVENT = "PRICE_EVENT";

    private JTextComponent entryField;

    private Price price = null;
    private PriceDocumentFilter2 priceDocumentFilter;


    public class ResetAction extends AbstractAction{

        public ResetAction(){
            putValue(NAME, BUNDLE.getString("ResetText"));
        }
        public void actionPerformed(ActionEvent e) {
            reset();
        }        
    }
    
    /**
     * With no tradable the spinner is cleared. Otherwise it shows the tradable's price for zero.
     */
    protected void reset(){
        if(getTradable() == null){
            setValue(null);
        }else{
            setValue(getTradable().getPriceFor(0d));
        }
    }
    
    /**
     * Creates price spinner with the specified name and a font to be used for the spinner's button and the
     * quantity text control
     *
     * @param name Name for the button
     * @param spinnerFont Font to be used for the button
     * @param hooverSensitive passed on to the base spinner
     */
    public PriceSpinnerWithBigButtons(String name, Font spinnerFont, boolean hooverSensitive) {
        super(name, spinnerFont, hooverSensitive);
        // Registered for the spinner's lifetime. dispose removes it.
        GUISettings.getSettings().addPropertyChangeListener("NumbersGroup", this);
    }
    
    /**
     * Constructor for a price spinner
     * @param hooverSensitive passed on to the base spinner
     */
    public PriceSpinnerWithBigButtons(boolean hooverSensitive) {
        super(hooverSensitive);
        // price is still null here, so this shows empty text. The other constructor leaves the
        // text as the base class set it.
        setValue(price); //format the undefined price according to preferences.
        GUISettings.getSettings().addPropertyChangeListener("NumbersGroup", this);
    }
    
    protected void setValueInSpinner(Price value){
        Price oldPrice = (price == null) ? null : price.getClone();
        // The field is set before the text, because setText passes through PriceDocument.replace.
        // That re-parses the text, may call setPrice again with the rounded result, and fires
        // PRICE_EVENT with a null old value.
        setPrice(value);
        if (price == null){
            getTextComponent().setText("");
        }else{
            String text = price.getStringValue(
                DISPLAY_SETTINGS.getFractionalPricesRequired(),
                DISPLAY_SETTINGS.getLCDFractionalPricesRequired());
            getTextComponent().setText(text);
        }
        if(price != oldPrice){ //oldPrice is a clone, so this fires on every update except null to null
            firePropertyChangeEvent(PRICE_EVENT, oldPrice, price);
            fireChangeEvent();
        }        
    }

    /**
     * Use this method, rather than setPrice, so any other listeners are also
     * updated.
     * @param value The new value
     */
    public void setValue(Price value) {
        setValueInSpinner(value);
    }

    /**
     * User this method, rather than getPrice, to get the spinner's price.
     * @return The spinner's current value
     */
    public Price getValue() {
        return price;
    }

    /**
     * Refreshes the displayed price when the number display settings change
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("NumbersGroup")) {
            setValue(getValue()); //force a refresh of currently displayed price according to  
                                  //current price/number format display preferences
        }
    }

    /**
     * Removes this spinner from the preferences listener
     */
    public void dispose() {
        GUISettings.getSettings().removePropertyChangeListener("NumbersGroup", this);
        super.dispose();
    }

    
    /**
     * Override so we get the corect price format for the symbol in this spinner
     * @param tradable The new tradable
     */
    public void setTradable(Tradable tradable) {
        super.setTradable(tradable);
        // The filter must already exist, which happens once getTextComponent has created the
        // field. A null tradable gives a null format.
        priceDocumentFilter.setPriceFormat(tradable == null ? null : tradable.getPriceFormat());
        setEditable(true);
    }

    /**
     * Increments the price by a tick
     */
    protected void tickUp() {
        // With no price set, ticking does nothing.
        if (price != null) {

        	Price newPrice = price.getClone();

        	// The price may not be on one of the grid ticks.
        	// So if the tick size is being overridden, adjust the original price first. 
        	// (This will effectively 'round' the price to the nearest tick.)
        	if (PriceUtils.isTickSizeOverridden(getTradable())) {
        		newPrice = PriceUtils.adjustToConfiguredTickSize(newPrice, getTradable(), RoundingPreferences.ROUND_NEAREST, false);
        	}

            newPrice = PriceUtils.addTicks(1, newPrice, getTradable());
            setValue(newPrice);
        }
    }

    /**
    * Decrements the price by a tick
     */
    protected void tickDown() {
        if (price != null) {

        	Price newPrice = price.getClone();

        	// The price may not be on one of the grid ticks.
        	// So if the tick size is being overridden, adjust the original price first. 
        	// (This will effectively 'round' the price to the nearest tick.)
        	if (PriceUtils.isTickSizeOverridden(getTradable())) {
        		newPrice = PriceUtils.adjustToConfiguredTickSize(newPrice, getTradable(), RoundingPreferences.ROUND_NEAREST, false);
        	}

            newPrice = PriceUtils.addTicks(-1, newPrice, getTradable());
            setValue(newPrice);
        }
    }

    /**
     * Overidden so we use the font for the quantity display
     * @param font 
     */
    public void setEditFont(Font font) {
        // entryField must already have been created by getTextComponent.
        entryField.setFont(font);
    }

    /**
     * @return The text component used by this spinner
     */
    public JTextComponent getTextComponent() {
        // Created lazily on first access. This also creates the document filter.
        if (entryField == null) {
            setTextComponent(createTextComponent());
        }
        return entryField;
    }

    /**
     * Increments the price by 10 ticks
     */
    protected void tickUpFast() {
        if (price != null) {
            // Unlike tickUp, this does not first round to an overridden tick size.
            Price newPrice = PriceUtils.addTicks(10, price, getTradable());
            setValue(newPrice);
        }
    }

    /**
     * Decrements the price by 10 ticks
     */
    protected void tickDownFast() {
        if (price != null) {
            Price newPrice = PriceUtils.addTicks(-10, price, getTradable());
            setValue(newPrice);
        }
    }

    private void setTextComponent(JTextComponent entryField) {
        this.entryField = entryField;
    }

    protected JTextComponent createTextComponent() {

        JTextField entryField = new JTextField();

        // Our own document maps the typed text to the price
        AbstractDocument doc = new PriceDocument();
        DocumentListener docListener = new LocalDocumentListener();
        doc.addDocumentListener(docListener);
        doc.setDocumentFilter(getPriceDocumentFilter());
        entryField.setDocument(doc);
        entryField.setHorizontalAlignment(JTextField.CENTER);
        // With no TransferHandler the field has no clipboard or drag-and-drop support, so text
        // arrives only by typing or setText.
        entryField.setTransferHandler(null);

        entryField.addFocusListener(new FocusListener(){
            public void focusGained(FocusEvent e) {
            }
            public void focusLost(FocusEvent e) {
                // Replaces the typed text with the formatted current price. With no price, the
                // typed text stays.
                if(price != null){
                    String text = price.getStringValue(
                        DISPLAY_SETTINGS.getFractionalPricesRequired(),
                        DISPLAY_SETTINGS.getLCDFractionalPricesRequired());
                    getTextComponent().setText(text);
                }
            }            
        });
        
        entryField.addMouseListener(new MouseAdapter(){
            public void mouseExited(MouseEvent e) {
                if(price != null){
                    String text = price.getStringValue(
                        DISPLAY_SETTINGS.getFractionalPricesRequired(),
                        DISPLAY_SETTINGS.getLCDFractionalPricesRequired());
                    getTextComponent().setText(text);
                }
            }            
        });
        return entryField;
    }

    protected DocumentFilter getPriceDocumentFilter() {
        // One filter per spinner. setTradable updates its price format.
        if (priceDocumentFilter == null) {
            priceDocumentFilter = new PriceDocumentFilter2();
        }
        return priceDocumentFilter;
    }

    /**
     * The document we use to decode the user's price entry. This is one of the
     * most critical parts of the price spinner. All price edits come via here.
     */
    protected class PriceDocument extends PlainDocument {

        public PriceDocument() {
        }

        /**
         * All textual edits go through this method. We use it to map the
         * user's edits to the new price value.
         *
         * @param offs The offset into the document to insert the
         * content >= 0. All positions that track change at or after the given
         * location will move.
         * @param str The string to insert
         * @param a The attributes to associate with the inserted content. This
         * may be null if it is to be unspecified.
         * @throws BadLocationException If the given insert is not a valid
         * position within the document
         */
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            // Inserted first, so the parse below sees the whole new text.
            super.insertString(offs, str, a);
            Price oldPrice = price;
            try {
                if (getTradable() != null) {
                    String strippedText = removeLMESuffix(getText(0, super.getLength()));
                    // Parse the typed text, then round it to the nearest valid price
                    Price rawPrice = getTradable().getPriceFor(strippedText);
                    // Unparseable-to-null text leaves the price unchanged.
                    if(rawPrice != null){
                    	// This local shadows the field. The event below reads the field, which
                    	// setPrice has just updated.
                    	Price price = getTradable().getPriceFormat().getPriceFor(rawPrice.getPrice(), RoundingPreferences.ROUND_NEAREST);
                    	setPrice(price);    
                    }
                }
                // Fires even when nothing was parsed or there is no tradable. The old value is
                // always reported as null.
                firePropertyChangeEvent(PRICE_EVENT, null, price);
                fireChangeEvent();
            } catch (NumberFormatException ex) {
                // The text stays as typed. Only the price is restored, and no event is fired.
                setPrice(oldPrice);
            }
            
        }

        /**
         * All textual edits go through this method. We use it to map the
         * user's edits to the new price value.
         *
         * @param offs The offset into the document to insert the
         * content >= 0. All positions that track change at or after the given
         * location will move.
         * @param length The length to remove >= 0
         * @param str The string to insert
         * @param a The attributes to associate with the inserted content. This
         * may be null if it is to be unspecified.
         * @throws BadLocationException If the given insert is not a valid
         * position within the document
         */
        public void replace(int offs, int length, String str, AttributeSet a) throws BadLocationException {
            // Captured before the edit so it can be restored if parsing fails.
            Price oldPrice = price;
            super.replace(offs, length, str, a);
            try {
                if (getTradable() != null) {
                    String strippedText = removeLMESuffix(getText(0, super.getLength()));
                    // Empty text leaves the price as it was here. removeUpdate is the path that
                    // clears it.
                    if (strippedText.length() > 0) {
                        Price rawPrice = getTradable().getPriceFor(strippedText);
                        if(rawPrice != null) {
                        	Price price = getTradable().getPriceFormat().getPriceFor(rawPrice.getPrice(), RoundingPreferences.ROUND_NEAREST);
                        	setPrice(price);
                        }
                    }
                }
                firePropertyChangeEvent(PRICE_EVENT, null, price);
                fireChangeEvent();
            } catch (NumberFormatException ex) {
                // The user entered an invalid string, so restore the old price
                setPrice(oldPrice);
            }            
        }
    }

    /**
     * Handles edits to the document and tries to work out the price value the
     * user meant.
     */
    public class LocalDocumentListener implements DocumentListener {

        /**
         * Insertions are already parsed in PriceDocument, so nothing is needed here.
         */
        public void insertUpdate(DocumentEvent e) {
        }

        public void removeUpdate(DocumentEvent e) {

            String newText = removeLMESuffix(entryField.getText());
            try {
                if (getTradable() == null) {
                    if (price != null) {
                        setPrice(null);
                    }
                } else {
                    if (newText.equals("") && price != null) {
                        setPrice(null);
                    } else {
                        Price p = getTradable().getPriceFor(newText);
                        // Only an existing price is replaced, and only when the parsed one differs
                        // by a non-zero offset. Text never sets a price from null here.
                        if (p != null && price != null) {
                            if(p.getPriceOffset(price) != 0){
                                setPrice(p);
                            }
                        }
                    }
                }
            } catch (NumberFormatException nfe) {
                // User entered something that was not a valid price
                logger.debug("Non numeric value entered in lots spinner", nfe);
            }

            // Fires on every removal, including after a parse failure.
            firePropertyChangeEvent(PRICE_EVENT, null, price);
        }

        public void changedUpdate(DocumentEvent e) {
        }
    }


    /**
     * Called when editing has finished; redisplays the current price.
     */
    protected void handleEditingCompleted() {
        if (price == null) {
            entryField.setText("");
        } else {
            setValue(price);
        }    }

    /**
     * The zero test uses the current price, not s. Examples: "-2.5" becomes "2.5c", "3" becomes
     * "3b", and a zero price gives "Level". Null or empty input is returned unchanged.
     */
    protected String addLmeCarrySuffix(String s) {

        
        if(s != null && s.length() > 0) {
            if (price != null && price.getPrice() == 0d) {
                s = "Level";
            } else {
                char ch = s.charAt(0);
                if (ch == '-') {
                    s = s.substring(1) + 'c';
                } else {
                    s = s + 'b';
                }
            }
        }

        return s;
    }

    // TODO sort this out so that it works with any culture
    protected String removeLMESuffix(String priceString) {

        // This reverses addLmeCarrySuffix: "Level" gives "0", "2.5c" gives "-2.5", and "3b" gives
        // "3". Any text ending in b or c is altered.
        if(priceString != null && priceString.length() > 0) {
            if (priceString.equals("Level")) {
                priceString = "0";
            } else {
                char ch = priceString.charAt(priceString.length() - 1);
                if (ch == 'c') {
                    priceString = "-" + priceString.substring(0, priceString.length() - 1);
                } else if (ch == 'b') {
                    priceString = priceString.substring(0,priceString.length() - 1);
                }
            }
        }

        return priceString;
    }

    /**
     * Commits the users edits
     */
    public void commit() {
        // Now update the contract if the user has entered a valid string
        Tradable tradable = getTradable();
        PriceFormat priceFormat = tradable == null ? null : tradable.getPriceFormat();
        // With no tradable or no format, the typed text is not committed.
        if (priceFormat != null) {
            setValue(priceFormat.getPriceFor(getTextComponent().getText()));
        }
    }

    /**
     * Only assigns. Text and listeners are left alone, so use setValue when either must follow.
     */
    protected void setPrice(Price price) {
        Price old = this.price;
        this.price = price;
    }
}
