package com.peltalor.generalgui.ui;

import javax.swing.SwingConstants;

/**
 * Maps the compass orientations of SwingConstants (NORTH, NORTH_EAST ... NORTH_WEST) to the angle by
 * which a shape drawn pointing east (to the right) is rotated to point that way. Angles are in radians,
 * clockwise on the screen (y grows downwards), as AffineTransform.getRotateInstance takes them.
 */
public final class Direction {

	private static final double EIGHTH_TURN = Math.PI / 4d;

	private Direction() {
	}

	/**
	 * @param orientation one of SwingConstants.NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST,
	 * WEST, NORTH_WEST; any other value is taken as EAST
	 * @return the rotation, in radians, from east to the given orientation
	 */
	public static double getDirection(int orientation) {
		if (orientation < SwingConstants.NORTH || orientation > SwingConstants.NORTH_WEST) {
			return 0d;
		}
		// EAST (3) is the unrotated shape; each step of the compass is an eighth of a turn
		return (orientation - SwingConstants.EAST) * EIGHTH_TURN;
	}
}
