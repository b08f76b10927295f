/*
 * Shows an integer volume centred in a spinner field and lets the keyboard edit it digit by digit.
 * A cursor index into the volume's decimal text marks the digit being edited: moveCursorLeft and
 * moveCursorRight shift it, setDigitAtCursor overwrites or appends a digit, and moveRightAndDelete
 * removes one. Each accepted edit, and each setVolume call, repaints and fires a
 * VOLUME_FIELD_UPDATE event through the inherited propertyChangeSupport. paintComponent reads
 * volume and cursorPosition, and draws the rounded cursor box only while the field has focus.
 */
package com.peltalor.generalgui.ui.trading;

import com.peltalor.api.Tradable;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class VolumeField extends SpinnerField {

    public static final String VOLUME_FIELD_UPDATE = "VOLUME_FIELD_UPDATE";
    int volume = 1;
    /**
     * Index into the volume's decimal string, from 0 to its length; the length means past the last
     * digit, where a typed digit is appended.
     */
    int cursorPosition;

    public VolumeField(int v) {
        super();
        setVolume(v);
    }

    /**
     * A null tradable is ignored; any other only triggers revalidate, and the tradable itself is
     * not kept.
     */
    public void setTradable(Tradable tradable) {
        if (tradable == null) {
            return;
        }
        revalidate();
    }

    public boolean isFocusable() {
        return true;
    }

    public void paintComponent(Graphics g) {
        paintBackground(g);

        //Draw Volume String
        FontMetrics m = g.getFontMetrics();

        String displayString = "" + volume;
        int stringwidth = m.stringWidth(displayString);
        int stringheight = m.getHeight();
        Dimension d = getSize();
        // Centres the text: x splits the spare width evenly, and y adds the ascent because
        // drawString takes the baseline, not the top. For example a 100 by 20 field and a 30 by 12
        // string give x 35 and y 4 plus the ascent.
        int x = (d.width - stringwidth) / 2;
        int y = (d.height - stringheight) / 2 + m.getAscent();

        g.drawString(displayString, x, y);

        //Draw slight rectangle around digit at cursorPosition
        //when the volume field has the keyboard focus

        if (hasFocus()) {
            String leftOfCursor = displayString.substring(0, cursorPosition);
            int cursorX = m.stringWidth(leftOfCursor) + x;
            // When the cursor sits past the last digit there is no character under it, so the
            // width of the last digit is used instead.
            int cursorWidth =
                    (cursorPosition < displayString.length() ? m.charWidth(displayString.charAt(cursorPosition)) : m.charWidth(displayString.charAt(cursorPosition - 1)));
            g.drawRoundRect(cursorX, (d.height - stringheight) / 2,
                    cursorWidth,
                    stringheight, 20, 20);
        }
    }

    protected void firePropertyChangeEvent(int volume) {
        // The old value is passed as null, so PropertyChangeSupport fires even when the volume did
        // not change.
        propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this,
                VOLUME_FIELD_UPDATE, null, new Integer(volume)));
    }

    public void setVolume(int volume) {
        this.volume = volume;
        // keep the cursor within the new display string
        cursorPosition = Math.min(cursorPosition, getVolumeAsString().length());

        repaint();

        firePropertyChangeEvent(volume);
    }

    // methods to manipulate the display string
    private String getVolumeAsString() {
        return "" + volume;
    }

    public void moveCursorRight() {
        if (cursorPosition < getVolumeAsString().length()) {
            cursorPosition++;
            repaint();
        }
    }

    public void moveCursorLeft() {
        if (cursorPosition > 0) {
            cursorPosition--;
            repaint();
        }
    }

    public void setDigitAtCursor(char digit) {
        String newVolumeString = getVolumeAsString();

        // Overwrites the digit under the cursor, or appends when the cursor is at the end; with
        // volume 25 and digit '7', cursor 1 gives 27 and cursor 2 gives 257. The cursor then
        // advances past the new digit.
        if (cursorPosition < newVolumeString.length()) {
            newVolumeString = newVolumeString.substring(0, cursorPosition)
                    + digit + newVolumeString.substring(cursorPosition + 1,
                    newVolumeString.length());
        } else {
            newVolumeString = newVolumeString + digit;
        }

        if (isStringValidForVolume(newVolumeString)) {
            volume = Integer.parseInt(newVolumeString);
            moveCursorRight();
            repaint();

            firePropertyChangeEvent(volume);
        }
    }

    public void moveDecimalPointToCursor() {
    }

    public void moveRightAndDelete() {
        String volumeString = getVolumeAsString();

        // Removes the digit under the cursor, e.g. 257 with cursor 1 becomes 27 and the cursor
        // steps back to 0. Removing the only digit leaves an empty string, which fails validation,
        // so the volume stays as it was.
        if (cursorPosition < volumeString.length() - 1) {
            volumeString = volumeString.substring(0, cursorPosition)
                    + volumeString.substring(cursorPosition + 1,
                    volumeString.length());
        } else if (cursorPosition == (volumeString.length() - 1)) {
            volumeString = volumeString.substring(0, cursorPosition);
        }

        if (isStringValidForVolume(volumeString)) {
            volume = Integer.parseInt(volumeString);
            moveCursorLeft();
            repaint();

            firePropertyChangeEvent(volume);
        }
    }

    boolean isStringValidForVolume(String volumeString) {
        //Check volumeString has at most 18 characters.
        if (volumeString.length() > 18) {
            return false;
        }

        //Check volumeString is a number and not an empty string
        //which is invalid.
        try {
            Integer.parseInt(volumeString);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    public int getVolume() {
        return volume;
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (pcl != null) {
            propertyChangeSupport.addPropertyChangeListener(pcl);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        if (pcl != null) {
            propertyChangeSupport.removePropertyChangeListener(pcl);
        }
    }
}
