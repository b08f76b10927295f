package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 * A spinner with big buttons for the number of lots of an OrderHandler. The lots are shown in the
 * order handler's lots multiple (e.g. "5k"); a tick adds or removes one multiple, a fast tick ten.
 * Without an order handler the spinner keeps the value itself.
 */
public class LotsSpinnerWithBigButtons extends SpinnerWithBigButtons implements PropertyChangeListener {

    /**
     * Null when the spinner keeps its own value.
     */
    private OrderHandler orderHandler;
    private JTextField text;
    private int value;
    /**
     * True while setValue writes to the order handler, so the change it causes is not passed on as
     * a change event.
     */
    private boolean updating;

    /**
     * @param orderHandler the order handler whose lots are shown, may be null
     * @param hooverSensitive passed on to the base spinner
     */
    public LotsSpinnerWithBigButtons(OrderHandler orderHandler, boolean hooverSensitive) {
        super(hooverSensitive);
        setOrderHandler(orderHandler);
    }

    /**
     * @param name the title of the spinner
     * @param font the font of the title
     * @param orderHandler the order handler whose lots are shown, may be null
     * @param hooverSensitive passed on to the base spinner
     */
    public LotsSpinnerWithBigButtons(String name, Font font, OrderHandler orderHandler, boolean hooverSensitive) {
        super(name, font, hooverSensitive);
        setOrderHandler(orderHandler);
    }

    /**
     * Shows the lots of another order handler.
     */
    public void setOrderHandler(OrderHandler newOrderHandler) {
        // Detaches from the old handler first so its changes no longer update this spinner.
        if (orderHandler != null) {
            orderHandler.removePropertyChangeListener(this);
        }
        orderHandler = newOrderHandler;
        if (orderHandler != null) {
            orderHandler.addPropertyChangeListener(this);
        }
        refresh();
    }

    /**
     * @return the number of lots
     */
    public Integer getValue() {
        return Integer.valueOf(orderHandler == null ? value : orderHandler.getLots());
    }

    /**
     * Sets the number of lots (never below 0).
     */
    public void setValue(int newValue) {
        // Values below 0 become 0. The handler may raise the value further to its minimum, so
        // getValue can return more than was set.
        newValue = Math.max(newValue, 0);
        updating = true;
        try {
            if (orderHandler == null) {
                value = newValue;
            } else {
                orderHandler.setLots(newValue);
            }
        } finally {
            updating = false;
        }
        refresh();
    }

    public JTextComponent getTextComponent() {
        if (text == null) {
            text = new JTextField();
            text.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return text;
    }

    protected void tickUp() {
        setValue(getValue().intValue() + getMultiplier());
    }

    protected void tickDown() {
        // Going below 0 stops at 0, e.g. 300 lots minus a multiple of 1000 gives 0.
        setValue(getValue().intValue() - getMultiplier());
    }

    protected void tickUpFast() {
        setValue(getValue().intValue() + 10 * getMultiplier());
    }

    protected void tickDownFast() {
        setValue(getValue().intValue() - 10 * getMultiplier());
    }

    protected void reset() {
        setValue(0);
    }

    /**
     * Takes the typed lots: in the lots multiple's format ("5k") or a plain number of multiples;
     * text that is not a number shows the current lots again.
     */
    protected void handleEditingCompleted() {
        String s = text.getText() == null ? "" : text.getText().trim();
        int lots = getValue().intValue();
        // Empty text means 0 lots.
        if (s.length() == 0) {
            lots = 0;
        } else {
            OrderHandler.LotsMultiple multiple = getLotsMultiple();
            ParsePosition pos = new ParsePosition(0);
            Number n = multiple.getDecimalFormat().parse(s, pos);
            // The whole text must parse, so a trailing character falls through to the plain-number
            // try. Example: 2.5 with a multiplier of 1000 gives 2500 lots.
            if (n != null && pos.getIndex() == s.length()) {
                lots = (int) Math.round(n.doubleValue() * multiple.getMultiplier());
            } else {
                try {
                    // A plain number counts multiples, e.g. 3 with a multiplier of 1000 gives 3000
                    // lots.
                    lots = Integer.parseInt(s) * multiple.getMultiplier();
                } catch (NumberFormatException e) {
                    // not a number: keep the current lots
                }
            }
        }
        setValue(lots);
        refresh();
    }

    /**
     * Follows the lots of the order handler; a change made elsewhere is passed on to the change listeners.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if (OrderHandler.LOTS_PROPERTY.equals(name) || OrderHandler.LOTS_MULTIPLIER_PROPERTY.equals(name)) {
            refresh();
            // Only changes made elsewhere are passed on; changes from setValue are not.
            if (!updating) {
                fireChangeEvent();
            }
        }
    }

    public void dispose() {
        // Detaches so the handler no longer updates a disposed spinner.
        if (orderHandler != null) {
            orderHandler.removePropertyChangeListener(this);
        }
        super.dispose();
    }

    private OrderHandler.LotsMultiple getLotsMultiple() {
        OrderHandler.LotsMultiple multiple = orderHandler == null ? null : orderHandler.getLotsMultiple();
        // Without a handler, or without a multiple from it, units are used.
        return multiple == null ? OrderHandler.LotsMultiple.UNITS : multiple;
    }

    private int getMultiplier() {
        return getLotsMultiple().getMultiplier();
    }

    /** Shows the current lots and enables the down button only above 0. */
    private void refresh() {
        int lots = getValue().intValue();
        OrderHandler.LotsMultiple multiple = getLotsMultiple();
        // A copy, so changing the fraction digits does not change the multiple's own format.
        // Example: 2500 lots shown in thousands give 2.5.
        DecimalFormat format = (DecimalFormat) multiple.getDecimalFormat().clone();
        format.setMaximumFractionDigits(6);
        String shown = format.format((double) lots / multiple.getMultiplier());
        // Text that already shows the value is not replaced.
        if (!shown.equals(text.getText())) {
            text.setText(shown);
        }
        setDownEnabled(lots > 0);
    }
}
