package com.peltalor.generalgui.ui.settings;

import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.PropertyChangeSource;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

public class GUIColor implements PreferenceConfigurable, PropertyChangeSource {

	Color theColor;
	Color defaultColor;
	String name;
	String description;
	String category;

	PropertyChangeSupport support;

	public static final String COLOR_CHANGE_EVENT = "colorChange";

	public GUIColor(String category, String name, Color color, String description) {
		theColor = color;
		defaultColor = color;
		this.name = name;
		this.category = category;
		this.description = description;
	}

	public Color getColor() {
		return theColor;
	}

	public void setToDefault() {
		Color oldColor = theColor;
		theColor = defaultColor;

		GUISettings.getSettings().putColor(name, category, theColor);
		// fire a property change event;
		if (support != null) {
			support.firePropertyChange(COLOR_CHANGE_EVENT, oldColor, theColor);
		}
	}

	public String toString() {
		return description;
	}

	public void loadState(Preferences node) {
		int rgb = node.getInt(name, defaultColor.getRGB());
		if (rgb != defaultColor.getRGB()) {
			theColor = new Color(rgb);
		}
	}

	public void saveState(Preferences node) {
		if (theColor.getRGB() != defaultColor.getRGB()) {
			node.putInt(name, theColor.getRGB());
		} else {
			node.remove(name);
		}
	}

	/**
	 * This method gets the color's category
	 * 
	 * @return The category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * This method gets the color's default color
	 * 
	 * @return The default color
	 */
	public Color getDefaultColor() {
		return defaultColor;
	}

	/**
	 * This method sets the color's color
	 * 
	 * @param value
	 *            The new color
	 */
	public void setColor(Color value) {
		// get the old color
		Color oldColor = theColor;

		// set the new color
		theColor = value;

		// write the new color to the prefs
		GUISettings.getSettings().putColor(name, category, value);

		// fire a property change event;
		if (support != null) {
			support.firePropertyChange(COLOR_CHANGE_EVENT, oldColor, theColor);
		}
	}

	/**
	 * This method gets the color's property change support
	 * 
	 * @return A property change support instance
	 */
	private PropertyChangeSupport getPropertyChangeSupport() {

		// if the support hasn't been instantiated yet
		if (support == null) {
			// instantiate the support
			support = new PropertyChangeSupport(this);
		}

		// return the support
		return support;
	}

	/**
	 * Register a property change listener
	 * 
	 * @param l
	 *            A property change listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		getPropertyChangeSupport().addPropertyChangeListener(l);
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener l) {
		getPropertyChangeSupport().addPropertyChangeListener(name, l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		getPropertyChangeSupport().removePropertyChangeListener(l);
	}

	public void removePropertyChangeListener(String name, PropertyChangeListener l) {
		getPropertyChangeSupport().removePropertyChangeListener(name, l);
	}

}
