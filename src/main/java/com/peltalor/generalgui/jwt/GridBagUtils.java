package com.peltalor.generalgui.jwt;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Grid bag helpers shared by the panels.
 */
public class GridBagUtils {

	private GridBagUtils() {
	}

	/**
	 * @return constraints that fill their cell horizontally with a small gap around it
	 */
	public static GridBagConstraints createDefaultConstriaints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 2, 2, 2);
		return gbc;
	}

	/**
	 * @return constraints that fill the whole cell, keeping the given margin around it
	 */
	public static GridBagConstraints createMarginConstraints(Insets insets) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = insets;
		return gbc;
	}
}
