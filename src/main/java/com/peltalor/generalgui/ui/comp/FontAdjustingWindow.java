/*
 * Scales a help-enabled window's font to its size and keeps it in step with global GUI settings.
 * init registers a settings listener, applies the default font and calls createGUI, sizing the
 * font from the preferred size when that returns true. Resizes and FontGroup changes both go
 * through adjustFont, and closed removes the listener.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class FontAdjustingWindow extends HelpEnabledWindowPane
{
    /**
     * Last size applied by adjustFont, so repeated resizes that yield the same size skip
     * re-applying the font.
     */
    private float fontSize;
    private PropertyChangeListener listener;
    
    protected void init() {
	enableEvents(AWTEvent.COMPONENT_EVENT_MASK);

	GUISettings settings = GUISettings.getSettings();
	listener = new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		GUISettings.getSettings();
		if (name.equals("FontGroup")) {
		    adjustFont(getSize(), true);
		} else if (name.equals("ColorsGroup")) {
		    repaint();
		}	    
	    }
	};
	settings.addPropertyChangeListener(listener);
	
	// set the font to the default
	GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
	setFont(displaySettings.getDefaultFont());

	// create our gui components
	if (createGUI()) {
	    setInitialFont();
	}
    }
    
    protected abstract boolean createGUI();
    
    protected void setInitialFont() {

	// set the initial font size
	adjustFont(getPreferredSize(), false);
    }
    
    protected void adjustFont(Dimension size, boolean defaultChange) {
	int fontScaleSize = Math.min(size.width/2, size.height);
	// Integer division: a 600x400 window gives min(300,400)=300 and 300/20=15, so size 15 before
	// clamping; fractions are dropped.
	float newFontSize = fontScaleSize / 20;
	GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
	if (newFontSize < displaySettings.getMinimumFontSize()) {
	    newFontSize = displaySettings.getMinimumFontSize();
	} else if (newFontSize > displaySettings.getMaximumFontSize()) {
	    newFontSize = displaySettings.getMaximumFontSize();
	}

	// A settings change forces re-applying even at an unchanged size, because the default font it
	// derives from may differ.
	if (defaultChange || newFontSize != fontSize) {
	    fontSize = newFontSize;
	    Font newFont = displaySettings.getDefaultFont().deriveFont(fontSize);
	    super.setFont(newFont);
	    CompUtils.applyFont(this, newFont);
	}
    }
    
    protected void processComponentEvent(ComponentEvent evt) {
	super.processComponentEvent(evt);
	switch (evt.getID()) {
	case ComponentEvent.COMPONENT_RESIZED:
	    Dimension size = getSize();
	    // Skips zero-size resizes, which would compute 0 and force the font down to the minimum.
	    if (size.width > 0 && size.height > 0) {
		adjustFont(size, false);	    
	    }
	    break;
	}
    }
    
    public void closed() {
	super.closed();
	GUISettings settings = GUISettings.getSettings();
	// Pairs with the registration in init; otherwise the settings object keeps calling this
	// window's listener.
	settings.removePropertyChangeListener(listener);
    }
}
