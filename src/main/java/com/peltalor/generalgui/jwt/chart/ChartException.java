package com.peltalor.generalgui.jwt.chart;

/**
 * Thrown when a chart or one of its plots can not be built or painted.
 */
public class ChartException extends Exception {

	public ChartException(String message) {
		super(message);
	}
}
