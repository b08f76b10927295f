package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyEditorSupport;

/**
 * Property editor for the direction of an ArrowButton: shows and accepts the names of the
 * directions (UP, DOWN, LEFT, RIGHT) instead of their int values.
 */
public class DirectionSupport extends PropertyEditorSupport {

	private static final String[] TAGS = { "UP", "DOWN", "LEFT", "RIGHT" };

	private static final int[] VALUES = { ArrowButton.UP, ArrowButton.DOWN, ArrowButton.LEFT, ArrowButton.RIGHT };

	public String[] getTags() {
		return TAGS.clone();
	}

	public String getAsText() {
		Object value = getValue();
		if (value instanceof Integer) {
			int direction = ((Integer) value).intValue();
			for (int i = 0; i < VALUES.length; i++) {
				if (VALUES[i] == direction) {
					return TAGS[i];
				}
			}
		}
		return null;
	}

	public void setAsText(String text) throws IllegalArgumentException {
		if (text != null) {
			for (int i = 0; i < TAGS.length; i++) {
				if (TAGS[i].equalsIgnoreCase(text.trim())) {
					setValue(Integer.valueOf(VALUES[i]));
					return;
				}
			}
		}
		throw new IllegalArgumentException("Unknown direction: " + text);
	}

	public String getJavaInitializationString() {
		String tag = getAsText();
		return tag == null ? String.valueOf(getValue()) : ArrowButton.class.getName() + "." + tag;
	}
}
