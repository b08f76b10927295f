/*
 * Wraps a VolumeField as the spinner's editable field and steps its volume up or down by one or
 * ten lots, never below zero. Each change sets the field, which fires its own update, and then
 * fires a "volume" event from the spinner itself. Focus that reaches the panel is passed on to the
 * field so keyboard editing works there.
 */
package com.peltalor.generalgui.ui.trading;

import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;

import org.apache.log4j.Logger;

public class VolumeSpinner extends EESpinnerPanel {
    Logger logger = Logger.getLogger(VolumeSpinner.class);
    //Identifiers for properties that will be listened to
    private static String VOLUME_UPDATE = "volume";
    //Instance variables
    private VolumeField volume;

    public VolumeSpinner(int lots) {
        // Built before init() because createSpinnerField hands back this same instance.
        volume = new VolumeField(lots);
        try {
            init();
        } catch (Exception ex) {
            logger.error("Failed to create volume panel", ex);
        }
        addFocusListener(new FieldFocusListener());
    }

    public void setVolume(int volume) {
        this.volume.setVolume(volume);
        propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this,
                VOLUME_UPDATE, null, new Integer(volume)));
    }

    public int getVolume() {
        return volume.getVolume();
    }

    //Overridden to return volume spinnerField
    protected SpinnerField createSpinnerField() {
        return volume;
    }

    public void tickDown() {
        changeVolume(-1);
    }

    public void tickUp() {
        changeVolume(1);
    }

    public void tickDownFast() {
        changeVolume(-10);
    }

    public void tickUpFast() {
        changeVolume(10);
    }

    public void addActionListener(ActionListener al) {
        volume.addActionListener(al);
    }

    public void removeActionListener(ActionListener al) {
        volume.removeActionListener(al);
    }

    private void changeVolume(int change) {
        int lots = volume.getVolume() + change;

        // Clamps at zero, so tickDownFast on a volume of 5 gives 0 rather than -5.
        if (lots < 0)
            lots = 0;

        volume.setVolume(lots);

        propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this,
                VOLUME_UPDATE, null, new Integer(lots)));
    }

    private class FieldFocusListener implements FocusListener {
        /**
         * Forwards focus so the field gets the key events and draws its cursor box.
         */
        public void focusGained(FocusEvent e) {
            volume.requestFocus();
        }

        public void focusLost(FocusEvent e) {
        }
    }
}
